/*
 * Shows one forum post with its paged list of replies, and lets the user reply with text, face
 * icons and one photo, favorite or praise the post, share it, and, for admins, moderate the post
 * and its replies. Replies are fetched page by page by QueryBBSReplyListTask. On page one, the
 * first JSON element fills the header view and the rest become list rows. A reply first runs
 * UploadMyImage once per pending photo, then SubmitReplyTask, which patches the list locally
 * through addReplyData. The list adapter calls back through listClick, which records the target
 * floor and sub-index. The tasks read that shared state, together with is_edit_sub_bbs and the
 * static edit ids, so those fields must be set before a task is started.
 */
package com.raltatra.doctor.bbs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.L;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.a.model.bean.QuestionReplyDetail;
import com.raltatra.doctor.bbs.adapter.BBSDetailAdapter;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.bbs.bean.BBSReplyDetail;
import com.raltatra.doctor.bbs.bean.DeptReplyDetail;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.huanyou.chat.CirclePageIndicator;
import com.raltatra.doctor.huanyou.chat.FaceAdapter;
import com.raltatra.doctor.huanyou.chat.FacePageAdeapter;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.FileUtil;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.ShareUtils;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.TimeUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.view.Huanyou_Admin_pop;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.gallery.BBsGalleryActivity;
import com.raltatra.doctor.widget.listener.ListClickListener;
import com.raltatra.doctor.widget.tencent.selectphoto.BendiGalleryActivity;
import com.raltatra.doctor.widget.tencent.selectphoto.Bimp;
import com.raltatra.doctor.widget.tencent.selectphoto.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for touches on the reply box and the list, so hideView can close the keyboard and
 * the face panel. Any action that changed data sets returncode to RESULT_OK, and both back paths
 * hand it to the caller.
 */
public class BBSDetailActivity extends BaseActivity implements View.OnTouchListener{
	/**
	 * 帖子详情界面
	 */
	private List<BBSReplyDetail> mAList = new ArrayList<BBSReplyDetail>();
	/**
	 * Photos attached to the pending reply. The camera and gallery results add to it, the
	 * thumbnail and the upload path read index 0, and it is cleared after a successful submit or
	 * when a new sub-reply starts.
	 */
	private List<ImageDetail> mImageDetailList = new ArrayList<ImageDetail>();
	private BBSDetailAdapter qbadapter;
	private EditText reply_edittext;
	private CustomListView answer_listview;
	private LinearLayout footer_detail;
	private IWXAPI api;
	private QQShare mQQShare = null;
	
	/**
	 * Kind of the last list request. 1001 is a fresh first page, 1002 is the next page, 1004 is a
	 * chosen page and 1005 is the page before the earliest one loaded. onPostExecute reads it to
	 * decide between clearing, appending and prepending rows.
	 */
	private int Query_Tag = 1001; // 当前请求类型标记
	/**
	 * Row index in mAList that the adapter reported last. The reply, moderation and "more" paths
	 * all index mAList with it, so it must be set by listClick before those tasks run.
	 */
	private int mEditFloor = 0;// 当前操作的楼层位置
	/**
	 * Position inside SubReplyList of the chosen floor, used when is_edit_sub_bbs is 2.
	 */
	private int mEditSubIndex = 0;
	private int pageIndex = 1;//当前页码
	/**
	 * Lowest page loaded so far. It moves down by one on each 1005 request, and the "earlier
	 * floors" link stays visible while it is above 1.
	 */
	private int firstPageIndex = 1;//第一页的页码，在点击查看之前楼层时需要使用
	private int maxPageIndex = 0;//最大页码
	/**
	 * Index of the next photo in mImageDetailList to upload. It only rises while uploads succeed,
	 * so after a failure a new send resumes at the same photo, and a successful submit resets it
	 * to 0.
	 */
	private int upLoadImageIndex = 0;
	
	private RelativeLayout headView;
	private ImageView detail_perm;
	private TextView detail_name,see_before_content,content,detail_praise_name,detail_praise_count, mTime,
					post_collect,post_praise ,activity_title ,activity_title_rigthbtn;
	private ImageView ask_imageView,select_photo,post_collect_img,post_praise_img,select_emoji;
	private LinearLayout topic_image,action_lay,mFaceRoot;
	private ProgressBar main_head_progress;
	private BBSQuestionDetail mQuestionDetail;
	private Huanyou_Admin_pop mHuanyou_pop;
	private Dialog mDialog,mEditTextDialog;
	private InputMethodManager mInputMethodManager;
	private List<String> mFaceMapKeys;
	private ViewPager mFaceViewPager;
	private boolean mIsFaceShow = false;
	private int mCurrentPage = 0;
	private Uri mSelectPhotoUri;
	private String userId;
	private boolean  edit_is_change = false;
	/**
	 * Chooses the reply target for SubmitReplyTask, addReplyData and the 10/11 moderation results.
	 * The value must match the floor and sub-index fields set at the same time.
	 */
	private int is_edit_sub_bbs = 0;//0代表主楼回复，1代表子楼回复，2代表回复回复
	/**
	 * Result code handed back on exit. It turns RESULT_OK after any successful reply, favorite,
	 * praise or moderation, so the caller can tell the post changed.
	 */
	private int returncode =RESULT_CANCELED;
	/**
	 * Static, so the last moderation type and target id are shared across instances. EditBBSTask
	 * reads both in the background and switches on the type again in onPostExecute.
	 */
	private static String edit_typeId = "";
	private static String edit_questionId = "";
	public static QQAuth mQQAuth;
	
