/*
 * Answers small device questions on demand: the connection state from ConnectivityManager, screen
 * width and dp-to-pixel conversion from display metrics, and the app's version name from the
 * package manager. Nothing is cached, so each call reads the system again.
 */
package com.raltatra.doctor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 设备信息：网络、屏幕、版本
 */
public class DeviceInfo {

	public static boolean isNetworkConnected(Context context) {
		return getNetworkState(context) != 0;
	}

	/**
	 * @return 0：无网络，1：WIFI，2：移动网络
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but isn't connected yet counts as no network.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than WiFi, not only mobile, is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static int getDisplayW(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel: 10 dip at density 1.5 gives 15.0, so 15, and 3
		// dip at 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float typedValueApplyDimension(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
