/*
 * Static helpers for QQ login feedback: a toast that is always shown on the UI thread, and
 * dismissal of one shared progress dialog.
 */
package com.raltatra.doctor.widget.tencent;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * QQ登录的提示工具
 */
public class QQUtil {
	private static Dialog mProgressDialog;

	public static void toastMessage(final Activity activity, final String message) {
		// Posting through runOnUiThread lets SDK callbacks that arrive on background threads call
		// this method directly.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
