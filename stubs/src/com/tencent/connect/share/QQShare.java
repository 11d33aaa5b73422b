// Stand-in for the Tencent QQ SDK: sharing to QQ is not available, so the listener hears that the user cancelled.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare {

	/**
	 * Arguments are ignored.
	 */
	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}
}
