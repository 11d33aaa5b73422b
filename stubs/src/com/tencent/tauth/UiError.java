// Stand-in for the Tencent QQ SDK: the error of a sign-in or share.
package com.tencent.tauth;

public class UiError {
	public String errorDetail;
}
