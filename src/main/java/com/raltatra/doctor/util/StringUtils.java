/*
 * Treats null, empty and whitespace-only text as empty, so "  " gives true.
 */
package com.raltatra.doctor.util;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
