/*
 * Builds the form fields of an API call: Method holds the method name and Data the JSON text, in
 * that order. The signed variant adds Sign, a lowercase hex MD5 of the method name followed by the
 * data text.
 */
package com.raltatra.doctor.a.asntask;

import android.content.Context;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求参数：方法名 Method、JSON数据 Data，以及可选的签名 Sign
 */
public class DataForApi {
	private String method;
	private String data;

	public DataForApi(Context context, String method, JSONObject data) {
		this.method = method;
		// The JSON is turned into text once, here, so later edits to the JSONObject do not change
		// the request.
		this.data = data.toString();
	}

	public Map<String, String> getNameValuePairWithoutSign() {
		// LinkedHashMap keeps Method before Data, and Sign after both, when the fields are
		// encoded.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Method", method);
		params.put("Data", data);
		return params;
	}

	public Map<String, String> getNameValueWithSign() {
		Map<String, String> params = getNameValuePairWithoutSign();
		params.put("Sign", md5(method + data));
		return params;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads, so
				// each byte becomes two characters and the digest is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to support both MD5 and UTF-8, so these checked
			// exceptions are rethrown as unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
