/*
 * Has no equals override, so list lookups match items by identity.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

/**
 * One image on the device, by its file path.
 */
public class ImageItem {
	public String imagePath;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
