/*
 * Passes JSON-array-to-list parsing straight on to JsonUtil.Json2List.
 */
package com.raltatra.doctor.util;

import java.util.List;

/**
 * Gson工具
 */
public class GsonUtil {

	public static <T> List<T> jsonArrayToList(String json, Class<T> c) {
		return JsonUtil.Json2List(json, c);
	}
}
