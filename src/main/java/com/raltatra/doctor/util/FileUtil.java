/*
 * Works out where camera shots are saved and turns an image Uri into a file path. A file Uri gives
 * its path directly, while other Uris are resolved through StringUtil's lookup.
 */
package com.raltatra.doctor.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 图片文件工具
 */
public class FileUtil {
	/** 下载图片的保存目录 */
	public static final String IMAGE_DL = FileUtils.SDCARD + "/Raltatra/download/";
	/** 拍照图片的保存目录 */
	private static final String IMAGE_CAMERA = FileUtils.SDCARD + "/Raltatra/Camera/";

	/**
	 * 拍照图片的保存位置
	 */
	public static Uri getCameraTempFile(Context context) {
		File dir = new File(IMAGE_CAMERA);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The directory is created first, and the millisecond timestamp gives each shot a new
		// name.
		return Uri.fromFile(new File(dir, "raltatra_camera_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * file:// 形式的Uri直接取路径，其它返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		return "file".equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/**
	 * 通过内容提供者取图片路径
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		return StringUtil.getDatabasePhotoPath(context, uri);
	}
}
