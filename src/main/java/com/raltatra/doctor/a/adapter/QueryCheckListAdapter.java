/*
 * Lists referral orders from QueryWaitPayModel.mtranferList, one row per order, showing nickname,
 * order id, formatted creation time, purpose text, order state and an unread marker. Purpose and
 * state codes become text through ConfigUtils, and times through ConfigUtils.getDateFromtime.
 * Record rows reuse views through a tagged ViewHolder. While isEnd is false, a disabled waiting
 * row tagged null is appended, and binding it calls the listener's execute(1010, 2).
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
 * 功能简介：订单查询某种类型订单详情转诊类型适配器<br>
 * 
 */
@SuppressLint({ "ResourceAsColor", "ViewHolder", "InflateParams" })
public class QueryCheckListAdapter extends BaseAdapter {
	private Context context;
	private QueryWaitPayModel mModel;
	private ViewHolder viewHolder = null;
	// When this is false, one more row than there are orders is reported, and the last row is the
	// waiting row.
	public boolean isEnd = true;
	@SuppressWarnings("unused")
	private String flag;
	private AdapterReturnListener adapterReturnListener;


	public QueryCheckListAdapter(Context context, QueryWaitPayModel model,
			AdapterReturnListener adapterReturnListener) {
		super();
		this.context = context;
		this.mModel = model;
		this.adapterReturnListener = adapterReturnListener;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		int zise = 0;
		zise = mModel.mtranferList.size();
		if (!isEnd) {
			zise = zise + 1;
		}
		return zise;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below the order count, because the waiting row has no order
		// behind it.
		return mModel.mtranferList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the last order are served by the waiting layout. Its null tag keeps it
		// out of reuse as an order row.
		if (position >= mModel.mtranferList.size()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_listview_wait, null);
			convertView.setTag(null);
			convertView.setEnabled(false);
			adapterReturnListener.execute(1010, 2);
		} else {
			// Both a missing view and a former waiting row (null tag) need the order layout
			// inflated and a new holder attached.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.checkitem_adapter, null);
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
			// Both branches set visibility because a recycled row keeps the state left by its
			// previous order. A value of 1 hides the unread marker, and any other value shows it.
			if (mModel.mtranferList.get(position).getIsRead() == 1) {
				viewHolder.isread.setVisibility(View.GONE);
			} else {
				viewHolder.isread.setVisibility(View.VISIBLE);
			}
			viewHolder.nick_name.setText(mModel.mtranferList.get(position).getNickName());
			// The id goes through String.valueOf so that the text overload of setText is used.
			viewHolder.order_code.setText(String.valueOf(mModel.mtranferList.get(position).getOrderId()));
			viewHolder.time.setText(ConfigUtils.getDateFromtime(mModel.mtranferList.get(position).getCreateTime()));

			// Purpose holds one numeric code, or several joined by commas. Each part goes through
			// Integer.parseInt, so a part such as " 3" with a space throws NumberFormatException.
			String purpose = mModel.mtranferList.get(position).getPurpose();
			StringBuffer state = new StringBuffer();
			// Example: "1,3" shows the text for code 1, a "/", the text for code 3 and a closing
			// "/". A single "2" shows only the text for code 2.
			if (purpose.contains(",")) {
				String[] temp = purpose.split(",");
				for (String purp : temp) {
					state.append(ConfigUtils.getPurposeState(Integer.parseInt(purp)) + "/");
				}
				viewHolder.per_timemoney.setText(state.toString());
			} else {
				viewHolder.per_timemoney.setText(ConfigUtils.getPurposeState(Integer.parseInt(purpose)));
			}

			// The order state code is mapped to text by ConfigUtils.getzhuanzhenState.
			viewHolder.state.setText(ConfigUtils.getzhuanzhenState(mModel.mtranferList.get(position).getOrderState()));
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
