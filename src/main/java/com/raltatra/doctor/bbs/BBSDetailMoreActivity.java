/*
 * Shows one forum floor, the reply passed in the intent, with its sub-replies, and lets the user
 * post a new sub-reply under it. onCreate reads QuestionId and the floor's BBSReplyDetail, builds
 * the views, two emoji pages and the face-key list, then loads page 1. QueryBBSReplyListTask
 * appends parsed QuestionReplyDetail rows to mAList, which MoreAdapter draws below the floor
 * header in row 0. Tapping the header's reply button or a sub-reply row sets is_edit_sub_bbs and
 * mEditSubIndex, and SubmitReplyTask reads both to choose the ParentId. On success, addReplyData
 * appends a local row built from the edit text, so the list updates without a reload.
 */
package com.raltatra.doctor.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.raltatra.doctor.a.model.bean.QuestionReplyDetail;
import com.raltatra.doctor.bbs.bean.BBSReplyDetail;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.huanyou.chat.CirclePageIndicator;
import com.raltatra.doctor.huanyou.chat.FaceAdapter;
import com.raltatra.doctor.huanyou.chat.FacePageAdeapter;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.TimeUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多回复页面（提问，回答）
 * 
 */
public class BBSDetailMoreActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Backing list shared by MoreAdapter, the query task, the submit task and addReplyData;
	 * adapter row N+1 shows entry N.
	 */
	private List<QuestionReplyDetail> mAList = new ArrayList<QuestionReplyDetail>();
	private MoreAdapter qbadapter;
	private BBSReplyDetail mBBSReplyDetail;
	private ImageView select_emoji;
	private CustomListView answer_listview;
	private RelativeLayout back_lay;
	private String userId;
	/**
	 * 1001 means a fresh load from page 1, 1002 means load the next page; onPostExecute passes it
	 * to ConfigUtils.isClearData to decide whether to empty mAList first.
	 */
	private int Query_Tag = 1001;
	private int mEditFloor = 0;
	/**
	 * Index into mAList of the sub-reply being answered; set by a row click and read by
	 * SubmitReplyTask and addReplyData when is_edit_sub_bbs is not 1.
	 */
	private int mEditSubIndex = 0;
	private String QuestionId;
	private EditText reply_edittext;
	/**
	 * One-based page number sent as PageIndex; requestData resets it to 1 or increments it before
	 * each query.
	 */
	private int pageIndex = 1;
	/**
	 * Reset to 0 before each query and filled from the server's Count, so it only holds a real
	 * value after a successful response.
	 */
	private int maxPageIndex = 0;
	private boolean edit_is_change = false;
	/**
	 * Reply target mode: 1 answers the floor owner, 2 (set by a row click) or 0 (set by
	 * reply_count) answers the mAList entry at mEditSubIndex.
	 */
	private int is_edit_sub_bbs = 0;// 是否是编辑楼主回复
	private InputMethodManager mInputMethodManager;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	/**
	 * True while the emoji panel is open; the emoji button toggles on it and hideView clears it.
	 */
	private boolean mIsFaceShow = false;
	/**
	 * Page shown in the emoji ViewPager, kept current by the indicator's listener so a grid click
	 * can turn its position into an index over the whole face map.
	 */
	private int mCurrentPage = 0;
	/**
	 * Keys of the application face map in the map's iteration order; the emoji insert and delete
	 * logic index and search this list.
	 */
	private List<String> mFaceMapKeys;
	/**
	 * Scratch fields that initOther overwrites for every row it draws; they hold only the last row
	 * rendered.
	 */
	private TextView commentItem;
	private SpannableString ss;
	private StringBuffer sbBuffer;
	private QuestionReplyDetail postReply;
	private LinearLayout footer_detail;

	/**
	 * One listener serves every clickable id in the screen and the header row, branching on the
	 * view id.
	 */
	View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:
				finish();
				break;
			case R.id.select_emoji:
				// Opening the panel first hides the soft keyboard and pauses briefly before
				// showing the panel, and swaps the button to a keyboard icon; a second tap goes
				// through hideView, which restores the emoji icon.
				if (!mIsFaceShow) {
					mInputMethodManager.hideSoftInputFromWindow(reply_edittext.getWindowToken(), 0);
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					select_emoji.setBackgroundDrawable(getResources().getDrawable(R.drawable.apk_all_keyboard_selector));
					mFaceRoot.setVisibility(View.VISIBLE);
					mIsFaceShow = true;
				} else {
					hideView();
				}
				break;
			// Opens HuanYouInfoActivity with a HuanYouDetail that carries only the floor owner's
			// user type.
			case R.id.ask_imageView:
				HuanYouDetail mHuanYouDetail = new HuanYouDetail();
				mHuanYouDetail.setUserType(mBBSReplyDetail.getReplyUserType());
				Bundle bundle = new Bundle();
				bundle.putSerializable("mHuanYouDetail", mHuanYouDetail);
				Intent go_to_userinfo = new Intent(context, HuanYouInfoActivity.class);
				go_to_userinfo.putExtras(bundle);
				startActivity(go_to_userinfo);
				break;
			// Sets mode 0, so a later submit takes the else branch and replies to the mAList entry
			// at mEditSubIndex; that entry must exist when the user sends.
			case R.id.reply_count: {
				is_edit_sub_bbs = 0;
				reply_edittext.requestFocus();
				reply_edittext.hasFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(reply_edittext, InputMethodManager.SHOW_FORCED);
				inputManager.isActive();
			}
				break;

			case R.id.post_reply_lay: {
				// An empty user-info value at index 0 is treated as logged out, the same test the
				// query task uses to send UserId "0".
				if (UserPreference.getUserInfo(0, context).equals("")) {
					ToastDialog.showToast(context, "未登录");
					gotoLogin();
				} else {
					showSoftKeyBoard();
					showBottomReplyLay();
				}
			}
				break;
			case R.id.huanyou_answer_send_btn:
				// Both checks run before the progress dialog appears, so an empty entry or no
				// network never starts SubmitReplyTask.
				if (StringUtil.isEmpty(reply_edittext.getText().toString())) {
					Toast.makeText(context, "输入不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if (!DeviceInfo.isNetworkConnected(context)) {
					ToastDialog.showToast(context, getString(R.string.network_error));
					return;
				}
				showProgressDialog("正在提交...");
				new SubmitReplyTask().execute();
				break;
			case R.id.back_lay:
				finish();
				break;
			case R.id.more_reply: {
				// 显示键盘
				showBottomReplyLay();
				showSoftKeyBoard();
				// Mode 1 makes SubmitReplyTask use the floor's ReplyId as ParentId. The hint falls
				// back from nickname to user name to user id, so it always names someone.
				is_edit_sub_bbs = 1;
				if (!mBBSReplyDetail.getNickName().equals("")) {
					reply_edittext.setHint("回复 " + mBBSReplyDetail.getNickName() + ":");
				} else if (!mBBSReplyDetail.getReplyUserName().equals("")) {
					reply_edittext.setHint("回复 " + mBBSReplyDetail.getReplyUserName() + ":");
				} else {
					reply_edittext.setHint("回复 " + mBBSReplyDetail.getReplyUserId() + ":");
				}
				reply_edittext.requestFocus();
				reply_edittext.hasFocus();
				mInputMethodManager.showSoftInput(reply_edittext, InputMethodManager.SHOW_FORCED);
				mInputMethodManager.isActive();
			}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail_more_layout);
		// Both extras are read without null checks, so the caller must supply QuestionId and a
		// serialized BBSReplyDetail.
		QuestionId = getIntent().getExtras().getString("QuestionId");
		mBBSReplyDetail = (BBSReplyDetail) getIntent().getExtras().getSerializable("mBBSReplyDetail");
		initLayout();
		initFacePage();
		initData();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The adapter holds the same list instance the tasks fill, so notifyDataSetChanged after
		// any change to mAList refreshes the rows.
		qbadapter = new MoreAdapter(context, mAList);
		answer_listview.setAdapter(qbadapter);
		// 1001 resets pageIndex to 1 and marks the result as a fresh load.
		requestData(1001);
	}

	private void initLayout() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(clickEvent);
		((TextView) findViewById(R.id.comm_top_bar_mid_text)).setText("更多回复");
		footer_detail = (LinearLayout) findViewById(R.id.bottom_send_answer_layout);
		select_emoji = (ImageView) findViewById(R.id.select_emoji);
		answer_listview = (CustomListView) findViewById(R.id.answer_listview);
		// Load-more starts hidden; onPostExecute later sets the list's load-end flag from the page
		// count.
		answer_listview.setShowLoadMore(false);
		reply_edittext = (EditText) findViewById(R.id.huanyou_answer_edit_text);
		back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		mFaceRoot = (LinearLayout) findViewById(R.id.emojiLayout);
		mFaceViewPager = (ViewPager) findViewById(R.id.vp_contains);
		select_emoji.setOnClickListener(clickEvent);
		back_lay.setOnClickListener(clickEvent);
		findViewById(R.id.huanyou_answer_send_btn).setOnClickListener(clickEvent);
		// Touching the input field closes the emoji panel through onTouch below.
		reply_edittext.setOnTouchListener(this);
		answer_listview.setOnTouchListener(this);
		// Load-more requests tag 1002, which increments pageIndex before the query.
		answer_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				requestData(1002);
			}
		});

		// A view keeps a single touch listener, so this one replaces the activity listener set on
		// the list above. On ACTION_DOWN it hides the keyboard, then closes the emoji panel if
		// open, otherwise collapses the input bar. It returns false so the list still scrolls and
		// handles clicks.
		answer_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ConfigUtils.hideKeyboard(context);
					if (mFaceRoot.getVisibility() == View.VISIBLE) {
						mFaceRoot.setVisibility(View.GONE);
					} else if (footer_detail.getVisibility() == View.VISIBLE) {
						showBottomActionLay();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Copies the face map's keys once so the emoji grids can look up and match face codes by
	 * index.
	 */
	private void initData() {
		Set<String> keySet = MyApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	/**
	 * Swaps the bottom bar back: the input bar slides away and the back bar shows after a 100 ms
	 * offset.
	 */
	private void showBottomActionLay() {
		footer_detail.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_to_down_hide);
		footer_detail.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.down_to_up_show);
		animation.setStartOffset(100);
		back_lay.startAnimation(animation);
		back_lay.setVisibility(View.VISIBLE);
	}

	private void showBottomReplyLay() {
		// Runs only when the input bar is hidden, so repeated taps do not restart the animations.
		// The keyboard is requested again 300 ms later, after the bar has become visible.
		if (footer_detail.getVisibility() != View.VISIBLE) {
			back_lay.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
			back_lay.startAnimation(animation);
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

	private void gotoLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Closes both input helpers, keyboard and emoji panel, and resets the emoji button and
	 * mIsFaceShow together so they stay in step.
	 */
	private void hideView() {
		ConfigUtils.hideKeyboard(context);
		mFaceRoot.setVisibility(View.GONE);
		select_emoji.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_emoji_selector));
		mIsFaceShow = false;
	}

	/**
	 * Builds two emoji pages, passing the page number to FaceAdapter, and starts with the panel
	 * hidden.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// 循环生成2个表情页用于显示
		for (int i = 0; i < 2; i++) {
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);

		// Page changes are seen through the indicator, which is bound to the pager, and recorded
		// in mCurrentPage for the grid click handler.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Builds one six-column emoji page for page i. Vertical dragging is blocked so the ViewPager
	 * gets horizontal swipes.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(6);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的黄色背景
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position NUM is the delete key; other positions are faces on the current page.
				if (position == MyApplication.NUM) {// 点击到了删除按钮
					int selection = reply_edittext.getSelectionStart();
					String text = reply_edittext.getText().toString();
					// With the cursor at the start there is nothing to delete.
					if (selection > 0) {
						String lastChar = text.substring(selection - 1, selection);
						// A colon before the cursor may close a face code, so the text back to the
						// previous colon is tested as a whole. For "hi:ab:" with the cursor at 6,
						// the candidate is ":ab:" from 2 to 6. It is deleted whole if it is a
						// face-map key; otherwise only the colon at 5 is removed.
						if (":".equals(lastChar)) {
							String textBeforeColon = text.substring(0, selection - 1);
							int start = textBeforeColon.lastIndexOf(":");
							int end = selection;
							if (start < 0 || !mFaceMapKeys.contains(text.substring(start, end))) start = selection - 1;// 不是表情则只删一个字符
							reply_edittext.getText().delete(start, end);
						} else {
							reply_edittext.getText().delete(selection - 1, selection);
						}
					}

				} else {
					// Turns page and position into an index over the whole map: page 1, position 3
					// gives NUM + 3.
					int count = mCurrentPage * MyApplication.NUM + position;
					// Takes the drawable id from the map's values in iteration order, which must
					// line up with the keys copied into mFaceMapKeys so the image and its code
					// match.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getFaceMap()
							.values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales the face to 40 by 40 pixels; an 80 by 60 source gives a width
						// scale of 0.5 and a height scale of about 0.667.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行压缩
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(context, newBitmap);

						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						// When the key starts with a colon the span runs from 0 to its full
						// length, so the image covers the whole code while the text keeps the code
						// itself.
						spannableString.setSpan(imageSpan, emojiStr.indexOf(':'), emojiStr.indexOf(':') + emojiStr.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The face goes at the end of the text, not at the cursor.
						reply_edittext.append(spannableString);
					} else {
						// If the resource will not decode, the plain code is inserted at the
						// cursor, and the cursor is moved past it.
						String ori = reply_edittext.getText().toString();
						int index = reply_edittext.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						reply_edittext.setText(stringBuilder.toString());
						reply_edittext.setSelection(index + mFaceMapKeys.get(count).length());
					}
				}
			}
		});

		return gv;
	}

	/**
	 * 禁止GridView滑动
	 * 
	 * @return
	 */
	private View.OnTouchListener forbidenScroll() {
		// Consuming ACTION_MOVE stops the grid from scrolling, while taps still reach the item
		// click listener.
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Without network it only ends the list's refresh and load-more states, so the spinners stop
	 * and pageIndex is left as it was.
	 */
	private void requestData(int tag) {
		if (!DeviceInfo.isNetworkConnected(context)) {
			ToastDialog.showToast(context, getString(R.string.network_error));
			answer_listview.onLoadMoreComplete();
			answer_listview.onRefreshComplete();
			return;
		}
		// Other tags leave pageIndex unchanged.
		if (tag == 1002) {
			// 加载更多
			pageIndex++;
		} else if (tag == 1001) {
			pageIndex = 1;
		}
		Query_Tag = tag;
		new QueryBBSReplyListTask().execute();
	}

	/**
	 * Activity-level touch listener for the input field; it closes the emoji panel and keyboard
	 * and returns false so the touch still goes through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.huanyou_answer_edit_text:
		case R.id.answer_listview:
			hideView();
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Back returns RESULT_OK only when edit_is_change is set; otherwise normal back handling
	 * applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && edit_is_change) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches one page of sub-replies for the floor, 20 per page, and merges them into mAList on
	 * the main thread.
	 */
	private class QueryBBSReplyListTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在加载...");
			// A logged-out user is sent as UserId "0".
			if (UserPreference.getUserInfo(0, context).equals("")) {
				userId = "0";
			} else {
				userId = UserPreference.getUserInfo(0, context);
			}
			// Zeroed here and reassigned only on a successful response.
			maxPageIndex = 0;
		}

		@Override
		protected String doInBackground(String... params) {
			// All values are sent as strings except ReplyId. A JSONException is only printed, and
			// the post still goes out with whatever fields were set.
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("QuestionId", "" + QuestionId);
				jsonObject2.put("UserId", userId);
				jsonObject2.put("ReplyId", mBBSReplyDetail.getReplyId());
				jsonObject2.put("PageIndex", "" + pageIndex);
				jsonObject2.put("UserType", "0");
				jsonObject2.put("PageSize", "20");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The query uses the unsigned form of the request parameters, unlike the submit task.
			String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					new DataForApi(context, "QueryMoreReplyList", jsonObject2).getNameValuePairWithoutSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String re) {
			dismissProgressDialog();
			answer_listview.onRefreshComplete();
			answer_listview.onLoadMoreComplete();
			// Clearing happens only after the response arrives, so on a fresh load the old rows
			// stay visible until new data is ready.
			if (ConfigUtils.isClearData(Query_Tag)) {
				mAList.clear();
			}
			try {
				JSONObject jo3 = new JSONObject(re);
				String resultCode = jo3.getString("Code");
				if (resultCode.equals("0")) {
					JSONObject data = jo3.getJSONObject("Data");
					JSONArray mArray = data.getJSONArray("List");
					// The page count comes from the total in Count. For example, if it gives 3
					// pages, pageIndex 3 or more marks the list as fully loaded and hides
					// load-more.
					maxPageIndex = ConfigUtils.getMaxPageIndex(data.getString("Count"));
					mAList.addAll(JsonUtil.Json2List(mArray.toString(), QuestionReplyDetail.class));
					if (pageIndex >= maxPageIndex) {
						answer_listview.setIsLoadEnd(true);
					} else {
						answer_listview.setIsLoadEnd(false);
					}
					qbadapter.notifyDataSetChanged();
				} else if (StringUtil.isNoData(resultCode)) {
					answer_listview.setIsLoadEnd(true);
				} else {
					ToastDialog.showToast(context, jo3.getString("Msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the text in the input field as a sub-reply of this floor, then appends it locally on
	 * success.
	 */
	private class SubmitReplyTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("QuestionId", "" + QuestionId);
				// Content is URL-encoded before it goes into the JSON, and the request is sent
				// with the signed parameter form.
				jsonObject2.put("Content", StringUtil.getStringURLEncoder(reply_edittext.getText().toString()));
				jsonObject2.put("ReplyUserId", UserPreference.getUserInfo(0, context));
				jsonObject2.put("ReplyUserType", "1");
				// FloorId is always the floor's ReplyId; only ParentId depends on the mode, being
				// the floor in mode 1 and the chosen entry's SubId otherwise.
				if (is_edit_sub_bbs == 1) {
					jsonObject2.put("ParentId", mBBSReplyDetail.getReplyId());
					jsonObject2.put("FloorId", mBBSReplyDetail.getReplyId());
				} else {
					jsonObject2.put("ParentId", mAList.get(mEditSubIndex).getSubId());
					jsonObject2.put("FloorId", mBBSReplyDetail.getReplyId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					new DataForApi(context, "AddBBSReply", jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String re) {
			dismissProgressDialog();
			try {
				JSONObject jo3 = new JSONObject(re);
				Log.i("result", re);
				if (jo3.getString("Code").equals("0")) {
					JSONObject mJo = jo3.getJSONObject("Data");
					Toast.makeText(context, "回复成功", Toast.LENGTH_LONG).show();
					// addReplyData reads the content from reply_edittext, so it must run before
					// the field is cleared on the next line.
					addReplyData(mJo.getString("ReplyId"), mEditFloor, mEditSubIndex);
					reply_edittext.setText("");
					// After a successful send the mode goes back to replying to the floor owner.
					is_edit_sub_bbs = 1;
					reply_edittext.setHint("回复评论");
					hideView();
				} else {
					ToastDialog.showToast(context, jo3.getString("Msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every outcome, including a response that is not valid JSON.
				ConfigUtils.hideKeyboard(context);
			}
		}
	}

	/**
	 * Builds the new row from local state instead of reloading: the server's new ReplyId, the
	 * current user's nickname (falling back to user-info index 4), the input text, and the current
	 * time in milliseconds as a string.
	 */
	private void addReplyData(String replyId, int mEditFloor, int mEditSubIndex) {
		// Mode 1 names the floor owner as parent, using nickname or else user name. Any other mode
		// copies the parent name and user id from the mAList entry at mEditSubIndex.
		if (is_edit_sub_bbs == 1) {
			QuestionReplyDetail qrd = new QuestionReplyDetail();
			qrd.setSubId(replyId);
			qrd.setParentName(mBBSReplyDetail.getNickName().equals("") ? mBBSReplyDetail.getReplyUserName() : mBBSReplyDetail
					.getNickName());
			qrd.setParentUserId(mBBSReplyDetail.getReplyId());
			qrd.setSubNickName(UserPreference.getUserInfo(1, context).equals("") ? UserPreference.getUserInfo(4, context)
					: UserPreference.getUserInfo(1, context));
			qrd.setSubUserId(UserPreference.getUserInfo(0, context));
			qrd.setSubContent(reply_edittext.getText().toString());
			qrd.setSubAddTime(String.valueOf(System.currentTimeMillis()));
			qrd.setSubState("0");
			mAList.add(qrd);
		} else {
			QuestionReplyDetail qrd = new QuestionReplyDetail();
			qrd.setSubId(replyId);
			qrd.setParentName(mAList.get(mEditSubIndex).getSubNickName().equals("") ? mAList.get(mEditSubIndex).getSubUserName()
					: mAList.get(mEditSubIndex).getSubNickName());
			qrd.setParentUserId(mAList.get(mEditSubIndex).getSubUserId());
			qrd.setSubNickName(UserPreference.getUserInfo(1, context).equals("") ? UserPreference.getUserInfo(4, context)
					: UserPreference.getUserInfo(1, context));
			qrd.setSubUserId(UserPreference.getUserInfo(0, context));
			qrd.setSubContent(reply_edittext.getText().toString());
			qrd.setSubAddTime(String.valueOf(System.currentTimeMillis()));
			qrd.setSubState("0");
			mAList.add(qrd);
		}
		qbadapter.notifyDataSetChanged();
	}

	/**
	 * 更多回复列表的适配器，第一项为楼层头部，其余为回复
	 */
	class MoreAdapter extends BaseAdapter {
		// field
		private Context context;
		/**
		 * The same list object as mAList; getCount adds one for the header row.
		 */
		private List<QuestionReplyDetail> list;
		private LayoutInflater inflater;

		private final int TYPE_COUNT = 2;
		private final int TYPE_HEAD = 0;
		private final int TYPE_OTHER = 1;

		// constructor
		public MoreAdapter(Context context, List<QuestionReplyDetail> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// An empty list still gives one row, the floor header.
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 maps to the floor itself; position p maps to list entry p - 1.
			return position == 0 ? mBBSReplyDetail : list.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled header views away from reply rows; a negative position
			// would give -1.
			return position == 0 ? TYPE_HEAD : position > 0 ? TYPE_OTHER : -1;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (list != null) {
				if (position == 0 || list.get(position - 1) != null) {
					int type = getItemViewType(position);
					switch (type) {
					case TYPE_HEAD:
						// The header is inflated fresh on every call and ignores convertView, so
						// the header views are rebuilt each time row 0 is drawn.
						convertView = inflater.inflate(R.layout.zhiyou_more_reply_list_head, null);
						initHead(convertView);
						break;
					case TYPE_OTHER:
						// Reply rows are bare TextViews built in code, reused through convertView
						// and restyled by initOther.
						if (convertView == null) {
							convertView = new TextView(context);
						}
						initOther(convertView, position - 1);

						break;

					default:
						break;
					}
					view = convertView;
				}
			}
			return view;
		}
	}

	/**
	 * Falls back from nickname to user name, and returns an empty string if both are empty.
	 */
	private String getName() {
		String name = "";
		if (!mBBSReplyDetail.getNickName().equals("")) {
			name = mBBSReplyDetail.getNickName();
		} else if (!mBBSReplyDetail.getReplyUserName().equals("")) {
			name = mBBSReplyDetail.getReplyUserName();
		}
		return name;
	}

	/**
	 * Fills the header row from mBBSReplyDetail. The floor label is blank when Floor is empty, and
	 * only the first attached image is shown.
	 */
	private void initHead(View view) {
		if (view != null) {
			ImageUtils.setImageFast(mBBSReplyDetail.getReplyImgUrl(), (ImageView) view.findViewById(R.id.more_head),
					R.drawable.user_default);
			((TextView) view.findViewById(R.id.more_name)).setText(getName());
			((ImageView) view.findViewById(R.id.more_level)).setImageResource(getPermitLevelImg(mBBSReplyDetail.getReplyUserLevel()));
			((TextView) view.findViewById(R.id.more_floor)).setText("".equals(mBBSReplyDetail.getFloor()) ? "" : "第"
					+ mBBSReplyDetail.getFloor() + "楼");
			((TextView) view.findViewById(R.id.more_time)).setText(TimeUtil.getTimeFormat(mBBSReplyDetail.getAddTime()));
			((TextView) view.findViewById(R.id.more_content)).setText(XMPPHelper.convertNormalStringToSpannableString(context,
					mBBSReplyDetail.getContent(), false));
			view.findViewById(R.id.more_reply).setOnClickListener(clickEvent);
			// The image view is shown as soon as loading starts; its height is adjusted once the
			// bitmap arrives.
			if (mBBSReplyDetail.getImgList().size() > 0) {
				ImageLoader.getInstance().displayImage(mBBSReplyDetail.getImgList().get(0).getPhotoPath(),
						(ImageView) view.findViewById(R.id.more_img_lay),
						new DisplayImageOptions.Builder().showStubImage(R.drawable.banner).showImageForEmptyUri(R.drawable.banner)
								.cacheInMemory().cacheOnDisc().build(), new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The listener's view is the image view itself, which findViewById
								// returns when the id matches. The height is scaled to the screen
								// width while keeping the aspect ratio: on a 1080-pixel-wide
								// screen, a 540 by 300 image gets a scale of 2.0 and a height of
								// 600.
								if (!imageUri.equals("")) {
									DisplayMetrics dm = new DisplayMetrics();
									context.getWindowManager().getDefaultDisplay().getMetrics(dm);
									int rWidth = dm.widthPixels;
									int height = loadedImage.getHeight();
									int width = loadedImage.getWidth();
									float zoomScale = (float) rWidth / width;
									float imageHeight = (float) height * zoomScale;
									// 按照比例重置之后的高度
									RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT, (int) imageHeight);
									view.findViewById(R.id.more_img_lay).setLayoutParams((lp1));
								}
							}
						});
				view.findViewById(R.id.more_img_lay).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.more_img_lay).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Formats one reply row as a single spanned string with colored name spans and a gray
	 * timestamp. It stores the list index plus one in the view id so the click handler can find
	 * the entry.
	 */
	private void initOther(View view, final int position) {
		commentItem = (TextView) view;
		int pad = (int) DeviceInfo.typedValueApplyDimension(context, 5);
		commentItem.setPadding(pad * 2, pad, pad * 2, pad);
		commentItem.setTextColor(getResources().getColor(R.color.black_text));
		commentItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		postReply = mAList.get(position);
		sbBuffer = new StringBuffer();
		int pos1 = 0;
		int pos2 = 0;
		int pos3 = 0;
		int pos4 = 0;

		// An empty parent name marks a direct reply. For "A" writing "hi", the text is "A：hi "
		// plus the time; pos1 is 2, pos2 is 4, the name and full-width colon take the title color,
		// and everything from pos2 on is gray.
		if ("".equals(postReply.getParentName())) {// 对问题的回复,分两个字符串，即 name:，content
			sbBuffer.append(getSubName(postReply) + "：");
			pos1 = sbBuffer.length();
			sbBuffer.append(postReply.getSubContent());
			pos2 = sbBuffer.length();
			sbBuffer.append(" " + TimeUtil.getTimeFormat(postReply.getSubAddTime()));
			ss = new SpannableString(sbBuffer.toString());
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activity_title)), 0, pos1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray_c2)), pos2, sbBuffer.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {// 对回复的回复
			// A reply to a reply reads "A 回复 B：hi " plus the time; here pos1 is 1, pos2 is 5, pos3
			// is 7 and pos4 is 9, so "A" and "B：" are colored and the time from 9 on is gray.
			sbBuffer.append(getSubName(postReply));
			pos1 = sbBuffer.length();
			sbBuffer.append(" 回复 ");
			pos2 = sbBuffer.length();
			sbBuffer.append(postReply.getParentName() + "：");
			pos3 = sbBuffer.length();
			sbBuffer.append(postReply.getSubContent());
			pos4 = sbBuffer.length();
			sbBuffer.append(" " + TimeUtil.getTimeFormat(postReply.getSubAddTime()));
			ss = new SpannableString(sbBuffer.toString());
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activity_title)), 0, pos1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activity_title)), pos2, pos3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray_c2)), pos4, sbBuffer.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The spanned text goes through XMPPHelper before being set; its return value is not used.
		XMPPHelper.convertNormalStringToSpannableString(context, ss, true);
		commentItem.setText(ss);
		// Row for mAList index 3 gets id 4; the click subtracts one to get back to 3.
		commentItem.setId(position + 1);
		commentItem.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mode 2 plus this index makes the submit send the entry's SubId as ParentId. The
				// hint names the entry's author, falling back from nickname to user name to user
				// id.
				mEditSubIndex = view.getId() - 1;
				showSoftKeyBoard();
				showBottomReplyLay();
				is_edit_sub_bbs = 2;
				if (!mAList.get(mEditSubIndex).getSubNickName().equals("")) {
					reply_edittext.setHint("回复 " + mAList.get(mEditSubIndex).getSubNickName() + ":");
				} else if (!mAList.get(mEditSubIndex).getSubUserName().equals("")) {
					reply_edittext.setHint("回复 " + mAList.get(mEditSubIndex).getSubUserName() + ":");
				} else {
					reply_edittext.setHint("回复 " + mAList.get(mEditSubIndex).getSubUserId() + ":");
				}
				reply_edittext.requestFocus();
				reply_edittext.hasFocus();
				mInputMethodManager.showSoftInput(reply_edittext, InputMethodManager.SHOW_FORCED);
				mInputMethodManager.isActive();
			}
		});
	}

	/**
	 * Uses the first non-empty of sub nickname, user name and user id, or an empty string.
	 */
	private String getSubName(QuestionReplyDetail postReply) {
		String name = "";
		if (!postReply.getSubNickName().equals("")) {
			name = postReply.getSubNickName();
		} else if (!postReply.getSubUserName().equals("")) {
			name = postReply.getSubUserName();
		} else if (!postReply.getSubUserId().equals("")) {
			name = postReply.getSubUserId();
		}
		return name;
	}

	/**
	 * Uses flag 0, unlike the click handlers, which force the keyboard with SHOW_FORCED.
	 */
	private void showSoftKeyBoard() {// 得到焦点同时显示输入法
		reply_edittext.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(reply_edittext, 0);
	}

	/**
	 * Maps a level string to its badge drawable: "3" gives icon_bbs_perm3.
	 */
	private int getPermitLevelImg(String mString) {
		int ret_id = 0;
		int level = 0;
		// A parse failure is logged and leaves level at 0.
		try {
			level = Integer.parseInt(mString);
		} catch (Exception e) {
			L.e(e.toString());
		}

		// Levels outside 1 to 7, including unparsable input, return 0 instead of a drawable id.
		switch (level) {
		case 1:
			ret_id = R.drawable.icon_bbs_perm1;
			break;
		case 2:
			ret_id = R.drawable.icon_bbs_perm2;
			break;
		case 3:
			ret_id = R.drawable.icon_bbs_perm3;
			break;
		case 4:
			ret_id = R.drawable.icon_bbs_perm4;
			break;
		case 5:
			ret_id = R.drawable.icon_bbs_perm5;
			break;
		case 6:
			ret_id = R.drawable.icon_bbs_perm6;
			break;
		case 7:
			ret_id = R.drawable.icon_bbs_perm7;
			break;

		default:
			break;
		}
		return ret_id;
	}

}