	/**
	 * Runs UI updates on the main thread for work that ends on background threads or after a list
	 * load. Any other code sent to it, for example from QueryBBSReplyListTask, falls into the
	 * default case and does nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent when page one holds only the post itself. The header is redrawn and the list is
			// marked as fully loaded, so no further pages are requested.
			case 1105:
				refreshHeadViewData();//刷新头部条目
				answer_listview.setIsLoadEnd(true);
				break;
			// Sent by the photo threads in onActivityResult after an image is added. It shows the
			// first attached photo in the attach button.
			case 1219:
				ImageUtils.setImageFast("file://"+ mImageDetailList.get(0).getPhotoDir(), select_photo,R.drawable.user_default);
				select_photo.setScaleType(ScaleType.CENTER);
				break;
			case 1220:
				ToastDialog.showToast(context, "图片加载出错");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Callback from BBSDetailAdapter. flag names the action, postion is the row in mAList and
	 * subIndex the sub-reply. Both are stored first, so every branch and any task it starts sees
	 * the same target.
	 */
	ListClickListener listClick = new ListClickListener(){
		@Override
		public void execute(int flag,int postion ,int subIndex,int type) {
			mEditFloor = postion;
			mEditSubIndex = subIndex;
			switch (flag) {
			// Reply to a whole floor. Photos are dropped and the attach button is hidden, because
			// sub-replies carry no images, and the hint uses the floor author's nickname, or the
			// user name when the nickname is empty.
			case 1101://点击了回复   此处有手机输入法
			{
				select_photo.setVisibility(View.GONE);
				mImageDetailList.clear();
				showBottomReplyLay();
				showSoftKeyBoard();
				 is_edit_sub_bbs = 1;
				if(!mAList.get(postion).getNickName().equals(""))
					reply_edittext.setHint("回复 "+mAList.get(postion).getNickName()+":");
				else {
					reply_edittext.setHint("回复 "+mAList.get(postion).getReplyUserName()+":");
				}
				reply_edittext.requestFocus();
				reply_edittext.hasFocus();
				mInputMethodManager.showSoftInput(reply_edittext, InputMethodManager.SHOW_FORCED);
				mInputMethodManager.isActive();
				break;
			}
			// Toggles one floor between hidden and shown. State "1" sends type 11 to show it
			// again, any other state sends 10 to hide it, and EditBBSTask then flips the row's
			// state on success.
			case 1103:// 管理员调用显示/隐藏回复
			{
				is_edit_sub_bbs = 1;
				if(mAList.get(postion).getState().equals("1"))
				{
					// 如果当前主楼回复状态为隐藏
							edit_typeId  = "11";
							edit_questionId = mAList.get(postion).getReplyId();
							new EditBBSTask().execute();
						}
						else
				{
					// 如果当前主楼回复状态为显示
							edit_typeId  = "10";
							edit_questionId = mAList.get(postion).getReplyId();
							new EditBBSTask().execute();
						}
				
						break;
			}
			// Same toggle for one sub-reply, found by the subIndex. is_edit_sub_bbs = 2 makes
			// EditBBSTask update the sub-reply's SubState rather than the floor.
			case 1104:// 管理员调用显示/隐藏子楼回复
			{
			is_edit_sub_bbs =2;
				if(mAList.get(postion).SubReplyList.get(mEditSubIndex).getSubState().equals("1"))
				{
					// 如果当前子楼回复状态为隐藏
							edit_typeId  = "11";
							edit_questionId = mAList.get(postion).SubReplyList.get(mEditSubIndex).getSubId();
							new EditBBSTask().execute();
					}
				else
				{
					// 如果当前子楼回复状态为显示
							edit_typeId  = "10";
							edit_questionId = mAList.get(postion).SubReplyList.get(mEditSubIndex).getSubId();
							new EditBBSTask().execute();
					}
								
						break;
			}
			
			// Reply to a sub-reply, with the same layout steps as 1101. The 2 makes
			// SubmitReplyTask send the sub-reply id as ParentId and the floor id as FloorId.
			case 1105://管理员回复子楼回复
			{
				select_photo.setVisibility(View.GONE);
				mImageDetailList.clear();
				showSoftKeyBoard();
				showBottomReplyLay();
				is_edit_sub_bbs = 2;
				if(!mAList.get(postion).SubReplyList.get(mEditSubIndex).getSubNickName().equals(""))
					reply_edittext.setHint("回复 "+ mAList.get(postion).SubReplyList.get(mEditSubIndex).getSubNickName()+":");
				else {
					reply_edittext.setHint("回复 "+ mAList.get(postion).SubReplyList.get(mEditSubIndex).getSubUserName()+":");
				}
				reply_edittext.requestFocus();
				reply_edittext.hasFocus();
				mInputMethodManager.showSoftInput(reply_edittext, InputMethodManager.SHOW_FORCED);
				mInputMethodManager.isActive();
				break;
			}
			// For this flag the adapter passes a page number in postion, not a row. It becomes
			// both the current and the first page, and request 1004 loads that page as is.
			case 1106://顶部查看按钮点击
			{
				pageIndex = mEditFloor;//在指定的页面位置刷新帖子
				firstPageIndex = pageIndex;
				if (mEditTextDialog != null)
					mEditTextDialog.dismiss();
				requestData(1004);
				break;
			}
			// Opens the full thread of one floor, passing the post id and the row object to
			// BBSDetailMoreActivity.
			case 1107:
			{
				Intent more_intent = new Intent(context,BBSDetailMoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("QuestionId", mQuestionDetail.getQuestionId());
				bundle.putSerializable("mBBSReplyDetail", mAList.get(mEditFloor));
				more_intent.putExtras(bundle);
				startActivity(more_intent);
				break;
			}
			default:
				break;
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail_layout);
		mQuestionDetail = (BBSQuestionDetail) getIntent().getExtras().getSerializable("mQuestionDetail");  
		initLayout();
		initFacePage();
		initData();
		initShareData();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		qbadapter = new BBSDetailAdapter(context, mAList,listClick);
		answer_listview.setAdapter(qbadapter);
		refreshData();
	}
	
	/**
	 * Creates the WeChat API handle and registers the app with it, then builds the QQ share helper
	 * from the QQAuth token. The share buttons in clickEvent use both.
	 */
	private void initShareData()
	{
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
		mQQShare = new QQShare(BBSDetailActivity.this, mQQAuth.getQQToken());
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		activity_title = (TextView)findViewById(R.id.comm_top_bar_mid_text);
		activity_title.setText("");
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(clickEvent);
		footer_detail =(LinearLayout)findViewById(R.id.bottom_send_answer_layout);
		answer_listview = (CustomListView) findViewById(R.id.answer_listview);
		reply_edittext = (EditText)findViewById(R.id.huanyou_answer_edit_text);
		action_lay =(LinearLayout)findViewById(R.id.action_lay);
		post_collect_img = (ImageView)findViewById(R.id.post_collect_img);
		post_praise_img = (ImageView)findViewById(R.id.post_praise_img);
		activity_title_rigthbtn = (TextView)findViewById(R.id.comm_top_bar_right_btn);
		select_emoji = (ImageView)findViewById(R.id.select_emoji);
		main_head_progress =(ProgressBar)findViewById(R.id.main_head_progress);
		select_photo = (ImageView)findViewById(R.id.select_photo);
		mFaceRoot= (LinearLayout) findViewById(R.id.emojiLayout);
		mFaceViewPager = (ViewPager) findViewById(R.id.vp_contains);
		post_collect = (TextView)findViewById(R.id.post_collect);
		post_praise = (TextView)findViewById(R.id.post_praise);
		headView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.block_detail_question_list_head, null);
		detail_name = (TextView)headView.findViewById(R.id.detail_name);
		mTime = (TextView)headView.findViewById(R.id.detail_time);
		see_before_content = (TextView)headView.findViewById(R.id.see_before_content);
		content = (TextView)headView.findViewById(R.id.detail_content);
		detail_praise_name = (TextView)headView.findViewById(R.id.detail_praise_name);
		detail_praise_count = (TextView)headView.findViewById(R.id.detail_praise_count);
		detail_perm = (ImageView)headView.findViewById(R.id.detail_perm);
		ask_imageView = (ImageView)headView.findViewById(R.id.detail_head);
		topic_image = (LinearLayout)headView.findViewById(R.id.detail_photoLay);
		see_before_content.setText("查看之前的楼层");
		answer_listview.addHeaderView(headView);
		findViewById(R.id.huanyou_answer_send_btn).setOnClickListener(clickEvent);
		findViewById(R.id.post_collect_lay).setOnClickListener(clickEvent);
		findViewById(R.id.post_praise_lay).setOnClickListener(clickEvent);
		findViewById(R.id.post_reply_lay).setOnClickListener(clickEvent);
		select_photo.setOnClickListener(clickEvent);
		detail_name.setOnClickListener(clickEvent);
		select_emoji.setOnClickListener(clickEvent);
		see_before_content.setOnClickListener(clickEvent);
		// The activity's onTouch runs hideView for the reply box. The list's listener set here is
		// replaced by the one set below.
		reply_edittext.setOnTouchListener(this);
		answer_listview.setOnTouchListener(this);
		ask_imageView.setOnClickListener(clickEvent);
		activity_title_rigthbtn.setOnClickListener(clickEvent);
		findViewById(R.id.praiseLay).setOnClickListener(clickEvent);
		answer_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestData(1002);
			}
		});
		
		// Setting this listener replaces the activity-level one set above for the list. A down
		// touch hides the keyboard, then closes the face panel if open, or otherwise swaps the
		// reply bar back to the action bar. Returning false lets the list still scroll.
		answer_listview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_DOWN)
				{
					ConfigUtils.hideKeyboard(context);
					if (mFaceRoot.getVisibility() == View.VISIBLE)
					{
						mFaceRoot.setVisibility(View.GONE);
						select_emoji.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.apk_all_keyboard_selector));
					}
					else
					{
						if(footer_detail.getVisibility() == View.VISIBLE)
							showBottomActionLay();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Set<String> keySet = MyApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}
	/**
	 * 隐藏回复布局，显示操作布局
	 */
	private void showBottomActionLay()
	{
		footer_detail.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_to_down_hide);
		footer_detail.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.down_to_up_show);
		animation.setStartOffset(100);
		action_lay.startAnimation(animation);
		action_lay.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示回复布局
	 */
	private void showBottomReplyLay()
	{
		if(footer_detail.getVisibility() != View.VISIBLE)
		{
			action_lay.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
			action_lay.startAnimation(animation);
			animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
			animation.setStartOffset(100);
			footer_detail.startAnimation(animation);
			footer_detail.setVisibility(View.VISIBLE);
			footer_detail.postDelayed(new Runnable() {
				@Override
				public void run() {
					showSoftKeyBoard();
				}
			}, 300);
		}
	}
	/**
	 * 打开软键盘
	 */
	private void showSoftKeyBoard() {
		reply_edittext.requestFocus();
		InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)); 
		imm.showSoftInput(reply_edittext, 0);
	}

	/**
	 * 刷新头部条目
	 */
	private void refreshHeadViewData() {
		if(mQuestionDetail.getIsAdmin().equals("1"))
			{
				activity_title_rigthbtn.setText("管理");
				activity_title_rigthbtn.setVisibility(View.VISIBLE);
			}
			else if(mQuestionDetail.getIsAdmin().equals("0"))
			{
				activity_title_rigthbtn.setText("分享");
				activity_title_rigthbtn.setVisibility(View.VISIBLE);
			}
				if (!mQuestionDetail.getNickName().equals(""))
					detail_name.setText(mQuestionDetail.getNickName().toString());
				else
					detail_name.setText(mQuestionDetail.getUserName().toString());
				if (!mQuestionDetail.getAskTime().equals(""))
					mTime.setText(TimeUtil.getyyMMDDHHmm(mQuestionDetail.getAskTime().toString()));
				detail_perm.setImageResource(getPermitLevelImg(mQuestionDetail.getReplyUserLevel()));
				//添加点赞显示
				if (mQuestionDetail.getPraiseCount().equals("0") || mQuestionDetail.getPraiseName().equals(""))
					headView.findViewById(R.id.praiseLay).setVisibility(View.GONE);
				else
				{
					detail_praise_name.setText(mQuestionDetail.getPraiseName());
					detail_praise_count.setText("等"+mQuestionDetail.getPraiseCount()+"人觉得很赞");
					headView.findViewById(R.id.praiseLay).setVisibility(View.VISIBLE);
				}
				// XMPPHelper.textSize is a static field that the face conversion reads, so it is
				// set to the content's size before the text is converted.
				XMPPHelper.textSize = content.getTextSize();
				content.setText(XMPPHelper.convertNormalStringToSpannableString(context, mQuestionDetail.getContent().toString(),false));
				if(!mQuestionDetail.getImgUrl().equals(""))
					ImageUtils.setImageFast(mQuestionDetail.getImgUrl().toString(), ask_imageView, R.drawable.user_default);
				Drawable drawable = getResources().getDrawable(R.drawable.apk_tata_comment);
				drawable.setBounds(0, 0, 25, 25);
				// Header images are rebuilt from scratch on each refresh. Each view gets id i+1 so
				// its click handler can recover the gallery index as getId()-1.
				topic_image.removeAllViews();
			for(int i=0;i<mQuestionDetail.mList.size();i++)
			{
			final ImageView image = new ImageView(context);
			image.setLayoutParams(topic_image.getLayoutParams());
			image.setId(i+1);
			ImageLoader.getInstance().displayImage(mQuestionDetail.mList.get(i).getPhotoPath(),image,new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.banner)
			.showImageForEmptyUri(R.drawable.banner)
			.cacheInMemory()
			.cacheOnDisc()
			.build(),new SimpleImageLoadingListener(){
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in);
					image.setAnimation(anim);
					anim.start();
					// Shrinks the loaded bitmap to the width of the image row before showing it.
					Bitmap bmp = ImageUtils.compressImageByWidth(findViewById(R.id.linearTopicImage).getWidth(), context, loadedImage);
					image.setImageBitmap(bmp);
				}
			});
			topic_image.addView(image);
			image.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					 // The gallery takes the whole image list wrapped in a DeptReplyDetail, plus
					 // the index that was tapped.
					 DeptReplyDetail mDeptReplyDetail = new DeptReplyDetail();
					 mDeptReplyDetail.imgList.addAll( mQuestionDetail.mList);
						Intent intent2 = new Intent(context, BBsGalleryActivity.class);
						intent2.putExtra("index", v.getId()-1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("imageurls", mDeptReplyDetail);
						intent2.putExtras(bundle);
						startActivity(intent2);
				}
			});
			}
			// Favorite and praise state come as "0" or another value. Any value other than "0"
			// shows as selected.
			if(mQuestionDetail.getIsFavorite().equals("0"))
				post_collect_img.setSelected(false);
			else
				post_collect_img.setSelected(true);
			if(mQuestionDetail.getIsPraise().equals("0"))
				post_praise_img.setSelected(false);
			else
				post_praise_img.setSelected(true);
			post_collect.setText(mQuestionDetail.getFavoriteCount());
			post_praise.setText(mQuestionDetail.getPraiseCount());
			((TextView) findViewById(R.id.post_reply)).setText(mQuestionDetail.getCount());
		
	}

	/**
	 * 根据传入的等级字符串返回该等级的图片资源R.drawable.xxx
	 * 
	 * @param level
	 * @return
	 */
	private int getPermitLevelImg(String level) {
		int lv =0;  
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

		default:
			break;
		}
		return resId;
	}
	
	/**
	 * 跳转到登录
	 */
	private void gotoLogin() {
		Intent intent = new Intent(context,
				LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if(resultCode != RESULT_CANCELED)
		{
			switch (requestCode) {
			case 1111:
				mDialog.dismiss();
				new Thread() {
					public void run() {
						try {
						 // Turns the content URI from the gallery into a file path before building
						 // the ImageDetail.
						 String picturePath = StringUtil.getDatabasePhotoPath(context, data.getData());
						 mImageDetailList.add(ImageUtils.photoPathToImageDetail(context, picturePath));
							mHandler.sendEmptyMessage(1219);
						} catch (Exception e) {
							mHandler.sendEmptyMessage(1220);
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case 1112:
				mDialog.dismiss();
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					new Thread() {
					public void run() {
						try {
							// The camera wrote to mSelectPhotoUri, which the take_photo click set
							// before starting the capture, so its path names the saved file.
							mImageDetailList.add(ImageUtils.photoPathToImageDetail(context, mSelectPhotoUri.getPath().toString()));
							mHandler.sendEmptyMessage(1219);
						} catch (Exception e) {
							mHandler.sendEmptyMessage(1220);
							e.printStackTrace();
						}
					}
				}.start();
				} else {
					Toast.makeText(context,
							"未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}

				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes the keyboard for the focused window, hides the face panel and resets the emoji button
	 * and flag. getCurrentFocus must not be null when this runs.
	 */
	private void hideView() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(context.getCurrentFocus()
				.getApplicationWindowToken(), 0);
		mFaceRoot.setVisibility(View.GONE);
		select_emoji.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_emoji_selector));
		mIsFaceShow = false;
	}

	/**
	 * 初始化表情图片布局
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 2; i++)
			lv.add(getGridView(i));
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 表情页面
	 * 
	 * @param i
	 * @return
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Swallows move events so the grid does not scroll inside the pager.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Deleting a face removes the whole key. With "hi:smile:" and the cursor at 9, the
				// char before the cursor is ":", the previous ":" is at 2, and ":smile:" is
				// deleted if it is a key. Otherwise only one char is removed.
				if (arg2 == MyApplication.NUM) {// 如果点击了最后一个回退按钮,则删除光标前的内容
					int selection = reply_edittext.getSelectionStart();
					String text = reply_edittext.getText().toString();
					if (selection > 0) {
						String lastChar = text.substring(selection - 1, selection);
						if (":".equals(lastChar)) { // 判断是否表情文字
							String textBeforeColon = text.substring(0,
									selection - 1);
							int start = textBeforeColon.lastIndexOf(":");
							int end = selection;
							if (start < 0 || !mFaceMapKeys.contains(text.substring(start, end))) start = selection - 1;// 不是表情则只删一个字符
							reply_edittext.getText().delete(start, end);
						} else {
							reply_edittext.getText().delete(selection - 1,
									selection);
						}
					}

				} else { // 如果点击了表情

					// Global face index. On page 1, cell 5 maps to NUM + 5, which indexes both the
					// drawable array and mFaceMapKeys.
					int count = (mCurrentPage * MyApplication.NUM + arg2);
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							MyApplication.getInstance().getFaceMap().values()
									.toArray(new Integer[] {})[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales the face to 40 by 40 pixels. An 80 by 60 source gets scale
						// factors of 0.5 in width and about 0.667 in height.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行缩放
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);

						// The key text goes into the box with the image span over it, so the sent
						// text still holds the key.
						ImageSpan imageSpan = new ImageSpan(context, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf(':'), emojiStr.indexOf(':')
										+ emojiStr.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						reply_edittext.append(spannableString);
					} else {
						// Fallback when the drawable will not decode: the key is inserted as plain
						// text at the cursor, and the cursor is moved past it.
						String ori = reply_edittext.getText().toString();
						int index = reply_edittext.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						// 添加表情文字
						reply_edittext.setText(stringBuilder.toString());
						// 将输入光标移动到表情文字之后
						reply_edittext.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}

				}

			}
		});
		return gv;
	}

	
	/**
	 * Uploads photos one at a time, then sends the reply. Each successful UploadMyImage raises
	 * upLoadImageIndex and calls this again. With one photo, index 0 is uploaded, the index
	 * becomes 1, 1 > 1 fails, and SubmitReplyTask runs.
	 */
	private void submitQuestion() {
		if(mImageDetailList.size()>upLoadImageIndex)
			new UploadMyImage().execute();//图片上传服务器
		else
			new SubmitReplyTask().execute();//不需要上传图片 直接提交回复
	}

	/**
	 * 让gridview不能滑动
	 * 
	 * @return
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}

	/**
	 * Without a network it stops both list spinners and leaves the page fields alone. Otherwise it
	 * adjusts the page for the tag: 1002 takes page 2 to 3, 1001 resets to 1, 1004 keeps the value
	 * set by the caller, and 1005 takes firstPageIndex 4 to 3.
	 */
	private void requestData(int queryTag)
	{
		// 如果无网络连接，则请求失败
		if (!DeviceInfo.isNetworkConnected(context)) {
			ToastDialog.showToast(context, getString(R.string.network_error));
			answer_listview.onLoadMoreComplete();
			answer_listview.onRefreshComplete();
		} else {
			if (queryTag == 1002)
				pageIndex++;
			else if (queryTag == 1001)
			{
				pageIndex = 1;
				firstPageIndex = 1;
			}
			else if(queryTag == 1004)//在指定页码请求，页码已设置
			{
				
			}
			else if(queryTag == 1005)
			{
				firstPageIndex--;
			}
			// Stored before the task starts, because onPostExecute reads it to decide how to merge
			// the rows.
			Query_Tag = queryTag;
			new QueryBBSReplyListTask().execute();
		}
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.answer_listview:
			hideView();
			break;
		case R.id.huanyou_answer_edit_text:
			hideView();
			break;
		default:
			break;
		}
		return false;
	}
	
	private void refreshData() {
		requestData(1001);//初始化时从第一页开始请求
	}
	
	/**
	 * Shows the earlier-floors link while pages below firstPageIndex remain unloaded.
	 */
	private void checkIsShowBefore() {
		if(firstPageIndex >1)
			see_before_content.setVisibility(View.VISIBLE);
		else
			see_before_content.setVisibility(View.GONE);
	}
	
	OnClickListener clickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:
				// Lets the caller know whether anything here changed.
				setResult(returncode);//返回状态是否改变的结果码
				finish();
				break;
			case R.id.comm_top_bar_right_btn:
				// Admins get the management popup, whose item clicks come back into this listener.
				// Other users get the share dialog.
				if(mQuestionDetail.getIsAdmin().equals("1"))//此时管理功能为管理员操作
					{
					mHuanyou_pop=new Huanyou_Admin_pop(context, clickEvent,mQuestionDetail);
					mHuanyou_pop.showAsDropDown(activity_title_rigthbtn,0, 0);
					}
				else
					{
					mDialog = ConfigUtils.showShareDialog(context, clickEvent);
					mDialog.show();
					}
				break;
				case R.id.see_before_content:
				{
					requestData(1005);
					ToastDialog.showToast(context, "查看之前的楼层");
					break;
				}
				case R.id.select_emoji: {
					// Hides the keyboard, then pauses the UI thread for 80 ms before showing the
					// face panel. A second tap goes through hideView.
					if (!mIsFaceShow) {
						mInputMethodManager.hideSoftInputFromWindow(
								reply_edittext.getWindowToken(), 0);
						try {
							Thread.sleep(80);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mFaceRoot.setVisibility(View.VISIBLE);
						select_emoji
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.apk_all_keyboard_selector));
						mIsFaceShow = true;
					} else
						hideView();
					break;
				}
				case R.id.select_photo:
					hideView();
					// With a photo already attached, the dialog offers view or delete. Otherwise
					// it offers camera or gallery.
					if(mImageDetailList.size()==1)
						mDialog = ConfigUtils.showChooseEditDialog(context, clickEvent);
					else
						mDialog = ConfigUtils.createPhotoDialog(context, clickEvent);
					break;
				case R.id.reply_count:
				{
					select_photo.setVisibility(View.VISIBLE);
					is_edit_sub_bbs = 0;
					if(!mQuestionDetail.getNickName().equals(""))
					 reply_edittext.setHint("回复 "+mQuestionDetail.getNickName()+":");
					else{
					reply_edittext.setHint("回复 "+mQuestionDetail.getUserName()+":");
					}
					
					reply_edittext.requestFocus();
					reply_edittext.hasFocus();
					InputMethodManager inputManager =
							(InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(reply_edittext, InputMethodManager.SHOW_FORCED);
							inputManager.isActive();
					break;
				}
				// The favorite request sends the opposite of the current IsFavorite flag.
				case R.id.post_collect_lay:
					if (!DeviceInfo.isNetworkConnected(context)) {// 检查网络连接
						ToastDialog.showToast(context,getString(R.string.network_error));
					} else
						new ChangeStateTask().execute();
					break;
				case R.id.post_praise_lay:
				{
					is_edit_sub_bbs = 1;
					if (DeviceInfo.isNetworkConnected(context)) {// 检查网络连接
						new AddBBSReplyPraiseTask().execute();
					} else {
						ToastDialog.showToast(context,getString(R.string.network_error));
					}
					break;
				}
				case R.id.post_reply_lay:// 弹出回复布局
					// User info slot 0 holds the user id, and an empty id counts as not logged in.
					if (UserPreference.getUserInfo(0, context).equals("")) {// 检查是否登录
						ToastDialog.showToast(context, "未登录");
						gotoLogin();
					} else {
						select_photo.setVisibility(View.VISIBLE);
						is_edit_sub_bbs = 0;
						reply_edittext.setHint("回复  楼主 :");
						if (!UserPreference.getUserInfo(0, context)
								.equals("")) {
							reply_edittext.requestFocus();
							reply_edittext.hasFocus();
							InputMethodManager minputManager = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							minputManager.showSoftInput(reply_edittext,
									InputMethodManager.SHOW_FORCED);
							minputManager.isActive();
						}
						showBottomReplyLay();
						showSoftKeyBoard();
					}
					break;
			case R.id.huanyou_answer_send_btn:
				
				// Sends nothing when the box is empty or there is no network. The progress dialog
				// shown here is closed by the upload or submit task.
				if ( StringUtil.isEmpty(reply_edittext.getText().toString())) {
					Toast.makeText(context, "输入不能为空", Toast.LENGTH_LONG).show();
				}
				// 如果无网络连接，则请求失败
				else if (!DeviceInfo.isNetworkConnected(context)) {
					ToastDialog.showToast(context,getString(R.string.network_error));
				} else {
					showProgressDialog("正在提交...");
					submitQuestion();
				}
				break;
			// IsVisable "0" sends type 9 to show the post, and any other value sends 8 to hide it.
			// Types 4/5 and 0/1 below toggle good and top in the same way.
			case R.id.edit_show:
			{
				if(mQuestionDetail.getIsVisable().equals("0"))//隐藏状态变显示
					{
					edit_typeId = "9";
					edit_questionId = mQuestionDetail.getQuestionId();
					new EditBBSTask().execute();
					}
				else
					{
					edit_typeId = "8";
					edit_questionId = mQuestionDetail.getQuestionId();
					new EditBBSTask().execute();
					}
				break;
			}
			case R.id.edit_jinghua:
				if(mQuestionDetail.getIsGood().equals("0"))//普通帖子变精华
				{
					edit_typeId = "4";
					edit_questionId = mQuestionDetail.getQuestionId();
					new EditBBSTask().execute();
				}
				else
				{
					edit_typeId = "5";
					edit_questionId = mQuestionDetail.getQuestionId();
					new EditBBSTask().execute();
				}
				break;
			case R.id.edit_top:
				if(mQuestionDetail.getIsTop().equals("0"))//普通帖子变置顶
				{
					edit_typeId = "0";
					edit_questionId = mQuestionDetail.getQuestionId();
					new EditBBSTask().execute();
				}
				else
				{
					edit_typeId = "1";
					edit_questionId = mQuestionDetail.getQuestionId();
					new EditBBSTask().execute();
				}
				break;
			case R.id.edit_share:
				// Closes the admin popup before opening the share dialog, so this item is only
				// reached from mHuanyou_pop.
				mHuanyou_pop.dismiss();
				mDialog = ConfigUtils.showShareDialog(context, clickEvent);
				mDialog.show();
				break;
			case R.id.detail_head:
			{
				// The user page is opened with the post author's id and type, which the list
				// request copied from page one.
				HuanYouDetail mHuanYouDetail = new HuanYouDetail();
				mHuanYouDetail.setUserId(mQuestionDetail.getReplyUserId());
				mHuanYouDetail.setUserType(mQuestionDetail.getReplyUserType());
				Bundle bundle = new Bundle();
				bundle.putSerializable("mHuanYouDetail",mHuanYouDetail);
				mHuanYouDetail.getUserType();
				Intent go_to_userinfo = new Intent(context, HuanYouInfoActivity.class);
				go_to_userinfo.putExtras(bundle);
				startActivity(go_to_userinfo);
				break;
			}
			case R.id.praiseLay:
				Intent praise_Intent = new Intent(context,BBSFansAndAttendListActivity.class);
				praise_Intent.putExtra("QuestionId", mQuestionDetail.getQuestionId());
				praise_Intent.putExtra("isQueryFans", "2");
				startActivity(praise_Intent);
				break;
			case R.id.btn_camera://本地浏览查看图片 所有本地图片
			{
				// Copies the attached photo paths into the shared Bimp.tempSelectBitmap list
				// before opening the local gallery.
				Intent intent = new Intent(context, BendiGalleryActivity.class);
				for(int i=0;i<mImageDetailList.size();i++){
					ImageItem mImageItem = new  ImageItem();
					mImageItem.setImagePath(mImageDetailList.get(i).getPhotoDir().toString());
							Bimp.tempSelectBitmap.add(mImageItem);
				}
				intent.putExtra("position", "1");
				startActivity(intent);
				mDialog.dismiss();
				mDialog=null;
				break;
			}
			case R.id.btn_album://删除当前图片
			{
				// Removes the only attached photo and restores the camera icon.
				mImageDetailList.remove(0);
				select_photo.setImageDrawable(getResources().getDrawable(R.drawable.btn_camera_selector));
				select_photo.setScaleType(ScaleType.FIT_XY);
				mDialog.dismiss();
				mDialog=null;
				break;
			}
			case R.id.take_photo:// 照相机 选择照片
			{
				mDialog.dismiss();
				// A temp file URI is created before the capture, and onActivityResult reads that
				// same URI for request 1112.
				mSelectPhotoUri = FileUtil.getCameraTempFile(context);
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mSelectPhotoUri);
				startActivityForResult(intentFromCapture, 1112);
				break;
			}
			case R.id.select_from_local:// 从手机相册选照片
			{
				mDialog.dismiss();
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						1111);
				break;
			}
			case R.id.cancel:// 取消选择照片
			{
				mDialog.dismiss();
				break;
			}
			case R.id.wechat_share:
			{
				
				ShareUtils.shareToWX(context, api,ShareUtils.getBBSShareContent(mQuestionDetail));
				mDialog.dismiss();
				break;
			}
			case R.id.wxcircle_share:
			{
				ShareUtils.shareToFriendsCircle(context, api,ShareUtils.getBBSShareContent(mQuestionDetail));
				mDialog.dismiss();
				break;
			}
			case R.id.sina_share:
			{
				ShareUtils.shareToSinaWeibo(context,ShareUtils.getBBSShareContent(mQuestionDetail));
				mDialog.dismiss();
				break;
			}
			case R.id.qq_share:
			{
				ShareUtils.shareToQQ(context, mQQShare,ShareUtils.getBBSShareContent(mQuestionDetail),ShareUtils.getBBSShareUrl(mQuestionDetail.getQuestionId()));
				mDialog.dismiss();
				break;
			}
			case R.id.dialog_cancel:
			{
				mDialog.dismiss();
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Patches the list after a reply succeeds instead of reloading it. replyId comes from the
	 * server, and the text is still read from reply_edittext, so this must run before the box is
	 * cleared.
	 */
	private void addReplyData(String replyId,int selectFloor,int subSelectFloor) {
		//界面刷新
		if(is_edit_sub_bbs==0)//用户操作主楼从填加一行数据 状态默认为正常
		{
			// The new floor is added only once the last page is loaded. Otherwise a later page
			// load would bring it in. With 9 rows loaded, the new floor gets the number "10".
			if(answer_listview.isLoadEnd()){
			BBSReplyDetail mAnswerDetail = new BBSReplyDetail();
			mAnswerDetail.setAddTime(String.valueOf(System.currentTimeMillis()));
			mAnswerDetail.setIsPraise("0");
			mAnswerDetail.setContent(reply_edittext.getText().toString());
			mAnswerDetail.setPraiseNum("0");
			// User info slot 1 is the nickname and slot 0 the id, which stands in for the name
			// when no nickname is set.
			if(!UserPreference.getUserInfo(1, context).equals(""))
			mAnswerDetail.setReplyUserName(UserPreference.getUserInfo(1, context));//非昵称或者真名
			else 
			mAnswerDetail.setReplyUserName(UserPreference.getUserInfo(0, context));
			mAnswerDetail.setReplyId(replyId);
			mAnswerDetail.setReplyUserId(UserPreference.getUserInfo(0, context));
			mAnswerDetail.setQuestionId(mQuestionDetail.getQuestionId());
			if(!UserPreference.getUserInfo(1, context).equals(""))
			mAnswerDetail.setReplyImgUrl(UserPreference.getUserInfo(2, context));
			if(!UserPreference.getUserInfo(1, context).equals(""))
			mAnswerDetail.setNickName(UserPreference.getUserInfo(1, context));
			mAnswerDetail.setFloor(String.valueOf(mAList.size()+1));
			mAnswerDetail.ImgList.addAll(mImageDetailList);
			mAnswerDetail.setState("0");
			mAList.add(mAnswerDetail);
			}
		}
		else if(is_edit_sub_bbs==1)//用户输入子楼回复转变楼层为子楼层 默认状态为正常
		{
			   QuestionReplyDetail qrd = new QuestionReplyDetail();
		     	qrd.setSubId(replyId);
		     	// The parent name is the floor author's nickname, or the user name when the
		     	// nickname is empty. The new sub-reply is appended to the floor at mEditFloor.
		     	qrd.setParentName(mAList.get(selectFloor).getNickName().equals("")? mAList.get(selectFloor).getReplyUserName():mAList.get(selectFloor).getNickName());
		     	qrd.setParentUserId(mAList.get(selectFloor).getReplyUserId());
		     	qrd.setSubNickName(UserPreference.getUserInfo(1, context).equals("")?UserPreference.getUserInfo(4, context):UserPreference.getUserInfo(1, context));
		     	qrd.setSubUserId(UserPreference.getUserInfo(0, context));
		     	qrd.setSubContent(reply_edittext.getText().toString());
		     	qrd.setSubAddTime(String.valueOf(System.currentTimeMillis()));
		     	qrd.setSubState("0");
			mAList.get(mEditFloor).SubReplyList.add(qrd);
		}
		else
		{
			QuestionReplyDetail qrd = new QuestionReplyDetail();
	     	qrd.setSubId(replyId);
	     	// The parent here is the sub-reply that was replied to, found by subSelectFloor inside
	     	// that floor's list.
	     	qrd.setParentName(mAList.get(selectFloor).SubReplyList.get(subSelectFloor).getSubNickName().equals("") ? mAList.get(selectFloor).SubReplyList.get(subSelectFloor).getSubUserName():mAList.get(selectFloor).SubReplyList.get(subSelectFloor).getSubNickName());
	     	qrd.setParentUserId(mAList.get(selectFloor).SubReplyList.get(subSelectFloor).getSubUserId());
	     	qrd.setSubNickName(UserPreference.getUserInfo(1, context).equals("") ? UserPreference.getUserInfo(4, context):UserPreference.getUserInfo(1, context));
	     	qrd.setSubUserId(UserPreference.getUserInfo(0, context));
	     	qrd.setSubContent(reply_edittext.getText().toString());
	     	qrd.setSubAddTime(String.valueOf(System.currentTimeMillis()));
	     	qrd.setSubState("0");
		mAList.get(mEditFloor).SubReplyList.add(qrd);
		}
		qbadapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the bar's back button and returns returncode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(returncode);//返回状态是否改变的结果码
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads one page of replies and the post's current flags. A guest user is sent as id "0".
	 * maxPageIndex is reset before each request and set again from the response's Floor value.
	 */
	private class QueryBBSReplyListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (UserPreference.getUserInfo(0, context).equals("")) {
				userId ="0";
			} else {
				userId = UserPreference.getUserInfo(0, context);
			}
			main_head_progress.setVisibility(View.VISIBLE);
			maxPageIndex = 0;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
                jsonObject2.put("QuestionId",mQuestionDetail.getQuestionId()+"");
                jsonObject2.put("UserId",userId);
			    // A 1005 request sends firstPageIndex, and every other request sends pageIndex.
			    jsonObject2.put("PageIndex",(Query_Tag == 1005 )? firstPageIndex+"": pageIndex+"");// 页码
			    jsonObject2.put("UserType", "1");
			    jsonObject2.put("IsRead", "1");
			    jsonObject2.put("PageSize", "10");//每页的条目数
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new  DataForApi(context,"QueryBBSReplyList2",jsonObject2).getNameValuePairWithoutSign());
			return strResult.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			main_head_progress.setVisibility(View.GONE);
			
			answer_listview.onRefreshComplete();// 在刷新完成或者错误时调用
			answer_listview.onLoadMoreComplete();// 在加载完成或者错误时调用
			// ConfigUtils.isClearData decides from the tag whether the old rows are dropped before
			// the new ones are merged.
			if (ConfigUtils.isClearData(Query_Tag)) {
				mAList.clear();
				qbadapter.notifyDataSetChanged();
			}
			try {
				JSONObject jo3 = new JSONObject(result);
				String resultCode = jo3.getString("Code");
				if (resultCode.equals("0")) {
					JSONObject data = jo3.getJSONObject("Data");//带有分页索引
					JSONArray mArray = data.getJSONArray("List");
					maxPageIndex = ConfigUtils.getMaxPageIndex(data.getString("Floor"));
					mQuestionDetail.setIsFavorite(data.getString("IsFavorite"));
					mQuestionDetail.setIsAdmin(data.getString("IsAdmin"));
					
					mQuestionDetail.setIsGood(data.getString("IsGood"));
					mQuestionDetail.setIsTop(data.getString("IsTop"));
					
					mQuestionDetail.setIsHot(data.getString("IsHot"));
					mQuestionDetail.setPraiseCount(data.getString("PraiseCount"));
					mQuestionDetail.setPraiseName(data.getString("PraiseName"));
					mQuestionDetail.setFavoriteCount(data.getString("FavoriteCount"));
					mQuestionDetail.setCount(data.getString("Count"));
					mQuestionDetail.setIsRecommend(data.getString("IsRecommend"));
					mQuestionDetail.setIsPraise(data.getString("IsPraise"));
					mQuestionDetail.setForumName(data.getString("ForumName"));
					activity_title.setText("版块-"+mQuestionDetail.getForumName());
					// On page one, element 0 is the post itself. It fills the header and is
					// skipped when the rows are built below.
					if(((Query_Tag == 1005)?firstPageIndex:pageIndex) == 1)//第一页的0的位置是问题的嘛 回复取从第一个开始算起
					{
						/**
						 * 此处处理头部条数显示
						 * 
						 */
						JSONObject mJo = mArray.getJSONObject(0);
						mQuestionDetail.setNickName(mJo.getString("NickName"));
						mQuestionDetail.setUserName(mJo.getString("ReplyUserName"));
						mQuestionDetail.setAskTime(mJo.getString("AddTime"));
						mQuestionDetail.setContent(mJo.getString("Content"));
						mQuestionDetail.setImgUrl(mJo.getString("ReplyImgUrl"));
						mQuestionDetail.setReplyUserType(mJo.getString("ReplyUserType"));
						mQuestionDetail.setReplyUserId(mJo.getString("ReplyUserId"));
						mQuestionDetail.setReplyUserLevel(mJo.getString("ReplyUserLevel"));
						mQuestionDetail.mList.clear();
						mQuestionDetail.mList.addAll(JsonUtil.Json2List(mJo.getJSONArray("ImgList").toString(), ImageDetail.class));
						refreshHeadViewData();
					}
					// Rows are built unless this is page one with only the post. For example, page
					// one with 11 elements yields 10 rows, and page one with 1 element goes to
					// message 1105.
					if (mArray.length() > 1 || ((Query_Tag == 1005)?firstPageIndex:pageIndex) != 1 ) {
						List<BBSReplyDetail> mAnswerDetailList = new ArrayList<BBSReplyDetail>();
						for (int i = 0; i < mArray.length(); i++) {
							if(i==0 && ((Query_Tag == 1005)?firstPageIndex:pageIndex) == 1)
								continue;
							JSONObject mJo = mArray.getJSONObject(i);
							BBSReplyDetail mAnswerDetail = JsonUtil.Json2T(mJo.toString(),BBSReplyDetail.class);
							mAnswerDetailList.add(mAnswerDetail);
						}
						// Whether loading ends is judged from pageIndex and the total reply count,
						// even for a 1005 request.
						if (ConfigUtils.isLoadEnd(pageIndex,data.getString("Count")))
							answer_listview.setIsLoadEnd(true);
						else
							answer_listview.setIsLoadEnd(false);
						mHandler.sendEmptyMessage(1103);
						// Earlier pages are inserted at the top, and every other tag appends at
						// the end.
						if(1005 ==Query_Tag)
						mAList.addAll(0, mAnswerDetailList);
						else mAList.addAll(mAnswerDetailList);
						qbadapter.notifyDataSetChanged();
						// A jump to a given page scrolls back to the top of the list.
						if (Query_Tag == 1004) {
							answer_listview.setSelection(0);
						}
					}
					else {
						mHandler.sendEmptyMessage(1105);
					}

				} else if (StringUtil.isNoData(resultCode)) {
					answer_listview.setIsLoadEnd(true);
				} 
				else {
					ToastDialog.showToast(context, jo3.getString("Msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提交回复任务
	 * 
	 * 
	 */
	private class SubmitReplyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("QuestionId", mQuestionDetail.getQuestionId()+"");
				jsonObject2.put("Content", StringUtil.getStringURLEncoder(reply_edittext.getText().toString()));//内容进行URL编码
				jsonObject2.put("ReplyUserId",UserPreference.getUserInfo(0, context));
				jsonObject2.put("ReplyUserType", "1");
				if(is_edit_sub_bbs==0)//回复的是主楼
				{
					jsonObject2.put("ParentId","0");
					jsonObject2.put("FloorId","0");
				}
				else if(is_edit_sub_bbs==1)
				{
					jsonObject2.put("ParentId",mAList.get(mEditFloor).getReplyId());
					jsonObject2.put("FloorId",mAList.get(mEditFloor).getReplyId());
				}
				else//回复的是回复 那么在楼中楼的基础上 加一个索引位置
				{
					jsonObject2.put("ParentId",mAList.get(mEditFloor).SubReplyList.get(mEditSubIndex).getSubId());
					jsonObject2.put("FloorId",mAList.get(mEditFloor).getReplyId());
				}
				// Images are sent only for replies of type 0 or 1, and their URLs come from the
				// upload step.
				if(mImageDetailList.size()>0&&is_edit_sub_bbs!=2)
				{
				jsonObject2.put("ImgMinUrl", StringUtil.getImagesMisString(mImageDetailList));
				jsonObject2.put("ImgUrl", StringUtil.getImagesString(mImageDetailList));
				jsonObject2.put("ImgNum", mImageDetailList.size()+"");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new  DataForApi(context,"AddBBSReply",jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			try {
				JSONObject jo3 = new JSONObject(result);
				Log.i("result", result);
				if (jo3.getString("Code").equals("0")) {
					JSONObject mJo = jo3.getJSONObject("Data");
					returncode = RESULT_OK;
					MyApplication.getInstance().setNeedRefresh(true);
					Toast.makeText(context, "回复成功", Toast.LENGTH_LONG).show();
					// Patches the list first, because addReplyData reads the box text and the
					// attached photos. Only after that is the state cleared for the next reply.
					addReplyData(mJo.getString("ReplyId"),mEditFloor,mEditSubIndex);	
					if(mImageDetailList.size()>0)
						mImageDetailList.clear();
					reply_edittext.setText("");
					upLoadImageIndex = 0;
					is_edit_sub_bbs = 0;
					reply_edittext.setHint("回复评论");
					select_photo.setImageDrawable(getResources().getDrawable(R.drawable.btn_camera_selector));
					select_photo.setScaleType(ScaleType.FIT_XY);
					hideView();
				}
				else
					ToastDialog.showToast(context, jo3.getString("Msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				ConfigUtils.hideKeyboard(context);
			}
		}
	}
	
	/**
	 * 图片上传
	 * 
	 * 
	 */
	private class UploadMyImage extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("FileBytes",ImageUtils.getByteByFileCompress(context, mImageDetailList.get(upLoadImageIndex).getPhotoDir()));
				jsonObject2.put("Type","6");
				jsonObject2.put("FileName",System.currentTimeMillis()+".jpg");
				jsonObject2.put("UserId",UserPreference.getUserInfo(0, context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new  DataForApi(context,"UploadFile",jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jo3 = new JSONObject(result);
				String resultCode = jo3.getString("Code");
				// Data is read before the code is checked, so a reply without Data falls into the
				// catch and is reported as a network error.
				JSONObject mData = jo3.getJSONObject("Data");
				if (resultCode.equals("0")) {
					// Stores the full and small URLs on the same ImageDetail that SubmitReplyTask
					// later turns into ImgUrl and ImgMinUrl.
					mImageDetailList.get(upLoadImageIndex).setPhotoPath(mData.getString("ImgUrl"));
					mImageDetailList.get(upLoadImageIndex).setPhotoPathMin(mData.getString("ImgUrlMin"));
					upLoadImageIndex++;
					submitQuestion();
				}
				else {
					dismissProgressDialog();
					ToastDialog.showToast(context, jo3.getString("Msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissProgressDialog();
				ToastDialog.showToast(context, getString(R.string.network_error));
			}
		}
	}
	
	
	/**
	 * Sends one admin action, whose Type and Id come from the static edit fields. On success it
	 * updates the post or the row named by the floor fields, and a popup type also closes
	 * mHuanyou_pop.
	 */
	private class EditBBSTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog( "正在更新...");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("UserId",UserPreference.getUserInfo(0, context)+"");
				jsonObject2.put("UserType", "1");
				jsonObject2.put("Type", edit_typeId);
				jsonObject2.put("Id", edit_questionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new  DataForApi(context,"AdminBBS",jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			edit_is_change = true;
				try {
					JSONObject jo3 = new JSONObject(result);
					String resultCode = jo3.getString("Code");
					if (resultCode.equals("0")) {
						returncode = RESULT_OK;
						MyApplication.getInstance().setNeedRefresh(true);
						// edit_typeId holds digits only, so Integer.valueOf does not throw here.
						switch (Integer.valueOf(edit_typeId)) {
						case 0://成功置顶
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsTop("1");
							ToastDialog.showToast(context, "帖子置顶操作成功");
							break;
						case 1://成功取消置顶
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsTop("0");
							ToastDialog.showToast(context, "取消置顶操作成功");
							break;
						case 2://设置热帖
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsHot("1");
							ToastDialog.showToast(context, "设置热帖操作成功");
							break;
						case 3://取消热帖
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsTop("0");
							ToastDialog.showToast(context, "取消热帖操作成功");
							break;
						case 4:
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsGood("1");
							ToastDialog.showToast(context, "帖子加精操作成功");
							break;
						case 5://取消精华帖
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsGood("0");
							ToastDialog.showToast(context, "取消精华操作成功");
							break;
						case 8:
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsVisable("0");
							ToastDialog.showToast(context, "隐藏帖子操作成功");
							break;
						case 9:
							mHuanyou_pop.dismiss();
							mQuestionDetail.setIsVisable("1");
							ToastDialog.showToast(context, "显示帖子操作成功");
							break;
						case 10://管理员屏蔽回复操作
							// For type 10, a sub-reply target hides the sub-reply and a floor
							// target hides the floor. Type 0, the post's own target, changes no
							// row.
							if(is_edit_sub_bbs==2)
								mAList.get(mEditFloor).SubReplyList.get(mEditSubIndex).setSubState("1");
							else if(is_edit_sub_bbs==1)
								mAList.get(mEditFloor).setState("1");
							qbadapter.notifyDataSetChanged();
							ToastDialog.showToast(context, "屏蔽回复操作成功");
							break;
						case 11://管理员显示回复操作
							if(is_edit_sub_bbs==2)
								mAList.get(mEditFloor).SubReplyList.get(mEditSubIndex).setSubState("0");
							if(is_edit_sub_bbs==1)
								mAList.get(mEditFloor).setState("0");
							qbadapter.notifyDataSetChanged();
							ToastDialog.showToast(context, "显示回复操作成功");
							break;
						default:
							break;
						}
					}  else if (resultCode.equals("300") || resultCode.equals("-2")) {
						
					} else
						ToastDialog.showToast(context, jo3.getString("Msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 收藏/取消收藏帖子
	 * 
	 * 
	 */
	private class ChangeStateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog( "正在更新...");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("UserId",UserPreference.getUserInfo(0, context)+"");
				jsonObject2.put("QuestionId",mQuestionDetail.getQuestionId()+"");
				jsonObject2.put("UserType", "1");
				if(mQuestionDetail.getIsFavorite().equals("0"))
					jsonObject2.put("IsFavorite", "1");
				else
				jsonObject2.put("IsFavorite", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new  DataForApi(context,"EditBBSFavorite",jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
				try {
					JSONObject jo3 = new JSONObject(result);
					if (jo3.getString("Code").equals("0")) {
						if(mQuestionDetail.getIsFavorite().equals("0"))
						{
							mQuestionDetail.setIsFavorite("1");
							Toast.makeText(context, "收藏成功", Toast.LENGTH_LONG) .show();
							// The count must be a decimal string, because Integer.valueOf throws
							// on anything else.
							mQuestionDetail.setFavoriteCount(String.valueOf(Integer.valueOf(mQuestionDetail.getFavoriteCount()) + 1));
						}
						else
						{
							mQuestionDetail.setIsFavorite("0");
							Toast.makeText(context, "取消收藏成功", Toast.LENGTH_LONG) .show();
							mQuestionDetail.setFavoriteCount(String.valueOf(Integer.valueOf(mQuestionDetail.getFavoriteCount()) - 1));
						}
						if(mQuestionDetail.getIsFavorite().equals("0"))
							post_collect_img.setSelected(false);
						else
							post_collect_img.setSelected(true);
						post_collect.setText(mQuestionDetail.getFavoriteCount());
						returncode = RESULT_OK;
						MyApplication.getInstance().setNeedRefresh(true);
					}
					else
						ToastDialog.showToast(context, jo3.getString("Msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 帖子点赞
	 * 
	 * 
	 */
	private class AddBBSReplyPraiseTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			main_head_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("QuestionId",mQuestionDetail.getQuestionId()+"");
				jsonObject2.put("UserId",UserPreference.getUserInfo(0, context));
				jsonObject2.put("UserType", "1");
				if(mQuestionDetail.getIsPraise().equals("0"))
					jsonObject2.put("ActionType", "1");
				else
					jsonObject2.put("ActionType", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context, "BBSPostPraise", jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}

		protected void onPostExecute(String result) {
			main_head_progress.setVisibility(View.GONE);
			try {
				JSONObject jo3 = new JSONObject(result);
				if (jo3.getString("Code").equals("0")) {
					if(mQuestionDetail.getIsPraise().equals("0"))
					 {
						mQuestionDetail.setIsPraise("1");
						Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
						// On success the count moves by one in the same direction as the flag, so
						// "0" becomes "1" when adding.
						mQuestionDetail.setPraiseCount(String.valueOf(1+Integer.valueOf(mQuestionDetail.getPraiseCount())));
					}
					else
					{
						mQuestionDetail.setIsPraise("0");
						Toast.makeText(context, "取消点赞成功", Toast.LENGTH_SHORT).show();
						mQuestionDetail.setPraiseCount(String.valueOf(Integer.valueOf(mQuestionDetail.getPraiseCount())-1));
					}
					if(mQuestionDetail.getIsPraise().equals("0"))
						post_praise_img.setSelected(false);
					else
						post_praise_img.setSelected(true);
					post_praise.setText(mQuestionDetail.getPraiseCount());
					returncode = RESULT_OK;
					MyApplication.getInstance().setNeedRefresh(true);
				}
				else
					ToastDialog.showToast(context, jo3.getString("Msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
