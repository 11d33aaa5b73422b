/*
 * Every call reads AlbumActivity.contentList again, so that list must be filled before the adapter
 * is shown, and notifyDataSetChanged must follow any change to it. Recycled rows are rebound
 * completely.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.util.ImageUtils;

/**
 * The album folders of AlbumActivity.contentList: cover image, name and image count. A tap hands
 * the folder's position to the SelectPhotoListener.
 */
public class FolderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private SelectPhotoListener mSelectListener;

	public FolderAdapter(Context context, SelectPhotoListener selectListener) {
		this.mInflater = LayoutInflater.from(context);
		this.mSelectListener = selectListener;
	}

	@Override
	public int getCount() {
		return AlbumActivity.contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return AlbumActivity.contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.selectphoto_folder_item, parent, false);
		}
		ImageBucket bucket = AlbumActivity.contentList.get(position);
		// The first image is the cover, so every bucket needs at least one; buckets from
		// AlbumHelper always have one.
		ImageUtils.setImageFast("file://" + bucket.imageList.get(0).imagePath,
				(ImageView) convertView.findViewById(R.id.file_image), R.drawable.banner);
		((TextView) convertView.findViewById(R.id.filename)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.filenum)).setText("(" + bucket.count + ")");
		// The listener is set again on every bind because it captures this bind's position; a
		// recycled row would otherwise report its old position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the position matters for a folder tap, so the other two arguments are null.
				mSelectListener.execute(position, null, null);
			}
		});
		return convertView;
	}
}
