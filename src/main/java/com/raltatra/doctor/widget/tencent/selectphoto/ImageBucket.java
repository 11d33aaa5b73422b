/*
 * Holds one image folder: its name, its images and a count.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
