/*
 * Converts JSON to objects and lists with one shared Gson. Its exclusion strategy skips every
 * field of type Bitmap, so image beans that hold a bitmap are parsed and serialized without it.
 */
package com.raltatra.doctor.util;

import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON与实体互转，JSON的键按字段名对应
 */
public class JsonUtil {
	// 图片实体带有本地Bitmap，不参与JSON
	private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		public boolean shouldSkipField(FieldAttributes f) {
			return false;
		}

		public boolean shouldSkipClass(Class<?> c) {
			return c == Bitmap.class;
		}
	}).create();

	public static <T> T Json2T(String json, Class<T> c) {
		return gson.fromJson(json, c);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> Json2List(String json, Class<T> c) {
		// TypeToken.getParameterized builds the type List<c> at runtime, so the elements come back
		// as c rather than as Gson's default maps.
		return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, c).getType());
	}
}
