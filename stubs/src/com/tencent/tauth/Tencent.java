// Stand-in for the Tencent QQ SDK: QQ sign-in is not available, so the listener hears that the user cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void loginWithOEM(Activity activity, String scope, IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		listener.onCancel();
	}
}
