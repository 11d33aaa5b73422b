/*
 * Binds forum posts from a BBSListModel to rows showing avatar, name, unread dot, time, content,
 * location and reply count. The model is kept by reference and only its List field is read, so
 * TopList never appears here. New posts show up when the caller adds them to List and calls
 * notifyDataSetChanged. A tapped location opens LocationActivity with the post's city and place
 * name.
 */
package com.raltatra.doctor.bbs.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.bbs.LocationActivity;
import com.raltatra.doctor.bbs.bean.BBSListModel;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.TimeUtil;

/**
 * 帖子列表
 */
public class BBSListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mContext;
	private BBSListModel mModel;

	public BBSListAdapter(Activity context, BBSListModel mModel) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mModel = mModel;
	}

	@Override
	public int getCount() {
		return mModel.List.size();
	}

	@Override
	public Object getItem(int position) {
		return mModel.List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bbs_post_list_item, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.post_head);
			holder.nameTv = (TextView) convertView.findViewById(R.id.post_name);
			holder.unreadView = convertView.findViewById(R.id.post_unread);
			holder.timeTv = (TextView) convertView.findViewById(R.id.post_time);
			holder.contentTv = (TextView) convertView.findViewById(R.id.post_content);
			holder.locationTv = (TextView) convertView.findViewById(R.id.post_location);
			holder.countTv = (TextView) convertView.findViewById(R.id.post_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BBSQuestionDetail post = mModel.List.get(position);
		// The display name falls back from nickname to user name to user id, skipping each one
		// that is empty. For example, an empty nickname with user name "abc" shows "abc". This
		// relies on the bean's fields starting as "" rather than null.
		if (!post.getNickName().equals("")) {
			holder.nameTv.setText(post.getNickName());
		} else if (!post.getUserName().equals("")) {
			holder.nameTv.setText(post.getUserName());
		} else {
			holder.nameTv.setText(post.getUserId());
		}
		// The unread dot shows only when IsRead is exactly "0"; an empty or any other value hides
		// it.
		holder.unreadView.setVisibility("0".equals(post.getIsRead()) ? View.VISIBLE : View.GONE);
		holder.timeTv.setText(TimeUtil.getTimeFormat(post.getUpdateTime()));
		holder.contentTv.setText(XMPPHelper.convertNormalStringToSpannableString(mContext, post.getContent(), true));
		// An empty location hides the label, so a click listener left from an earlier binding of
		// this recycled row cannot be tapped.
		if ("".equals(post.getLocationName())) {
			holder.locationTv.setVisibility(View.GONE);
		} else {
			holder.locationTv.setVisibility(View.VISIBLE);
			holder.locationTv.setText(post.getLocationName());
			// 点击位置在地图上查看
			holder.locationTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is built on every bind, so it reads the post shown in this row
					// now, not one from an earlier use of the view. It passes type 1 with the
					// post's city and location name.
					Intent intent = new Intent(mContext, LocationActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("city", post.getLocationCity());
					intent.putExtra("location", post.getLocationName());
					mContext.startActivity(intent);
				}
			});
		}
		// ReplyNum is a String, so setText shows it as text; an int argument would be looked up as
		// a resource id instead.
		holder.countTv.setText(post.getReplyNum());
		ImageUtils.setImageFast(post.getImgUrl(), holder.headImg, R.drawable.user_default);
		return convertView;
	}

	private class ViewHolder {
		ImageView headImg;
		TextView nameTv;
		View unreadView;
		TextView timeTv;
		TextView contentTv;
		TextView locationTv;
		TextView countTv;
	}

}
