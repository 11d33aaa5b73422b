/*
 * Shows forum cards with a round image, a name, a follower count and a follow button, and routes
 * taps in two ways. A tap on the card opens BBSListActivity with the whole ForumDetail serialized
 * under mForumDetail. A tap on the button only reports code 1012 and the position to the
 * AdapterReturnListener. The button's look comes from each item's isMyForum flag, and its
 * visibility comes from the canEdit string given at construction.
 */
package com.raltatra.doctor.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.bbs.BBSListActivity;
import com.raltatra.doctor.bbs.bean.ForumDetail;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.view.CircularImage;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

import java.util.List;

public class BBSForumAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	public List<ForumDetail> mList;
	private AdapterReturnListener adapterListener;
	/**
	 * Only the exact string "true" makes the follow button visible; any other value hides it on
	 * every row.
	 */
	private String canEdit = "";

	public BBSForumAdapter(Context context, List<ForumDetail> mList,
			AdapterReturnListener adapterListener, String canEdit) {
		mInflater = LayoutInflater.from(context);
		this.adapterListener = adapterListener;
		mContext = context;
		this.mList = mList;
		this.canEdit = canEdit;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ForumDetail at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bbsforum_recom_list_item,
					null);
			holder.froumImage = (CircularImage) convertView
					.findViewById(R.id.block_head);
			holder.forum_name = (TextView) convertView
					.findViewById(R.id.block_title);
			holder.block_add = (TextView) convertView
					.findViewById(R.id.block_add);
			holder.lastest_content = (TextView) convertView
					.findViewById(R.id.block_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.forum_name.setText(mList.get(position).getForumName());
		// An empty attention count is replaced by "0" before the fixed suffix is appended.
		holder.lastest_content.setText(("".equals(mList.get(position)
				.getAttentCount()) ? "0" : mList.get(position).getAttentCount())
				+ "\u4eba \u5173\u6ce8");
		ImageUtils.setImageFast(mList.get(position).getForumUrl(),
				holder.froumImage, R.drawable.banner);
		// The card listener is replaced on every bind, so a recycled card opens the forum it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent huanyou_tag_intent = new Intent(mContext,
						BBSListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mForumDetail", mList.get(position));
				huanyou_tag_intent.putExtras(bundle);
				mContext.startActivity(huanyou_tag_intent);
			}
		});
		// Only an isMyForum of exactly "1" gives the framed cancel-attention style. Any other
		// value, including null, gives the green add-attention style.
		if (("1").equals(mList.get(position).getIsMyForum())) {
			holder.block_add
					.setBackgroundResource(R.drawable.btn_bg_white_with_green_frame);
			holder.block_add
					.setTextColor((mContext.getResources()
							.getColor(R.color.activity_title)));
			holder.block_add
					.setText(mContext.getString(R.string.cancel_attention));
		} else {
			holder.block_add
					.setBackgroundResource(R.drawable.btn_green_bg_selector);
			holder.block_add.setTextColor(mContext.getResources().getColor(
					R.color.white_button));
			holder.block_add.setText(mContext.getString(R.string.add_attention));
		}
		if (canEdit.equals("true")) {
			holder.block_add.setVisibility(View.VISIBLE);
		} else {
			holder.block_add.setVisibility(View.GONE);
		}
		// The button sends only code 1012 with the position. Its style changes only when isMyForum
		// changes and the row is bound again.
		holder.block_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapterListener.execute(1012, position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		CircularImage froumImage;
		TextView forum_name;
		TextView lastest_content;
		TextView block_add;
	}

}
