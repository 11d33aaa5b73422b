/*
 * Binds forum replies. Each row shows the author, floor, time, avatar, level icon, converted text,
 * the first attached image and up to three nested comments. getView fills the shared holder field
 * and then calls addComments, which reads that same field to set up the see-more link. So
 * addComments must run only right after getView has set holder for the row being bound. Taps on
 * comments and the reply link go to the ListClickListener with a code, the row position and, for
 * comments, an index; taps on the avatar and the image start activities directly.
 */
package com.raltatra.doctor.bbs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.L;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.a.model.bean.QuestionReplyDetail;
import com.raltatra.doctor.bbs.HuanYouInfoActivity;
import com.raltatra.doctor.bbs.bean.BBSReplyDetail;
import com.raltatra.doctor.bbs.bean.DeptReplyDetail;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.NameUtil;
import com.raltatra.doctor.util.TimeUtil;
import com.raltatra.doctor.widget.gallery.BBsGalleryActivity;
import com.raltatra.doctor.widget.listener.ListClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

@SuppressLint("HandlerLeak")
public class BBSDetailAdapter extends BaseAdapter {
	/**
	 * Shared by getView and addComments, and always points at the holder of the row most recently
	 * bound.
	 */
	ViewHolder holder = null;
	private ListClickListener listClick;
	private List<BBSReplyDetail> mAList;
	private Activity mContext;

	public BBSDetailAdapter(Activity context, List<BBSReplyDetail> mAList,
			ListClickListener listClick) {
		this.mAList = mAList;
		this.mContext = context;
		this.listClick = listClick;
	}

	public final class ViewHolder {

		public TextView userName;
		public TextView question_content;
		public ImageView question_imageview;
		public TextView question_time;
		public TextView floor;
		public ImageView detail_level;
		public TextView reply_textview;
		public ImageView reply_imageview;
		public LinearLayout reply_sub_linearLayout;
		public TextView detail_see_more;

		private View detail_line1;
	}

