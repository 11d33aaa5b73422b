/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.raltatra.doctor.util;

import android.os.Environment;

/**
 * SD卡工具
 */
public class SDCardTool {

	public static boolean canWriteDataToSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
