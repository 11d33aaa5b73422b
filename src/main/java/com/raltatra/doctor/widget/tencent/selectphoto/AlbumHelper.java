/*
 * Caches one scan of the MediaStore images in a lazily created singleton. init stores a
 * ContentResolver and drops any cached list, and getImagesBucketList rebuilds the list when asked
 * to or when nothing is cached. init must run before the first get, because the query uses the
 * stored resolver.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's images from MediaStore, newest first, grouped into one ImageBucket per
 * folder. The list is read again after each init (each opening of the album), or when a refresh is asked for.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;

	private List<ImageBucket> bucketList;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
		bucketList = null;
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || bucketList == null) {
			buildImagesBucketList();
		}
		return bucketList;
	}

	private void buildImagesBucketList() {
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Rows come newest first, and the LinkedHashMap keeps the order of first insertion, so
		// folders are ordered by their newest image. For example, rows A in Camera, B in
		// Screenshots and C in Camera give Camera [A, C] and then Screenshots [B].
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor still leaves an empty, non-null list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String bucketName = cursor.getString(1);
				ImageBucket bucket = buckets.get(bucketName);
				// A bucket is only created when its first image arrives, so every bucket holds at
				// least one image and count always equals the size of imageList.
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketName, bucket);
				}
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		bucketList = new ArrayList<ImageBucket>(buckets.values());
	}
}
