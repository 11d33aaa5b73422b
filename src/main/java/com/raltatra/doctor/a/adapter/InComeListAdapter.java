/*
 * Feeds an Android list with the income and expense records in InComeModel.incomeList, one row per
 * record showing its name, a signed amount, the remaining sum and the creation time. Row views are
 * reused through a ViewHolder stored in the view's tag, so a recycled row skips the findViewById
 * lookups. While the public isEnd flag is false, one waiting row is added after the records.
 * Binding that row calls the listener's execute(1010, 2), and the owner is expected to set isEnd
 * back once loading ends.
 */
package com.raltatra.doctor.a.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.InComeModel;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

/**
 * 功能简介：获取收支明细适配器 <br>
 */
@SuppressLint({ "ResourceAsColor", "ViewHolder", "InflateParams" })
public class InComeListAdapter extends BaseAdapter {
	private Context context;
	private InComeModel mModel;
	// Holds the holder for whichever row getView is binding at the moment, and it is reassigned on
	// every call.
	private ViewHolder viewHolder = null;
	// Callers set this to false to add the trailing waiting row. When it is true, only the records
	// are counted.
	public boolean isEnd = true;
	private AdapterReturnListener adapterReturnListener;


	public InComeListAdapter(Context context, InComeModel model,
			AdapterReturnListener adapterReturnListener) {
		super();
		this.context = context;
		this.mModel = model;
		this.adapterReturnListener = adapterReturnListener;
	}

	@Override
	public int getCount() {
		int zise = 0;
		zise = mModel.incomeList.size();

		// Example: 20 records with isEnd false gives a count of 21, and position 20 becomes the
		// waiting row.
		if (!isEnd) {
			zise = zise + 1;
		}
		return zise;
	}

	@Override
	public Object getItem(int position) {
		return mModel.incomeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids are not stable when records are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= mModel.incomeList.size()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_listview_wait, null);
			// The null tag marks this as the waiting row, so the reuse check below never binds
			// record data into it.
			convertView.setTag(null);
			convertView.setEnabled(false);
			adapterReturnListener.execute(1010, 2);
		} else {
			// A null tag on a recycled view means it was a waiting row without the record layout,
			// so a fresh record row is inflated.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.income_adapter, null);
				viewHolder = new ViewHolder();
				viewHolder.incomeType = (TextView) convertView.findViewById(R.id.incometype_View);
				viewHolder.income = (TextView) convertView.findViewById(R.id.payments_view);
				viewHolder.RemainingSum = (TextView) convertView.findViewById(R.id.lmoneyview);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date_timeview);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Income text of exactly "0.00" is treated as an expense: expenses "12.50" shows
			// "-12.50". Any other income text shows "+" followed by that text in the top bar
			// color.
			if (mModel.incomeList.get(position).getIncome().equals("0.00")) {
				viewHolder.income.setText("-" + mModel.incomeList.get(position).getExpenses());
			} else {
				viewHolder.income.setTextColor(context.getResources().getColor(R.color.common_top_bar_bg_color));
				viewHolder.income.setText("+" + mModel.incomeList.get(position).getIncome());

			}

			viewHolder.incomeType.setText(mModel.incomeList.get(position).getName());
			viewHolder.RemainingSum.setText(mModel.incomeList.get(position).getRemainingSum());
			viewHolder.date.setText(mModel.incomeList.get(position).getCreateTime());

		}
		return convertView;
	}

	private class ViewHolder {
		public TextView incomeType;
		public TextView income;
		public TextView RemainingSum;
		public TextView date;

	}
}
