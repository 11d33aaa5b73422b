/*
 * Lists candidate locations, each with a name, an optional address line and a selection mark taken
 * from the item's isSelected flag. Row 0 is special: it shows a fixed label in the title color
 * instead of its own name. The list field is public, so the owner can change entries, and they are
 * redrawn on the next bind.
 */
package com.raltatra.doctor.bbs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.bbs.bean.BBSAddressDetail;

import java.util.List;

public class BBSCurrentPositionListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mContext;
	public List<BBSAddressDetail> bbsAddressDetails;

	public BBSCurrentPositionListAdapter(Activity context,
			List<BBSAddressDetail> bbsAddressDetails) {
		this.mInflater = LayoutInflater.from(context);
		this.bbsAddressDetails = bbsAddressDetails;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return bbsAddressDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return bbsAddressDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Kept in a field, but it is set and used only within a single getView call.
	 */
	private ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.bbs_current_location_list_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.addr);
			holder.addrTv = (TextView) convertView
					.findViewById(R.id.addr_detail);
			holder.selectImg = (ImageView) convertView
					.findViewById(R.id.select);
			holder.addrLay = (RelativeLayout) convertView
					.findViewById(R.id.addr_lay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BBSAddressDetail bbsAddressDetail = bbsAddressDetails.get(position);
		if (position == 0) {
			holder.nameTv.setTextColor(mContext.getResources().getColor(
					R.color.activity_title));
			holder.nameTv.setText("\u4e0d\u663e\u793a\u4f4d\u7f6e");
		} else {
			holder.nameTv.setText(bbsAddressDetail.getName());
		}
		// Only an exactly empty address hides the second line. Any other value is shown, including
		// whitespace.
		if ("".equals(bbsAddressDetail.getAddr())) {
			holder.addrTv.setVisibility(View.GONE);
		} else {
			holder.addrTv.setVisibility(View.VISIBLE);
			holder.addrTv.setText(bbsAddressDetail.getAddr());
		}
		// Selection state lives in the data item, so a recycled row takes its mark from the entry
		// being bound.
		if (bbsAddressDetails.get(position).isSelected()) {
			holder.selectImg.setSelected(true);
		} else {
			holder.selectImg.setSelected(false);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView nameTv;
		public TextView addrTv;
		public ImageView selectImg;
		public RelativeLayout addrLay;
	}

}
