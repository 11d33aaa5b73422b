/*
 * Writes and reads strings in one app-private preferences file, PREFERENCES_NAME opened with mode
 * 0, and chooses the key by an integer info type.
 */
package com.raltatra.doctor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences帮助类
 */
public class SharedPreferencesHelper {
	/**保存的SharedPreferences名称*/
	private static final String PREFERENCES_NAME = "com_raltatra_doctor";

	/***
	 * <b>Function:</b>存储相应信息<br>
	 * @param context 上下文环境
	 * @param infoType 要存储用户信息的类型
	 * @param info 类型对应的信息
	 */
	public static void writeInfomation(Context context, int infoType,String info) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCES_NAME, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (infoType) {
		case 1:
			// commit() writes synchronously; infoType values other than 1 fall out of the switch
			// and nothing is stored.
			editor.putString("", info).commit();
			break;
		}
	}

	/***
	 * <b>Function:</b>读取相应信息<br>
	 * @param context 上下文环境
	 * @param infoType 要读取用户信息的类型
	 */
	public static String readInfomation(Context context, int infoType) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCES_NAME, 0);
		switch (infoType) {
		case 1:
			return null;
		}
		return null;
	}
}
