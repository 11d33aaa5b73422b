/*
 * Fixes the external-storage paths for voice recordings and offers small file helpers: writing
 * text into the app's private files, reading an extension, summing a directory tree and formatting
 * a byte count.
 */
package com.raltatra.doctor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具：录音文件位置、目录大小、保存文本到应用私有目录
 */
public class FileUtils {
	/**
	 * Read once when the class loads, so every path below uses the storage root found at that
	 * moment.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 录音及下载的语音目录 */
	public static final String VOICE = SDCARD + "/myvoice/";
	/** 录音文件名 */
	public static final String VOICE_NAME = "voice.amr";

	/**
	 * 保存文本到应用私有目录（其他应用不可读）
	 */
	public static void saveToFilesDir(Context context, String fileName, String content) throws IOException {
		// A file of the same name is overwritten.
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * 文件扩展名，不含点
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName)) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		// Uses the last dot, so a.tar.gz gives gz, and a name with no dot gives an empty string.
		return point < 0 ? "" : fileName.substring(point + 1);
	}

	/**
	 * 目录下所有文件的大小
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		// A null dir, a plain file or an unreadable directory makes listFiles null, so the result
		// is 0. Subdirectories are summed recursively.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File file : files) {
			size += file.isDirectory() ? getDirSize(file) : file.length();
		}
		return size;
	}

	/**
	 * 文件大小转为 B、KB、MB、G
	 */
	public static String formatFileSize(long size) {
		// The limits are 1024, 1024² and 1024³, and "#.00" keeps two decimals: 1536 gives 1.50KB
		// and 512000 gives 500.00KB.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "G";
	}
}
