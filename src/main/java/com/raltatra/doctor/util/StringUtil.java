/*
 * Static helpers with no shared state: blank checks, UTF-8 URL encoding, comma-joined image
 * addresses, the file path behind a picked image Uri, and a time-stamped request tag.
 */
package com.raltatra.doctor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.raltatra.doctor.a.model.bean.ImageDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * Delegates to StringUtils.isEmpty, so whitespace-only text also counts as empty.
	 */
	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/**
	 * 返回码 "-2" 表示没有数据
	 */
	public static boolean isNoData(String code) {
		return "-2".equals(code);
	}

	public static String getStringURLEncoder(String str) {
		try {
			// URLEncoder turns a space into '+' and other reserved characters into %-escaped bytes
			// of their UTF-8 form.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this branch is not expected to run.
			return str;
		}
	}

	/**
	 * 已上传图片的地址，逗号分隔
	 */
	public static String getImagesString(List<ImageDetail> list) {
		// A comma goes only between entries: paths a and b give "a,b", and an empty list gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (ImageDetail image : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(image.getPhotoPath());
		}
		return sb.toString();
	}

	/**
	 * 已上传图片的缩略图地址，逗号分隔
	 */
	public static String getImagesMisString(List<ImageDetail> list) {
		// Same joining as getImagesString, using each image's thumbnail path.
		StringBuilder sb = new StringBuilder();
		for (ImageDetail image : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(image.getPhotoPathMin());
		}
		return sb.toString();
	}

	/**
	 * 相册返回的Uri对应的图片路径
	 */
	public static String getDatabasePhotoPath(Context context, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Asks the media provider for the DATA column of the picked image.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			// When the query yields no cursor, the Uri's own path is returned, which matches a
			// file Uri.
			return uri.getPath();
		}
		String path = null;
		// The path stays null when the cursor has no row.
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}

	/**
	 * 微信请求的唯一标识
	 */
	public static String buildTransaction(String type) {
		// The type followed by the current time in milliseconds, such as "img" then the
		// millisecond count.
		return type + System.currentTimeMillis();
	}
}
