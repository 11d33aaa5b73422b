/*
 * The list is one static instance, so every screen that reads or edits it shares the same items.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import java.util.ArrayList;

/**
 * The photos picked in the album, or handed to BendiGalleryActivity for viewing. Whoever reads
 * them clears the list.
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
