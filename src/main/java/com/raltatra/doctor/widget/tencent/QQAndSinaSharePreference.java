/*
 * Stores one set of login details (token, expiry, remind time, uid) and a separate QQ set (token,
 * expiry, openid, nickname) as strings in a single private SharedPreferences file. Each put method
 * opens the file, writes one key and returns the result of commit(). Each get method returns the
 * stored string, or "" if the key is absent. The two sets use different keys, so they live side by
 * side in the same file without overwriting each other.
 */
package com.raltatra.doctor.widget.tencent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class QQAndSinaSharePreference {

	// sharepreferences文件名称
	private static final String SHAREPREFERENCE_NAME = "AuthoSharePreference";
	// 用户token的键
	private static final String KEY_TOKEN = "token";
	// token有效时间的键
	private static final String KEY_EXPIRES = "expires_in";
	// token提醒时间的键
	private static final String KEY_REMIND = "remind_in";
	// 用户的uid
	private static final String KEY_UID = "uid";
	// qq使用
	private static final String KEY_QQ_TOKEN = "qq_token";
	/**
	 * Keys for the QQ set, kept apart from the plain token, expiry and uid keys above so both
	 * logins can be stored at once.
	 */
	private static final String KEY_QQ_EXPIRES = "qq_expires";
	/**
	 * putQQUid and getQQUid use this key, so the QQ "uid" is stored here and never under KEY_UID.
	 */
	private static final String KEY_QQ_OPENID = "qq_openid";
	/**
	 * putNickName and getNickName use this key, so the nickname counts as part of the QQ set even
	 * though their names do not say QQ.
	 */
	private static final String KEY_QQ_NICKNAME="qq_nickname";

	/**
	 * 存储token
	 * 
	 * @param context
	 * @param token
	 * @return
	 */
	public static boolean putToken(Context context, String token) {
		// The preferences are looked up by name on every call, so all methods read and write the
		// same file.
		SharedPreferences sp = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_TOKEN, token);
		// commit() writes synchronously and returns whether the write succeeded; callers receive
		// that boolean.
		return editor.commit();
	}
	/**
	 * 存储昵称
	 * 
	 * @param context
	 * @param nickName
	 * @return
	 */
	public static boolean putNickName(Context context, String nickName) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_QQ_NICKNAME, nickName);
		return editor.commit();
	}
	
	public static String getNickName(Context context){
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// A missing nickname comes back as "", so callers cannot tell an unset value from a stored
		// empty string.
		return sp.getString(KEY_QQ_NICKNAME, "");
	}

	/**
	 * 获取存储的token
	 * 
	 * @param context
	 * @return
	 */
	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// The token is returned as stored; nothing here checks it against the expiry.
		return sp.getString(KEY_TOKEN, "");
	}

	/**
	 * 存储有效期时间
	 * 
	 * @param context
	 * @param expires
	 * @return
	 */
	public static boolean putExpires(Context context, String expires) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The expiry is kept as an unparsed string; any parsing or comparison is left to the
		// caller.
		editor.putString(KEY_EXPIRES, expires);
		return editor.commit();
	}

	/**
	 * 获取有效期
	 * 
	 * @param context
	 * @return
	 */
	public static String getExpires(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_EXPIRES, "");
	}

	/**
	 * 存储提醒的时间
	 * 
	 * @param context
	 * @param remind
	 * @return
	 */
	public static boolean putRemind(Context context, String remind) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_REMIND, remind);
		return editor.commit();
	}

	/**
	 * 获取提醒的时间
	 * 
	 * @param context
	 * @return
	 */
	public static String getRemind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_REMIND, "");
	}

	/**
	 * 存储uid
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean putUid(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Written under the generic uid key, separate from the QQ openid.
		editor.putString(KEY_UID, uid);
		return editor.commit();
	}

	/**
	 * 获取存储uid
	 * 
	 * @param context
	 * @return
	 */
	public static String getUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_UID, "");
	}
	/**
	 * 存储用户qq的token
	 * 
	 * @param context
	 * @param token
	 * @return
	 */
	public static boolean putQQToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The QQ token is kept under its own key, so saving it leaves the plain token untouched.
		editor.putString(KEY_QQ_TOKEN, token);
		return editor.commit();
	}

	/**
	 * 获取存储qq的token
	 * 
	 * @param context
	 * @return
	 */
	public static String getQQToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(KEY_QQ_TOKEN, "");
	}

	/**
	 * 存储qq有效期时间
	 * 
	 * @param context
	 * @param expires
	 * @return
	 */
	public static boolean putQQExpires(Context context, String expires) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_QQ_EXPIRES, expires);
		return editor.commit();
	}

	/**
	 * 获取qq有效期
	 * 
	 * @param context
	 * @return
	 */
	public static String getQQExpires(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_QQ_EXPIRES, "");
	}

	/**
	 * 存储qq用户对应于对于该应用的唯一标识
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean putQQUid(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_QQ_OPENID, uid);
		return editor.commit();
	}

	/**
	 * 获取存储qq用户唯一id
	 * 
	 * @param context
	 * @return
	 */
	public static String getQQUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// The default "" also stands for "no QQ login saved".
		return sp.getString(KEY_QQ_OPENID, "");
	}

}