	@Override
	public int getCount() {
		return mAList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Width of the reply image view, read at bind time and kept so the loader callback can
	 * compress the bitmap to it. Because it is a single field, a callback reads whatever width the
	 * latest bind stored.
	 */
	private int mWidth = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.block_detail_question_list_other, null);
			holder.userName = (TextView) convertView
					.findViewById(R.id.qusetion_username);
			holder.question_content = (TextView) convertView
					.findViewById(R.id.question_text);
			holder.question_time = (TextView) convertView
					.findViewById(R.id.question_time);
			holder.floor = (TextView) convertView.findViewById(R.id.floor);
			holder.question_imageview = (ImageView) convertView
					.findViewById(R.id.question_imageview);
			holder.detail_level = (ImageView) convertView
					.findViewById(R.id.detail_level);
			holder.reply_sub_linearLayout = (LinearLayout) convertView
					.findViewById(R.id.detail_comment_lay);
			holder.reply_textview = (TextView) convertView
					.findViewById(R.id.reply_textview);
			holder.detail_see_more = (TextView) convertView
					.findViewById(R.id.detail_see_more);
			holder.reply_imageview = (ImageView) convertView
					.findViewById(R.id.reply_imageview);
			holder.detail_line1 = convertView
					.findViewById(R.id.detail_line1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// ========设置主要问题的内容==========
		XMPPHelper.textSize = holder.question_content.getTextSize();
		// The static XMPPHelper.textSize is updated from this row's text size immediately before
		// this conversion call.
		holder.question_content.setText(XMPPHelper
				.convertNormalStringToSpannableString(mContext,
						mAList.get(position).getContent(), false));
		// =======设置主要问题的回复时间================
		holder.question_time.setText(TimeUtil.getTimeFormat(mAList.get(position)
				.getAddTime()));
		// ======设置用户名和楼层============
		holder.userName.setText(NameUtil.getReplyShowName(mAList.get(position)));
		setFloorsStr(holder.floor, mAList.get(position).getFloor().toString());
		// ======设置用户头像
		ImageUtils.setImageFast(mAList.get(position).getReplyImgUrl()
				.toString(), holder.question_imageview, R.drawable.user_default);
		// 为评论列表添加内容填充
		List<QuestionReplyDetail> mList = mAList.get(position).SubReplyList;

		// Rows without sub-replies hide the comment block, its divider and see-more. Otherwise the
		// block is emptied before it is refilled, because a recycled row still holds the previous
		// row's comment views.
		if (mList.size() == 0) {
			holder.reply_sub_linearLayout.setVisibility(View.GONE);
			holder.detail_line1.setVisibility(View.GONE);
			holder.detail_see_more.setVisibility(View.GONE);
		} else {
			holder.reply_sub_linearLayout.setVisibility(View.VISIBLE);
			holder.detail_line1.setVisibility(View.VISIBLE);
			holder.reply_sub_linearLayout.removeAllViews(); // 清空评论栏的子控件
			addComments(holder.reply_sub_linearLayout, position);
		}
		// A tap on the avatar builds a HuanYouDetail holding only the author's id and type, and
		// opens HuanYouInfoActivity with it under the key mHuanYouDetail.
		holder.question_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HuanYouDetail mHuanYouDetail = new HuanYouDetail();
				mHuanYouDetail.setUserId(mAList.get(position).getReplyUserId());
				mHuanYouDetail.setUserType(mAList.get(position)
						.getReplyUserType());
				Bundle bundle = new Bundle();
				bundle.putSerializable("mHuanYouDetail", mHuanYouDetail);
				Intent go_to_userinfo = new Intent(mContext,
						HuanYouInfoActivity.class);
				go_to_userinfo.putExtras(bundle);
				mContext.startActivity(go_to_userinfo);
			}
		});
		mWidth = holder.reply_imageview.getWidth();
		// 显示图片信息
		if (mAList.get(position).getImgList().size() > 0) {
			// Only the first entry of ImgList is displayed. The stub and empty-uri placeholders
			// are both the banner drawable, and memory and disk caching are enabled.
			ImageLoader.getInstance().displayImage(
					mAList.get(position).ImgList.get(0).getPhotoPath(),
					holder.reply_imageview,
					new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.banner) // 在ImageView加载过程中显示图片
							.showImageForEmptyUri(R.drawable.banner) // image连接地址为空时
							.cacheInMemory() // 加载图片时会在内存中加载缓存
							.cacheOnDisc() // 加载图片时会在磁盘中加载缓存
							.build(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// An empty uri keeps the placeholder. Otherwise the loaded bitmap is
							// replaced by a copy compressed to mWidth.
							if (!imageUri.equals("")) {
								// 压缩图片
								Bitmap bmp = ImageUtils.compressImageByWidth(
										mWidth, mContext, loadedImage);
								((ImageView) view).setImageBitmap(bmp);
							}
						}
					});
			holder.reply_imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the gallery with a one-image DeptReplyDetail under imageurls and the
					// start index passed as the string "0". An empty path makes the tap do
					// nothing.
					if (!mAList.get(position).ImgList.get(0).getPhotoPath()
							.equals("")) {
						ImageDetail mImageDetail = new ImageDetail();
						mImageDetail.setPhotoPath(mAList.get(position).ImgList
								.get(0).getPhotoPath());
						DeptReplyDetail mDeptReplyDetail = new DeptReplyDetail();
						mDeptReplyDetail.imgList.add(mImageDetail);
						Intent intent = new Intent(mContext,
								BBsGalleryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("imageurls", mDeptReplyDetail);
						intent.putExtras(bundle);
						intent.putExtra("index", "0");
						mContext.startActivity(intent);
					}
				}
			});
			holder.reply_imageview.setVisibility(View.VISIBLE);
		} else {
			holder.reply_imageview.setVisibility(View.GONE);
		}

		// The level icon comes from the author's level string, mapped by getPermitLevelImg.
		holder.detail_level.setImageResource(getPermitLevelImg(mAList.get(
				position).getReplyUserLevel()));

		// 立即回复
		holder.reply_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1101 carries the row position and 1 as its last argument, and is sent only
				// when a listener was supplied.
				if (listClick != null) {
					listClick.execute(
							1101, position, 0, 1);
				}
			}
		});
		return convertView;
	}

	/**
	 * 分配子评论栏目
	 * 
	 * @param lay
	 * @param pos
	 */
	private void addComments(final LinearLayout lay, final int pos) {// 为评论框的LinearLayout添加控件

		List<QuestionReplyDetail> list = mAList.get(pos).getSubReplyList();
		int size = list.size();
		// See-more appears only when there are more than three sub-replies. With five, three
		// comment lines are built and the link is shown.
		if (size > 3) {
			holder.detail_see_more.setVisibility(View.VISIBLE);
		} else {
			holder.detail_see_more.setVisibility(View.GONE);
		}
		holder.detail_see_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				listClick.execute(1107, pos, v.getId() - 1,
						0);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT); // 定义布局参数
		// Vertical padding for every comment line, computed once from the value 5 via DeviceInfo.
		int pad = (int) DeviceInfo.typedValueApplyDimension(mContext, 5);
		if (size > 3) {
			size = 3;
		}
		for (int i = 0; i < size; i++) {
			final TextView commentItem = new TextView(mContext);
			commentItem.setPadding(0, pad, 0, pad);
			commentItem.setTextColor(mContext.getResources().getColor(
					R.color.black_text));
			commentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			QuestionReplyDetail postReply = list.get(i);
			StringBuffer sbBuffer = new StringBuffer();

			SpannableString ss;
			// A comment without a parent name reads as name, colon, content, then time. For
			// example, name Ann and content hi give "Ann: hi " plus the time, with pos1 = 5 and
			// pos2 = 7. Characters 0 to 5 take the title color and 7 to the end take gray.
			if ("".equals(postReply.getParentName())) {
				sbBuffer.append(getSubName(postReply) + ": ");
				int pos1 = sbBuffer.length();
				sbBuffer.append(postReply.getSubContent());
				int pos2 = sbBuffer.length();
				sbBuffer.append(" " + TimeUtil.getTimeFormat(postReply.getSubAddTime()));
				ss = new SpannableString(sbBuffer.toString());
				ss.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.activity_title)), 0, pos1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.text_gray_99)), pos2,
						sbBuffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// A reply to another user reads as author, a fixed four-character separator,
				// parent name with a colon, content, then time. With author Ann and parent Bob,
				// pos1 = 3, pos2 = 7 and pos3 = 12. Ranges 0 to 3 and 7 to 12 take the title
				// color, the separator and content keep the default, and pos4 to the end is gray.
				sbBuffer.append(getSubName(postReply));
				int pos1 = sbBuffer.length();
				sbBuffer.append(" \u56de\u590d ");
				int pos2 = sbBuffer.length();
				sbBuffer.append(getParentName(postReply) + ": ");
				int pos3 = sbBuffer.length();
				sbBuffer.append(ConfigUtils.convertNormalStringToSpannableString(
						mContext, postReply.getSubContent(),true));
				int pos4 = sbBuffer.length();
				sbBuffer.append(" " + TimeUtil.getTimeFormat(postReply.getSubAddTime()));
				ss = new SpannableString(sbBuffer.toString());
				ss.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.activity_title)), 0, pos1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.activity_title)), pos2, pos3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.text_gray_99)), pos4,
						sbBuffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ConfigUtils.convertNormalStringToSpannableString(mContext, ss, true);
			commentItem.setText(ss);
			// Ids start at 1 so the click handler can recover the index: the third line has id 3
			// and reports index 2 with code 1105.
			commentItem.setId(i + 1);
			commentItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listClick.execute(1105, pos,
							v.getId() - 1, 0);
				}
			});
			lay.addView(commentItem, params); // 将TextView添加到布局中
		}
	}

	/**
	 * Returns the first non-empty value among nickname, user name and user id, or "" when all
	 * three are empty.
	 */
	private String getSubName(QuestionReplyDetail mReply) {
		String name = "";
		if (!mReply.getSubNickName().equals("")) {
			name = mReply.getSubNickName();
		} else {
			if (!mReply.getSubUserName().equals("")) {
				name = mReply.getSubUserName();
			} else if (!mReply.getSubUserId().equals("")) {
				name = mReply.getSubUserId();
			}
		}
		return name;
	}

	/**
	 * Returns the parent name, else the parent user id, else "".
	 */
	private String getParentName(QuestionReplyDetail mReply) {
		String name = "";
		if (!mReply.getParentName().equals("")) {
			name = mReply.getParentName();
		} else if (!mReply.getParentUserId().equals("")) {
			name = mReply.getParentUserId();
		}
		return name;
	}

	/**
	 * 设置第几楼的显示
	 * 
	 * @param tv
	 * @param floor
	 */
	private void setFloorsStr(TextView tv, String floor) {
		// Wraps the floor string between two fixed characters, with no number formatting.
		tv.setText("\u7b2c" + floor + "\u697c");
	}

	/**
	 * 通过等级得到等级图标
	 * 
	 * @param level
	 * @return 等级图标的资源id，无对应等级时为0
	 */
	private int getPermitLevelImg(String level) {
		// A level that fails to parse is logged and stays 0. For example, "3" gives
		// icon_bbs_perm3, while "abc" gives 0.
		int lv = 0;
		int resId = 0;
		try {
			lv = Integer.parseInt(level);
		} catch (Exception e) {
			L.e(e.toString());
		}
		switch (lv) {
		case 1:
			resId = R.drawable.icon_bbs_perm1;
			break;
		case 2:
			resId = R.drawable.icon_bbs_perm2;
			break;
		case 3:
			resId = R.drawable.icon_bbs_perm3;
			break;
		case 4:
			resId = R.drawable.icon_bbs_perm4;
			break;
		case 5:
			resId = R.drawable.icon_bbs_perm5;
			break;
		case 6:
			resId = R.drawable.icon_bbs_perm6;
			break;
		case 7:
			resId = R.drawable.icon_bbs_perm7;
			break;

		}
		return resId;
	}
}
