/*
 * Adapter for the score ranking list: each row of BBSListMinRenTangModel.mList shows rank, avatar,
 * display name and total score. The model is held by reference and only mList is read, so the
 * model's summary fields for the current user do not appear in these rows.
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
import com.raltatra.doctor.bbs.bean.BBSListMinRenTangDetail;
import com.raltatra.doctor.bbs.bean.BBSListMinRenTangModel;
import com.raltatra.doctor.util.ImageUtils;

/**
 * 积分榜列表
 */
public class BBSListMingrentangAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BBSListMinRenTangModel mModel;

	public BBSListMingrentangAdapter(Activity context, BBSListMinRenTangModel mModel) {
		this.mInflater = LayoutInflater.from(context);
		this.mModel = mModel;
	}

	@Override
	public int getCount() {
		return mModel.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mModel.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused through the ViewHolder tag, and a view with no tag is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bbs_list_mingrentang_item, null);
			holder.rankTv = (TextView) convertView.findViewById(R.id.rank_item_rank);
			holder.headImg = (ImageView) convertView.findViewById(R.id.rank_item_head);
			holder.nameTv = (TextView) convertView.findViewById(R.id.rank_item_name);
			holder.scoreTv = (TextView) convertView.findViewById(R.id.rank_item_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BBSListMinRenTangDetail rank = mModel.mList.get(position);
		holder.rankTv.setText(rank.getUserRank());
		// The name falls back from nickname to user name to user id, skipping each one that equals
		// the empty string.
		if (!rank.getNickName().equals("")) {
			holder.nameTv.setText(rank.getNickName());
		} else if (!rank.getUserName().equals("")) {
			holder.nameTv.setText(rank.getUserName());
		} else {
			holder.nameTv.setText(rank.getUserId());
		}
		// The score is prefixed with a fixed label ending in a plus sign; for example, a score of
		// 120 reads "总积分+120".
		holder.scoreTv.setText("总积分+" + rank.getUserScore());
		ImageUtils.setImageFast(rank.getImgUrl(), holder.headImg, R.drawable.user_default);
		return convertView;
	}

	private class ViewHolder {
		TextView rankTv;
		ImageView headImg;
		TextView nameTv;
		TextView scoreTv;
	}

}
