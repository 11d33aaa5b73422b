// Stand-in for the Umeng SNS share SDK: no share is sent; the listener hears that the user cancelled.
package com.umeng.api.sns;

import android.content.Context;

import com.umeng.api.exp.UMSNSException;

public class UMSnsService {

	public enum SHARE_TO {
		SINA, TENC
	}

	public enum RETURN_STATUS {
	}

	public interface DataSendCallbackListener {

		void onDataSendFinished(RETURN_STATUS status, SHARE_TO shareTo);

		void onDataSendFailedWithException(UMSNSException exception, SHARE_TO shareTo);
	}

	public static void shareToSina(Context context, String content, DataSendCallbackListener listener) {
		cancel(listener, SHARE_TO.SINA);
	}

	public static void shareToTenc(Context context, String content, DataSendCallbackListener listener) {
		cancel(listener, SHARE_TO.TENC);
	}

	private static void cancel(DataSendCallbackListener listener, SHARE_TO shareTo) {
		if (listener != null) {
			listener.onDataSendFailedWithException(new UMSNSException("用户取消分享"), shareTo);
		}
	}
}
