/*
 * Binds each ImageItem of dataList to a grid cell that holds a thumbnail loaded from its file
 * path, a ToggleButton and a check-mark button. Every bind rebuilds the cell's state from
 * selectedDataList. A tap only passes the toggle, its new checked state and the check-mark button
 * to the listener, so selectedDataList changes there and not here.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.raltatra.doctor.R;
import com.raltatra.doctor.util.ImageUtils;

import java.util.ArrayList;

/**
 * Album grid: each cell shows an image and a check mark when the image is in selectedDataList.
 * A tap toggles the cell and is passed on to OnItemClickListener, which updates the selection.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		this.mInflater = LayoutInflater.from(context);
		// Both lists are kept by reference, so the caller's later edits appear after
		// notifyDataSetChanged.
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public interface OnItemClickListener {
		public void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.selectphoto_grid_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.choosedbt = (Button) convertView.findViewById(R.id.choosedbt);
			// The listener is attached once per inflated cell, so it reads the row from the
			// button's tag; a captured position would be stale once the view is recycled.
			holder.toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// A ToggleButton flips its checked state before onClick runs, so isChecked
						// is the state after the tap.
						mOnItemClickListener.onItemClick(holder.toggleButton, (Integer) v.getTag(),
								holder.toggleButton.isChecked(), holder.choosedbt);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		ImageUtils.setImageFast("file://" + item.imagePath, holder.imageView, R.drawable.banner);
		holder.toggleButton.setTag(position);
		// ImageItem does not override equals, so only the same object in selectedDataList counts
		// as selected, not a different item with the same path.
		boolean selected = selectedDataList.contains(item);
		// The checked state and the check mark are reset on every bind, or else a recycled cell
		// would keep the previous row's state.
		holder.toggleButton.setChecked(selected);
		holder.choosedbt.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosedbt;
	}
}
