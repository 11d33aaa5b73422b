/*
 * Lists orders awaiting payment from QueryWaitPayModel.mwaitpayList in the askphone_adapter
 * layout, showing nickname, order id, formatted add time, fee and duration, order state and an
 * unread marker. State text comes from ConfigUtils.getState, and times from
 * ConfigUtils.getDateFromtime. Order rows keep their ViewHolder in the view tag for reuse. While
 * isEnd is false, a disabled waiting row tagged null follows the orders, and binding it calls the
 * listener's execute(1010, 2).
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
import com.raltatra.doctor.a.model.QueryWaitPayModel;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

/**
 * 功能简介：订单查询某种类型订单详情待付款适配器
 * 
 */
@SuppressLint({ "ResourceAsColor", "ViewHolder", "InflateParams" })
public class QuerypayListAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder viewHolder = null;
	// When this is false, getCount adds one slot for the waiting row after the last order.
	public boolean isEnd = true;
	private QueryWaitPayModel mModel;
	private AdapterReturnListener adapterReturnListener;


	public QuerypayListAdapter(Context context, QueryWaitPayModel model,
			AdapterReturnListener adapterReturnListener) {
		super();
		this.context = context;
		this.mModel = model;
		this.adapterReturnListener = adapterReturnListener;
	}

	@Override
	public int getCount() {
		int zise = 0;
		zise = mModel.mwaitpayList.size();
		if (!isEnd) {
			zise = zise + 1;
		}
		return zise;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below the order count map to an order. The waiting row has none.
		return mModel.mwaitpayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the last order always get a freshly inflated waiting row, whatever
		// convertView holds.
		if (position >= mModel.mwaitpayList.size()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_listview_wait, null);
			convertView.setTag(null);
			convertView.setEnabled(false);
			adapterReturnListener.execute(1010, 2);
		} else {
			// Former waiting rows carry a null tag, so they fall into this branch and are replaced
			// by a full order row.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.askphone_adapter, null);
				viewHolder = new ViewHolder();
				viewHolder.nick_name = (TextView) convertView.findViewById(R.id.nickname);
				viewHolder.order_code = (TextView) convertView.findViewById(R.id.bank_endcode);
				viewHolder.time = (TextView) convertView.findViewById(R.id.date_timeview);
				viewHolder.per_timemoney = (TextView) convertView.findViewById(R.id.money_time);
				viewHolder.state = (TextView) convertView.findViewById(R.id.state);
				viewHolder.isread = (ImageView) convertView.findViewById(R.id.isread_imageView);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both branches run so that a recycled row never keeps the marker of its previous
			// order. An isRead value of 1 hides it.
			if (mModel.mwaitpayList.get(position).getIsRead() == 1) {
				viewHolder.isread.setVisibility(View.GONE);
			} else {
				viewHolder.isread.setVisibility(View.VISIBLE);
			}
			viewHolder.nick_name.setText(mModel.mwaitpayList.get(position).getNickName());
			viewHolder.order_code.setText(mModel.mwaitpayList.get(position).getOrderId());
			viewHolder.time.setText(ConfigUtils.getDateFromtime(mModel.mwaitpayList.get(position).getAddTime()));
			// Fee and duration are joined with the yuan and minutes suffixes, so fee 30 and
			// duration 15 show "30元/15分钟".
			viewHolder.per_timemoney.setText(mModel.mwaitpayList.get(position).getServerFee() + "元/"
					+mModel.mwaitpayList.get(position).getDuration() + "分钟");
			viewHolder.state.setText(ConfigUtils.getState(mModel.mwaitpayList.get(position).getOrderState()));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView nick_name;
		private TextView order_code;
		private TextView time;
		private TextView per_timemoney;
		private TextView state;
		private ImageView isread;
	}
}
