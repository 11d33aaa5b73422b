/*
 * Sends a form-encoded POST and returns the whole response body decoded as UTF-8. Fields are
 * encoded in the map's iteration order. A non-200 status and an I/O failure produce the same
 * marker string, so callers cannot tell the two apart.
 */
package com.raltatra.doctor.a.asntask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式POST请求接口，失败时返回 "doPostError"。
 * 系统属性 doctor.api（如 http://127.0.0.1:8089）设置后，请求发往该地址，保留原URL的路径。
 */
public class HttpUtils {

	public static String doPost(String url, Map<String, String> params) {
		try {
			URL target = new URL(url);
			String base = System.getProperty("doctor.api");
			if (base != null && base.length() > 0) {
				// getFile keeps the path and query, so only the scheme, host and port are taken
				// from the override base.
				target = new URL(base + target.getFile());
			}
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// '&' goes only between pairs: {a=1, b=x y} becomes "a=1&b=x+y".
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			conn.setRequestMethod("POST");
			// 15 s to connect and 30 s to read. A timeout is an IOException and ends in the
			// failure marker.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Writing and closing the stream sends the whole body before the status is read.
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "doPostError";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			// The bytes are decoded only after all of them are collected, so a multi-byte
			// character split across two 4096-byte reads stays intact.
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "doPostError";
		}
	}
}
