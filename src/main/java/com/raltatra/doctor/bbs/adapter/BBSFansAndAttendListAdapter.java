/*
 * List adapter that shows HuanYouDetail members as rows of avatar, display name and gender icon,
 * reading straight from the list passed in. The list is held by reference, so a caller that
 * changes it must then call notifyDataSetChanged. getView reuses rows through a ViewHolder stored
 * as the view's tag.
 */
package com.raltatra.doctor.bbs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.NameUtil;

import java.util.List;

/**
 * 粉丝/关注/点赞的人列表
 */
public class BBSFansAndAttendListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HuanYouDetail> mList;

	public BBSFansAndAttendListAdapter(Activity context, List<HuanYouDetail> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag is inflated afresh, because its holder cannot be read
		// back.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bbs_fans_attend_list_item, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.member_item_head);
			holder.nameTv = (TextView) convertView.findViewById(R.id.member_item_name);
			holder.genderImg = (ImageView) convertView.findViewById(R.id.member_item_gender);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuanYouDetail member = mList.get(position);
		// The whole member goes to NameUtil.getShowName, which supplies the shown name.
		holder.nameTv.setText(NameUtil.getShowName(member));
		// 0男 1女
		if ("0".equals(member.getSex())) {
			holder.genderImg.setVisibility(View.VISIBLE);
			holder.genderImg.setImageResource(R.drawable.icon_bbs_male);
		} else if ("1".equals(member.getSex())) {
			holder.genderImg.setVisibility(View.VISIBLE);
			holder.genderImg.setImageResource(R.drawable.icon_bbs_female);
		} else {
			// Any other sex value, including the empty string, hides the icon, so a recycled row
			// never keeps the previous member's gender image.
			holder.genderImg.setVisibility(View.GONE);
		}
		ImageUtils.setImageFast(member.getImgUrl(), holder.headImg, R.drawable.user_default);
		return convertView;
	}

	private class ViewHolder {
		ImageView headImg;
		TextView nameTv;
		ImageView genderImg;
	}

}
