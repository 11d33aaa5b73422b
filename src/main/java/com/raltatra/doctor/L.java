/*
 * Thin wrapper that writes info and error logs under one fixed tag, so all app logs filter
 * together.
 */
package com.raltatra.doctor;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
	private static final String TAG = "raltatra";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
