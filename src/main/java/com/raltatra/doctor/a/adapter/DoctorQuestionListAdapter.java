/*
 * Binds the question entries in the model's qList to list rows. Each row shows the asker's name,
 * the content, the time, the reply count and the avatar, plus a dot for unread questions. Rows are
 * recycled through a ViewHolder kept in the view tag. The holder field is reassigned on every
 * getView, so it only refers to the row currently being bound.
 */
package com.raltatra.doctor.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.HuanyouQuestionListModel;
import com.raltatra.doctor.a.model.bean.QuestionDetail;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.StringUtils;

public class DoctorQuestionListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private HuanyouQuestionListModel mQList;
	private Context mContext;
	public boolean isEnd = true;

	public DoctorQuestionListAdapter(Context context,
			HuanyouQuestionListModel mQList) {
		this.mInflater = LayoutInflater.from(context);
		this.mQList = mQList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Reads qList live on each call, so the count follows whatever the model's list holds at
		// the time.
		return mQList.qList.size();
	}

	@Override
	public Object getItem(int position) {
		return mQList.qList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view without a tag is treated like a missing one and inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.huanyou_question_list,
					null);

			holder.qusetion_username = (TextView) convertView
					.findViewById(R.id.qusetion_username);
			holder.question_text = (TextView) convertView
					.findViewById(R.id.question_content);
			holder.question_time = (TextView) convertView
					.findViewById(R.id.question_time);
			holder.answer_num = (TextView) convertView
					.findViewById(R.id.answer_num);
			holder.user_imageview = (ImageView) convertView
					.findViewById(R.id.user_imageview);
			holder.question_item_dot = (ImageView) convertView
					.findViewById(R.id.question_item_dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionDetail mQuestionDetail = mQList.qList.get(position);

		// An isRead of "0" shows the dot and any other value hides it. isRead must be non-null,
		// since equals is called on it.
		holder.question_item_dot.setVisibility(mQuestionDetail.getIsRead()
				.equals("0") ? View.VISIBLE : View.GONE);
		// 姓名
		holder.qusetion_username.setText(mQuestionDetail.getUserName()
				.toString());

		// An empty nickname falls back to the user name. Either branch overwrites the user name
		// set just above.
		if (!mQList.qList.get(position).getNickName().equals("")) {
			holder.qusetion_username.setText(mQuestionDetail.getNickName()
					.toString());
		} else {
			holder.qusetion_username.setText(mQuestionDetail.getUserName()
					.toString());
		}

		holder.question_text.setText(mQuestionDetail.getContent().toString());

		holder.question_time.setText(ConfigUtils
				.getDateFromtimeNodayTime(mQuestionDetail.getAddTime()
						.toString()));

		// Fills the reply count into the template by replacing %, so 3 replies give "回复( 3 )".
		holder.answer_num.setText("回复( % )".replace(
				"%",
				String.valueOf(mQuestionDetail.getReplyNum())));

		String faceURL = mQuestionDetail.getImgUrl().toString();
		// A URL ending in "portrait.gif", or an empty one, shows the bundled default avatar
		// without any load. Any other URL goes to ImageUtils, with the same default as the
		// fallback.
		if (faceURL.endsWith("portrait.gif")
				|| StringUtils.isEmpty(faceURL)) {
			holder.user_imageview.setImageResource(R.drawable.user_default);
		} else {
			ImageUtils.setImageFast(faceURL, holder.user_imageview,
					R.drawable.user_default);
		}

		holder.user_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView qusetion_username;// 患者姓名
		public ImageView user_imageview;// 患者头像
		public TextView question_text;// 提问内容
		public TextView question_time;// 提问时间
		public TextView answer_num;// 回复
		public ImageView question_item_dot;
	}

	/**
	 * Shared by all getView calls and set again at the start of each one.
	 */
	private ViewHolder holder = null;
}
