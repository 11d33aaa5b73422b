/*
 * Saves only the Weibo uid and access token, through the same preference helper the QQ code uses;
 * no expiry time is stored.
 */
package com.raltatra.doctor.widget.sina;

import android.content.Context;

import com.raltatra.doctor.widget.tencent.QQAndSinaSharePreference;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 把新浪微博的 Token 保存到 SharedPreferences
 */
public class AccessTokenKeeper {

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		QQAndSinaSharePreference.putUid(context, token.getUid());
		QQAndSinaSharePreference.putToken(context, token.getToken());
	}
}
