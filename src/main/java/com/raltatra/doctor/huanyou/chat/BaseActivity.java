/*
 * Base activity that forwards its own onResume and onPause to every registered BackPressHandler.
 */
package com.raltatra.doctor.huanyou.chat;

import android.app.Activity;

import java.util.ArrayList;

public class BaseActivity extends Activity {

	public interface BackPressHandler {

		void activityOnResume();

		void activityOnPause();
	}

	/**
	 * Static, so a handler added here is notified by the resume and pause of any BaseActivity
	 * instance until it is removed.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();

	@Override
	protected void onResume() {
		super.onResume();
		if (mListeners.size() > 0) {
			for (BackPressHandler handler : mListeners) {
				handler.activityOnResume();
			}
		} else
			return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mListeners.size() > 0) {
			for (BackPressHandler handler : mListeners) {
				handler.activityOnPause();
			}
		} else
			return;
	}

}
