package com.raltatra.doctor.a.model.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * String fields start empty and only become null if a setter is given null. photoBitMap starts
 * null and is not serialized (a Bitmap is not Serializable), so it reads back as null.
 */
public class ImageDetail implements Serializable {
	private String PhotoPath = "";
	private String PhotoPathMin = "";
	private String photoBytes = "";
	private transient Bitmap photoBitMap = null;
	private String photoDir = "";

	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	public String getPhotoPathMin() {
		return PhotoPathMin;
	}

	public void setPhotoPathMin(String photoPathMin) {
		PhotoPathMin = photoPathMin;
	}

	public String getPhotoBytes() {
		return photoBytes;
	}

	public void setPhotoBytes(String photoBytes) {
		this.photoBytes = photoBytes;
	}

	/**
	 * Returns null until setPhotoBitMap has been given a bitmap.
	 */
	public Bitmap getPhotoBitMap() {
		return photoBitMap;
	}

	public void setPhotoBitMap(Bitmap photoBitMap) {
		this.photoBitMap = photoBitMap;
	}

	public String getPhotoDir() {
		return photoDir;
	}

	public void setPhotoDir(String photoDir) {
		this.photoDir = photoDir;
	}

}
