/*
 * Shows picked photos in a grid, optionally followed by one extra add cell, and turns every tap
 * into a ListClickListener call with a code and the cell position. The list is held by reference
 * and read again on each bind. A tap on a photo sends 1222, a tap on its delete badge sends 1223,
 * and a tap on the add cell sends 1224.
 */
package com.raltatra.doctor.bbs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.widget.listener.ListClickListener;

import java.util.List;

public class AddPhotoAdapter extends BaseAdapter {
	private Activity mContext;
	private ListClickListener mListClickListener;
	private boolean isShowAdd;
	private LayoutInflater mInflater;
	private List<ImageDetail> mList;
	private boolean first = true;

	public AddPhotoAdapter(Activity mContext, List<ImageDetail> mList,
			boolean isShowAdd, ListClickListener mListClickListener) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
		this.isShowAdd = isShowAdd;
		this.mListClickListener = mListClickListener;
	}

	@Override
	public int getCount() {
		// With isShowAdd set, one slot is added after the photos: 3 photos give a count of 4, and
		// position 3 becomes the add cell.
		return isShowAdd ? mList.size() + 1 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ImageDetail at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is treated as new and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tel_add_photo_layout,
					null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.delete_view = (ImageView) convertView
					.findViewById(R.id.delete_view);

			ViewGroup.LayoutParams mLp = holder.imageview.getLayoutParams();
			// Cell height is a quarter of the display width after 65 dp is taken off. For example,
			// if the width is 1080 px and the dp conversion gives 195 px, the height is (1080 -
			// 195) / 4 = 221 px.
			mLp.height = (DeviceInfo.getDisplayW(mContext) - DeviceInfo
					.dipToPx(mContext, 65)) / 4;
			holder.imageview.setLayoutParams(mLp);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The add cell sits at index mList.size(), which is one past the last photo, so it must be
		// handled before mList.get is called for that position.
		if (position == mList.size() && isShowAdd) {
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListClickListener.execute(1224, position,
							0, 0);
				}
			});
			holder.imageview
					.setBackgroundResource(R.drawable.activity_white_with_s_p_selector);
			ImageUtils.setImageFast("file://", holder.imageview,
					R.drawable.add);
			holder.delete_view.setVisibility(View.GONE);
		} else {
			ImageUtils.setImageFast("file://"+mList.get(position).getPhotoDir(),
					holder.imageview, R.drawable.banner);
			holder.imageview
					.setBackgroundResource(R.drawable.activity_white_with_c_s_p_n);
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListClickListener.execute(1222,
							position, 0, 0);
				}
			});
			holder.delete_view.setVisibility(View.VISIBLE);
		}
		// The delete listener is bound on every cell, but the badge is hidden on the add cell, so
		// only photo cells can send 1223.
		holder.delete_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListClickListener.execute(1223, position, 0,
						0);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView imageview, delete_view;
	}

}
