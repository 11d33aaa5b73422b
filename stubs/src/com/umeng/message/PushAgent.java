// Stand-in for the Umeng push SDK: no push service, so the registration id is empty.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public String getRegistrationId() {
		return "";
	}
}
