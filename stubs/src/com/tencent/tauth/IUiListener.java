// Stand-in for the Tencent QQ SDK: the listener of a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
