/*
 * Handles images for the app. It shows them through Universal Image Loader with one placeholder
 * for the loading, empty and failed states, and downsamples files so the longest side stays under
 * a cap. It also Base64-encodes images for upload and saves JPEGs where the gallery scanner will
 * find them. The bounds-then-sample decode in compressImageFromFile is what the thumbnail and
 * compressed-upload helpers build on.
 */
package com.raltatra.doctor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.widget.ToastDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：加载、压缩、转Base64、保存
 */
public class ImageUtils {
	/**
	 * These are the caps on the longest side after sampling: 960 normally and 480 in small mode.
	 */
	private static final int MAX_SIDE = 960;// 上传图片最长边
	private static final int MAX_SIDE_SMALL = 480;

	/**
	 * 用 Universal Image Loader 显示网络或本地(file://)图片
	 */
	public static void setImageFast(String url, ImageView imageView, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap compressImageByWidth(int width, Context context, Bitmap bitmap) {
		// A non-positive width, or one equal to the current width, returns the same bitmap object
		// unchanged.
		if (width <= 0 || bitmap.getWidth() == width) {
			return bitmap;
		}
		// The height keeps the aspect ratio with integer division: 1000x750 scaled to width 480
		// gives 750*480/1000 = 360, with a floor of 1 pixel.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}

	/**
	 * 从文件读取并压缩图片，最长边不超过960（small时480）
	 */
	public static Bitmap compressImageFromFile(Context context, String path, boolean small) {
		int maxSide = small ? MAX_SIDE_SMALL : MAX_SIDE;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles until the longest side divided by it fits. A 4000-pixel side
		// with cap 960 tries 1, 2 and 4 and stops at 8 (500 pixels). Because only powers of two
		// are tried, the result can land well under the cap.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片缩略图
	 */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		Bitmap bitmap = compressImageFromFile(null, path, false);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * 文件内容转为Base64文本，用于上传的FileBytes
	 */
	public static String getByteByFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4 KB chunks, and NO_WRAP keeps the Base64 text on one line. An I/O error is
			// logged and an empty string is returned.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 压缩后的图片转为Base64文本，用于上传的FileBytes
	 */
	public static String getByteByFileCompress(Context context, String path) {
		Bitmap bitmap = compressImageFromFile(context, path, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The downsampled bitmap is re-encoded as JPEG at quality 80 before Base64 encoding.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 本地图片路径生成待上传的图片
	 */
	public static ImageDetail photoPathToImageDetail(Context context, String path) {
		ImageDetail imageDetail = new ImageDetail();
		imageDetail.setPhotoDir(path);
		return imageDetail;
	}

	/**
	 * 保存图片到指定目录，并通知图库
	 */
	public static void saveImageToSD(Context context, File dir, Bitmap bitmap) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named by the current millisecond and always ends in .jpg. The scan broadcast
		// below makes it show up in the gallery.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		ToastDialog.showToast(context, "图片已保存到" + file.getAbsolutePath());
	}
}
