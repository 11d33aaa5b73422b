/*
 * Lists private-doctor orders from PrivateDocModel.mpriorderList in the askphone_adapter row
 * layout, showing nickname, order id, formatted add time, card name, order state and an unread
 * marker. State text comes from ConfigUtils.getPriorderState, and times from
 * ConfigUtils.getDateFromtime. Rows reuse their views through a ViewHolder in the view tag. While
 * isEnd is false, a disabled waiting row tagged null is added after the orders, and binding it
 * calls the listener's execute(1010, 2).
 */
package com.raltatra.doctor.a.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.PrivateDocModel;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

/**
 * 功能简介：订单查询某类型详情列表适配器 <br> 寻医适配器
 *
 */
@SuppressLint({ "ResourceAsColor", "ViewHolder", "InflateParams" })
public class QueryPriListAdapter extends BaseAdapter {
	private Context context;
	private PrivateDocModel mModel;
	private ViewHolder viewHolder = null;
	// When this is false, the count includes the waiting row, so a list of 10 orders reports 11
	// rows.
	public boolean isEnd = true;
	private AdapterReturnListener adapterReturnListener;

	public QueryPriListAdapter(Context context, PrivateDocModel model,
			AdapterReturnListener adapterReturnListener) {
		super();
		this.context = context;
		this.mModel = model;
		this.adapterReturnListener = adapterReturnListener;
	}

	@Override
	public int getCount() {
		int zise = 0;
		zise = mModel.mpriorderList.size();
		if (!isEnd) {
			zise = zise + 1;
		}
		return zise;
	}

	@Override
	public Object getItem(int position) {
		// The waiting row position has no order, so this is only meaningful below the list size.
		return mModel.mpriorderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The waiting row is inflated anew each time and never reuses a convertView.
		if (position >= mModel.mpriorderList.size()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_listview_wait, null);
			convertView.setTag(null);
			convertView.setEnabled(false);
			adapterReturnListener.execute(1010, 2);
		} else {
			// A null tag means the recycled view was a waiting row, so the order layout is
			// inflated instead of reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.askphone_adapter, null);
				viewHolder = new ViewHolder();
				viewHolder.nick_name = (TextView) convertView.findViewById(R.id.nickname);
				viewHolder.order_code = (TextView) convertView.findViewById(R.id.bank_endcode);
				viewHolder.time = (TextView) convertView.findViewById(R.id.date_timeview);
				viewHolder.per_timemoney = (TextView) convertView.findViewById(R.id.money_time);
				viewHolder.state = (TextView) convertView.findViewById(R.id.state);
				viewHolder.isreadview = (ImageView) convertView.findViewById(R.id.isread_imageView);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set in both cases because recycled rows keep the marker state of the
			// order they showed last. A value of 1 hides the marker.
			if (mModel.mpriorderList.get(position).getIsRead() == 1) {
				viewHolder.isreadview.setVisibility(View.GONE);
			} else {
				viewHolder.isreadview.setVisibility(View.VISIBLE);
			}
			viewHolder.nick_name.setText(mModel.mpriorderList.get(position).getNickName());
			viewHolder.order_code.setText(mModel.mpriorderList.get(position).getOrderId());
			viewHolder.time.setText(ConfigUtils.getDateFromtime(mModel.mpriorderList.get(position).getAddTime()));
			// The middle text field shows the order's card name in this list.
			viewHolder.per_timemoney.setText(mModel.mpriorderList.get(position).getCardName());
			viewHolder.state.setText(ConfigUtils.getPriorderState(mModel.mpriorderList.get(position).getOrderState()));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView nick_name;
		private TextView order_code;
		private TextView time;
		private TextView per_timemoney;
		private TextView state;
		private ImageView isreadview;
	}
}
