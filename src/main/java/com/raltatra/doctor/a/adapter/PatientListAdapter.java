/*
 * Shows the doctor's patients from PatientModel.mpatientList as rows of name, sex, age and a round
 * head photo, and tapping a row opens PatientDetailActivity for that patient. Rows reuse their
 * views through a ViewHolder kept in the view tag. While isEnd is false, one extra waiting row
 * follows the patients. That row is inflated fresh each time, tagged null and disabled, and
 * binding it calls the listener's execute(1009, 2). Sex text comes from ConfigUtils.getSex, and
 * photos load through ImageUtils.setImageFast with the default avatar as fallback.
 */
package com.raltatra.doctor.a.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.PatientModel;
import com.raltatra.doctor.a.model.bean.PatientDetail;
import com.raltatra.doctor.suo.PatientDetailActivity;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.StringUtils;
import com.raltatra.doctor.widget.CircleImageView;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

/**
 * 功能简介：我的患者列表适配器 <br>
 * 
 */
@SuppressLint({ "ResourceAsColor", "ViewHolder", "InflateParams" })
public class PatientListAdapter extends BaseAdapter {
	private Context context;
	private PatientModel mModel;
	private ViewHolder viewHolder = null;
	// When this is false, getCount adds one slot past the last patient for the waiting row.
	public boolean isEnd = true;
	private AdapterReturnListener adapterReturnListener;


	public PatientListAdapter(Context context, PatientModel model,
			AdapterReturnListener adapterReturnListener) {
		super();
		this.context = context;
		this.mModel = model;
		this.adapterReturnListener = adapterReturnListener;
	}

	@Override
	public int getCount() {
		int zise = 0;
		zise = mModel.mpatientList.size();
		if (!isEnd) {
			zise = zise + 1;
		}
		return zise;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below the patient list size have an item. The trailing waiting row has
		// none.
		return mModel.mpatientList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position at or past the list size can only be the waiting row, which exists only while
		// isEnd is false.
		if (position >= mModel.mpatientList.size()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_listview_wait, null);
			convertView.setTag(null);
			convertView.setEnabled(false);
			adapterReturnListener.execute(1009, 2);
		} else {
			// A recycled view with a null tag was a waiting row and lacks the patient layout, so
			// it is inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mypaient_item, null);
				viewHolder = new ViewHolder();
				viewHolder.patient_name = (TextView) convertView.findViewById(R.id.user_textView);
				viewHolder.headphoto = (CircleImageView) convertView.findViewById(R.id.head_imageView);
				viewHolder.sex = (TextView) convertView.findViewById(R.id.sextextView);
				viewHolder.age = (TextView) convertView.findViewById(R.id.agetextView);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// String.valueOf turns a null name into the text "null" rather than passing null to
			// setText.
			viewHolder.patient_name.setText(String.valueOf(mModel.mpatientList.get(position).getUserName()));
			viewHolder.sex.setText(ConfigUtils.getSex(mModel.mpatientList.get(position).getSex()));
			// Age is shown as the number followed by the years suffix, so 35 becomes "35岁".
			viewHolder.age.setText(String.valueOf(mModel.mpatientList.get(position).getAge()) + "岁");
	
			/**
			 * 头像获取
			 */
			if (mModel.mpatientList.get(position).getPhotoPath().endsWith("portrait.gif")|| StringUtils.isEmpty(mModel.mpatientList.get(position).getPhotoPath())) {
				// 头像为默认的portrait.gif或为空时显示默认头像
				viewHolder.headphoto.setImageResource(R.drawable.user_default);
			} else {
				// 否则按头像路径加载头像图片
				ImageUtils.setImageFast(mModel.mpatientList.get(position).getPhotoPath(), viewHolder.headphoto, R.drawable.user_default);
			}
			// The row's patient is captured in a final local so the click opens that patient. The
			// listener is set on every bind because otherwise a recycled view would still open the
			// patient it showed before.
			final PatientDetail detail = mModel.mpatientList.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Intent extras carry objects only as Serializable or Parcelable, so
					// PatientDetail has to be one of those for this putExtra call to compile.
					context.startActivity(new Intent(context, PatientDetailActivity.class).putExtra("mpatientDetail", detail));
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView patient_name;
		private TextView sex;
		private TextView age;
		private CircleImageView headphoto;

	}
}
