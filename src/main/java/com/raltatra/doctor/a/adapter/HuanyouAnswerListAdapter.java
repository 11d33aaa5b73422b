/*
 * Renders the replies in a forum thread, read from the model's mAList, one row per reply. A row
 * shows the emoji-converted content, the time, the display name, a floor label and an avatar
 * loaded through ImageLoader. Attached images are added as full-width views that are rescaled to
 * the screen width once loaded, and a quoted parent reply is shown when the row has one. A tap on
 * the avatar opens LoginActivity when no user is logged in. A tap on any attached image opens
 * GalleryActivity with only the reply's first image. The holder field is reassigned on each
 * getView call, and the row's listeners capture the position and views of that call.
 */
package com.raltatra.doctor.a.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.a.model.HuanyouQueryBBSListModel;
import com.raltatra.doctor.a.model.bean.DeptReplyDetail;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.TimeUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.view.CircularImage;
import com.raltatra.doctor.widget.gallery.GalleryActivity;
import com.raltatra.doctor.widget.listener.ListClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class HuanyouAnswerListAdapter extends BaseAdapter{
	/**
	 * 用来解析过往主题话题信息
	 */
	private HuanyouQueryBBSListModel mBBSModel;
	private Activity mContext;
	private ListClickListener listClick;
	
	/**
	 * Keeps the model by reference, so each bind reads mAList as it stands at that moment.
	 */
	public HuanyouAnswerListAdapter(Activity context, HuanyouQueryBBSListModel mBBSModel,ListClickListener listClick){
		this.mBBSModel = mBBSModel;
		this.mContext = context;
		this.listClick=listClick;
	}
	
	@Override
	public int getCount() {
		return mBBSModel.mAList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not the reply bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view without a tag is handled like a missing view and inflated afresh.
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.huanyou_query_list, null);
			holder.userName = (TextView)convertView.findViewById(R.id.qusetion_username);
			holder.question_content = (TextView)convertView.findViewById(R.id.question_text);
			holder.question_time = (TextView)convertView.findViewById(R.id.question_time);
			holder.floor = (TextView)convertView.findViewById(R.id.floor);
			holder.question_imageview = (CircularImage)convertView.findViewById(R.id.question_imageview);
			
			holder.parent_layout = (RelativeLayout)convertView.findViewById(R.id.parent_layout);
			holder.parent_imageview = (CircularImage)convertView.findViewById(R.id.parent_imageview);
			holder.parent_username = (TextView)convertView.findViewById(R.id.parent_username);
			holder.p_answer_num = (TextView)convertView.findViewById(R.id.p_answer_num);
			holder.p_question_time = (TextView)convertView.findViewById(R.id.p_question_time);
			holder.p_question_text = (TextView)convertView.findViewById(R.id.p_question_text);
			holder.praise_textview = (TextView)convertView.findViewById(R.id.praise_textview);
			holder.reply_textview = (TextView)convertView.findViewById(R.id.reply_textview);
			holder.reply_imageview = (LinearLayout)convertView.findViewById(R.id.reply_imageview);			
			holder.hid_textview = (TextView)convertView.findViewById(R.id.hid_textview);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// 对内容进行转化，将emoji的正则表达式内容转化为emoji
		holder.question_content.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,mBBSModel.mAList.get(position).getContent(), false));
		holder.question_time.setText(TimeUtil.getTimeFormat(mBBSModel.mAList.get(position).getAddTime()));
		// An empty nickname falls back to the replying user's name.
		if(!mBBSModel.mAList.get(position).getNickName().equals("")){
			holder.userName.setText(mBBSModel.mAList.get(position).getNickName());
		}else{
			holder.userName.setText(mBBSModel.mAList.get(position).getReplyUserName());
		}
		
		holder.floor.setText(mBBSModel.mAList.get(position).getFloor().toString()+"楼");
		// Overwrites the text set just above. Floors "1" to "3" get their own names, and any other
		// floor keeps the number plus "楼", so "7" shows "7楼".
		setFloorsStr(holder.floor,mBBSModel.mAList.get(position).getFloor().toString());
		// For admin rows the label follows state: "0" gives "屏蔽" and anything else gives "显示". The
		// view is set GONE in both branches.
		if(mBBSModel.mAList.get(position).getIsAdmin().equals("1")){
			holder.hid_textview.setVisibility(View.GONE);
			if(mBBSModel.mAList.get(position).getState().equals("0")){
				holder.hid_textview.setText("屏蔽");
			}else
				holder.hid_textview.setText("显示");
		}else{
			holder.hid_textview.setVisibility(View.GONE);			
		}
		
		// The default avatar stands in while loading and for an empty URI. A fresh options object
		// is built on each bind, with memory and disk caching on.
		ImageLoader.getInstance().displayImage(mBBSModel.mAList.get(position).getReplyImgUrl().toString(),holder.question_imageview,
				new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_default)
				.showImageForEmptyUri(R.drawable.user_default)
				.cacheInMemory()
				.cacheOnDisc()
				.build(), null);
	
		
		//未登录时跳转至登录页
		holder.question_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty string from getUserInfo(0, ...) counts as logged out.
				if(UserPreference.getUserInfo(0, mContext).equals("")){						
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					HuanYouDetail mHuanYouDetail= new HuanYouDetail();
					
					mHuanYouDetail.setUserId(mBBSModel.mAList.get(position).getReplyUserId());
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("mHuanYouDetail", mHuanYouDetail);
				}
			}
		});
		
		//回复图片
		if(mBBSModel.mAList.get(position).mList.size()>0){
			// A recycled row still holds the images of its previous reply. Without this call,
			// those images would pile up in front of this reply's images.
			holder.reply_imageview.removeAllViews();
			for(int i = 0; i < mBBSModel.mAList.get(position).mList.size();i++){
				LinearLayout.LayoutParams lp1;
				lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView image = new ImageView(mContext);
				image.setLayoutParams(lp1);
				
				
				// Gives each added image a distinct id, from 1 up to the image count.
				image.setId(i+1);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(mBBSModel.mAList.get(position).mList.get(i).getPhotoPath(),image,
						new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.banner)
						.showImageForEmptyUri(R.drawable.banner)
						.cacheInMemory()
						.cacheOnDisc()
						.build(), new SimpleImageLoadingListener(){							
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Rescales the view to the screen width with the same aspect
								// ratio. On a 1080-pixel-wide screen, a 540×300 bitmap gets
								// zoomScale 2.0 and a height of 600.
								if(!imageUri.equals("")){
									DisplayMetrics dm = new DisplayMetrics();											
									mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
									int rWidth = dm.widthPixels;
									
									int height = loadedImage.getHeight();
									int width = loadedImage.getWidth();
									
									float zoomScale = ((float)rWidth)/width;
									
									float imageHeight = height*zoomScale;
									
									LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) imageHeight);
									
									image.setLayoutParams(lp1);
								}
								// The fade-in runs on every completed load, even when the URI is
								// empty and the layout was left unchanged.
								Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.alpha_fade_in);
								image.setAnimation(anim);
								anim.start();
							}
						});
					
				holder.reply_imageview.addView(image);

				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every image in the row opens the first image only. It is wrapped as the
						// single entry of a DeptReplyDetail and sent under "imageurls", with
						// "isdoctor" set to "rely".
						if(!mBBSModel.mAList.get(position).mList.get(0).getPhotoPath().equals("")){								
							//逻辑：查看大图，只有一张图片可以查看
							ImageDetail mImageDetail = new ImageDetail();
							mImageDetail.setPhotoPath(mBBSModel.mAList.get(position).mList.get(0).getPhotoPath());											
							
							DeptReplyDetail mDeptReplyDetail = new DeptReplyDetail();
							mDeptReplyDetail.imgsList.add(mImageDetail);
							
							Intent intent = new Intent(mContext,GalleryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("isdoctor", "rely");
							bundle.putSerializable("imageurls", mDeptReplyDetail);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				});
			}
			holder.reply_imageview.setVisibility(View.VISIBLE);
		}else{
			holder.reply_imageview.setVisibility(View.GONE);
		}
		// A non-empty parentId marks this reply as answering another one, which is then shown
		// quoted above it.
		if(!mBBSModel.mAList.get(position).getParentId().equals("")){
			holder.parent_layout.setVisibility(View.VISIBLE);
			
			holder.parent_imageview = (CircularImage)convertView.findViewById(R.id.parent_imageview);
			if(!mBBSModel.mAList.get(position).getParentNickName().equals("")){
				holder.parent_username.setText(mBBSModel.mAList.get(position).getParentNickName());
			}else{
				holder.parent_username.setText(mBBSModel.mAList.get(position).getParentUserName());
			}
			// The parent floor is shown as a plain number plus "楼", without the names from
			// setFloorsStr, so floor 2 shows "2楼".
			holder.p_answer_num.setText(mBBSModel.mAList.get(position).getParentFloor()+"楼");
			holder.p_question_time.setText(TimeUtil.getTimeFormat(mBBSModel.mAList.get(position).getParentAddTime()));
			holder.p_question_text.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,mBBSModel.mAList.get(position).getParentContent(),false));
			
			ImageLoader.getInstance().displayImage(mBBSModel.mAList.get(position).getParentImgUrl().toString()
					,holder.parent_imageview,new DisplayImageOptions.Builder()
			           .showStubImage(R.drawable.user_default)
			           .showImageForEmptyUri(R.drawable.user_default)
			           .cacheInMemory()
			           .cacheOnDisc()
			           .build(), null);	
		}else{
			holder.parent_layout.setVisibility(View.GONE);
		}
		
		//点赞按钮
		if(Integer.valueOf(mBBSModel.mAList.get(position).getPraiseNum())>0){
			holder.praise_textview.setText("点赞("+mBBSModel.mAList.get(position).getPraiseNum()+")");
		}else{
			holder.praise_textview.setText("点赞");
		}
		
		if(mBBSModel.mAList.get(position).getIsPraise().equals("0")){
			holder.praise_textview.setTextColor(mContext.getResources().getColor(R.color.green_text));
		}else{
			holder.praise_textview.setTextColor(mContext.getResources().getColor(R.color.green_text));
		}
		
		
		holder.praise_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				
			}
		});
		
		// setCompoundDrawables draws using the drawable's own bounds, unlike the
		// WithIntrinsicBounds variant. The bounds must therefore be set first, or the icon has
		// zero size.
		Drawable drawable= mContext.getResources().getDrawable(R.drawable.apk_tata_comment);
		drawable.setBounds(0, 0, 25, 25);//第一个0是距左边距离，第二个0是距上边距离，25分别是长宽
		holder.reply_textview.setCompoundDrawables(drawable,null,null,null);//只放左边
		
		holder.reply_textview.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		holder.hid_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		return convertView;
	}	
	
	/**
	 * Maps the first three floors to their names and any other value to the number plus "楼". A
	 * null floor gives "null楼".
	 */
	private void setFloorsStr(TextView tv, String floor) {
		if("1".equals(floor)){
			tv.setText("沙发");
		}else if("2".equals(floor)){
			tv.setText("板凳");
		}else if("3".equals(floor)){
			tv.setText("地板");
		}else{
			tv.setText(floor+"楼");
		}
	}

	public final class ViewHolder {
		//详情页
		public TextView userName;//帖头信息（姓名）
		public TextView question_time;//帖头（时间）
		public TextView floor;//帖头信息（楼层）
		public TextView question_content;//帖头信息（内容）
		public CircularImage question_imageview;//帖头信息（头像）
		public LinearLayout reply_imageview;//帖子回复的时候存放回复的图片
		public TextView reply_textview;//按钮，回复帖子
		
		//父级回复
		public RelativeLayout parent_layout;
		public CircularImage parent_imageview;//父级（头像）
		public TextView parent_username;//父级（姓名）
		public TextView p_answer_num;//父级（楼层）
		public TextView p_question_time;//父级（时间）
		public TextView p_question_text;//父级（内容）
		
		
		public TextView  praise_textview;//点赞
		
		public ImageView dianzan_btn;//点赞
		public TextView hid_textview;//屏蔽/显示

	}
	/**
	 * Shared by all getView calls and reassigned at the start of each, so it carries no state
	 * between rows.
	 */
	ViewHolder holder = null;


}
