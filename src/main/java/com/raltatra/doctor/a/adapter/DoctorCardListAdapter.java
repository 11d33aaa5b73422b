/*
 * Backs a list of membership cards, each row showing the name, the duration in months, the use
 * count, the description and a recommend label. In normal mode a row shows the recommend link, and
 * a click on it passes the row position to the DoctorSetRecommendListener. In edit mode the row
 * shows a checkbox instead, and checking it writes "1" or "0" back into the bean's isHave field in
 * the shared list. The edit flag is static and is read on every getView, so rows switch mode only
 * when they are next bound.
 */
package com.raltatra.doctor.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.bean.DoctorCardBean;
import com.raltatra.doctor.widget.listener.DoctorSetRecommendListener;

import java.util.List;

public class DoctorCardListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Held by reference, so edits made through the checkboxes change the caller's own beans.
	 */
	private List<DoctorCardBean> list;
	/**
	 * Static, so one flag governs every instance of this adapter at once.
	 */
	public static boolean isEdit= false;
	private DoctorSetRecommendListener listener;
	
	public DoctorCardListAdapter(Context context,
			List<DoctorCardBean> list,DoctorSetRecommendListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.listener=listener;
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null list, or a null bean at this position, makes getView return null instead of a
		// row.
		if (null != list&&null!=list.get(position)) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.doctor_card_list_item,
						null);
				
				holder = new ViewHolder();
				holder.nameLay = (LinearLayout) convertView
						.findViewById(R.id.card_name_lay);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.card_time_last);
				holder.countTv = (TextView) convertView
						.findViewById(R.id.card_use_count);
				holder.recommendLay = (LinearLayout) convertView
						.findViewById(R.id.card_recommend_lay);
				holder.recommendTv = (TextView) convertView
						.findViewById(R.id.card_recommend);
				holder.detailTv = (TextView) convertView
						.findViewById(R.id.card_detail);
				holder.checkBx = (CheckBox) convertView
						.findViewById(R.id.card_check);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameTv.setText(list.get(position).getCardName());
			// Appends "个月" (months) to the month count, so 12 shows as "12个月".
			holder.timeTv.setText(list.get(position).getCardMonth()+"个月");
			holder.countTv.setText(list.get(position).getCardNum());
			holder.detailTv.setText(list.get(position).getCardDesc());
			// Only an isDefault of "1" marks the recommended card, shown in red. Any other value,
			// including null, gets the green "设为推荐卡" prompt.
			if("1".equals(list.get(position).getIsDefault())){
				holder.recommendTv.setText("推荐卡");
				holder.recommendTv.setTextColor(context.getResources().getColor(R.color.fbutton_color_red));
			}else{
				holder.recommendTv.setText("设为推荐卡");
				holder.recommendTv.setTextColor(context.getResources().getColor(R.color.fbutton_color_green_sea));
				
			}

			if (isEdit) {
				holder.checkBx.setVisibility(View.VISIBLE);
				holder.recommendLay.setVisibility(View.GONE);
				// A recycled row still holds the listener of its old position: drop it before
				// setChecked, so that only this position's bean gets its isHave written.
				holder.checkBx.setOnCheckedChangeListener(null);
				// Only "1" counts as owned. Null or any other value leaves the box unchecked.
				if ("1".equals(list.get(position).getIsHave())) {
					holder.checkBx.setChecked(true);
				} else {
					holder.checkBx.setChecked(false);
				}
				holder.checkBx
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									list.get(position).setIsHave("1");
								} else {
									list.get(position).setIsHave("0");
								}
							}
						});
				
				final CheckBox bx = holder.checkBx;
				// Tapping the name area flips the box, which fires the change listener above and
				// so updates isHave too.
				holder.nameLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(null != bx){
							if (bx.isChecked()) {
								bx.setChecked(false);
							} else {
								bx.setChecked(true);
							}
						}
					}
				});

			} else {
				holder.checkBx.setVisibility(View.INVISIBLE);
				holder.recommendLay.setVisibility(View.VISIBLE);
				// Without this, a row recycled from edit mode would still flip its hidden checkbox
				// on a tap and rewrite isHave.
				holder.nameLay.setOnClickListener(null);
			}
			// Bound again on every bind so that a recycled row reports its current position. The
			// adapter only passes the index on and leaves the change itself to the listener.
			final int pos=position;	
			holder.recommendTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != listener){
						listener.setRecommend(pos);
					}
				}
			});
		} else {
			return null;
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the view tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public LinearLayout nameLay;
		public TextView nameTv;
		public TextView timeTv;
		public TextView countTv;
		public LinearLayout recommendLay;
		public TextView recommendTv;
		public TextView detailTv;
		public CheckBox checkBx;
	}

}
