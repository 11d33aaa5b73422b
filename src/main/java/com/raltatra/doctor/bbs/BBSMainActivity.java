/*
 * Builds a forum home screen with four sections: hot posts, latest posts, followed forums and
 * recommended forums, all filled from one background request. requestData shows each section's
 * loading state, records a query tag and starts QueryForumTask. The task posts to the web service,
 * parses the reply into BBSMainModel, rebuilds the sections through showData, then sends a message
 * to the handler, which hides the loading bars and on failure shows empty-state text. A reload
 * happens on resume and on returning from child screens when the application's refresh flag is
 * set, and on pull-down with tag 1003. Section indices 0 hot, 1 latest, 2 followed and 3
 * recommended are shared by showProgressbar and showNoData.
 */
package com.raltatra.doctor.bbs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.bbs.bean.BBSMainModel;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.bbs.bean.ForumDetail;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.TimeUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.view.CircularImage;
import com.raltatra.doctor.view.Huanyou_pop;
import com.raltatra.doctor.widget.PullToRefreshView;
import com.raltatra.doctor.widget.ToastDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSMainActivity extends BaseActivity {
	/** 加载数据失败 **/
	private static final int LOAD_DATA_FAIL = 1;
	/** 加载数据成功 **/
	private static final int LOAD_DATA_SUCCESS = 2;
	/** 获取关注等动态信息 **/
	private static final int LOAD_DYNAMIC_COUNT = 3;
	/** 提示网络错误 **/
	private static final int NET_ERROR = 0;

	/**
	 * Opens the popup menu when clicked, and its background is swapped in onResume depending on
	 * the unread IM count.
	 */
	private Button btn_right;
	private ProgressBar hotPrg;
	private TextView hotNoDataTv;
	private TextView myNoDatatv;
	private ProgressBar latestPrg;
	private TextView latestNoDataTv;
	private ProgressBar myPrg;
	private TextView myCountTv;
	private ProgressBar recoPrg;
	private TextView recoNoDataTv;
	/**
	 * Pull-down container; onHeaderRefreshComplete is called on the offline path and at the start
	 * of onPostExecute, so the header spinner always stops.
	 */
	private PullToRefreshView refresh_view;
	private TextView more_latest;
	private TextView more_hot;
	/**
	 * Each section layout keeps its first two children as fixed views; the show methods remove and
	 * rebuild only the children from index 2 onward.
	 */
	private LinearLayout myBlockLay;
	private LinearLayout recomBlockLay;
	private LinearLayout hotLay;
	private LinearLayout latestLay;
	private TextView add_block_btn;

	private List<ForumDetail> mForumDetailList = new ArrayList<ForumDetail>();

	/**
	 * Created anew on every right-button click and given clickEvent, so its menu items are handled
	 * by the same switch as the screen's own views.
	 */
	private Huanyou_pop mHuanyou_pop;// 换友点击弹框

	private Handler handler;

	/**
	 * Holds the tag of the request in flight: 1001 for an ordinary reload, 1003 for pull-down;
	 * onPostExecute reads it to decide whether to show the refresh-done toast.
	 */
	private int QUERY_TAG = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_main_fragment);
		// initLayout must run first because the handler and requestData use the views it looks up;
		// onCreate itself starts no request, so the first load happens in onResume only if the
		// refresh flag is set.
		initLayout();
		initHandler();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared only after a successful load, so a failed or offline load is retried
		// on the next resume.
		if (MyApplication.getInstance().isNeedRefresh()) {
			requestData(1001);
		}
		/**
		 * 添加个更换提问问题图标的判断
		 **/
		if (MyApplication.getInstance().getUnReadImNum() > 0) {
			btn_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.huanyou_write_question_btn_seletor));
		} else {
			btn_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.huanyou_write_question_btn_seletor2));
		}
	}

	private void initLayout() {
		btn_right = (Button) findViewById(R.id.btn_right);

		findViewById(R.id.search_lay).setOnClickListener(clickEvent);

		hotNoDataTv = (TextView) findViewById(R.id.hot_no_data);
		latestNoDataTv = (TextView) findViewById(R.id.latest_no_data);
		myNoDatatv = (TextView) findViewById(R.id.attention_no_data);
		recoNoDataTv = (TextView) findViewById(R.id.no_attention_no_data);
		refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
		more_hot = (TextView) findViewById(R.id.more_hot);
		hotPrg = (ProgressBar) findViewById(R.id.hot_prg);
		latestPrg = (ProgressBar) findViewById(R.id.latest_prg);
		myPrg = (ProgressBar) findViewById(R.id.attention_prg);
		recoPrg = (ProgressBar) findViewById(R.id.no_attention_prg);
		myCountTv = (TextView) findViewById(R.id.attention_count);
		more_latest = (TextView) findViewById(R.id.more_latest);
		add_block_btn = (TextView) findViewById(R.id.add_block_btn);
		recomBlockLay = (LinearLayout) findViewById(R.id.no_attention_lay);
		hotLay = (LinearLayout) findViewById(R.id.hot_post_lay);
		latestLay = (LinearLayout) findViewById(R.id.latest_post_lay);
		myBlockLay = (LinearLayout) findViewById(R.id.attention_lay);

		btn_right.setOnClickListener(clickEvent);
		more_hot.setOnClickListener(clickEvent);
		more_latest.setOnClickListener(clickEvent);
		add_block_btn.setOnClickListener(clickEvent);

		refresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Tag 1003 marks this as a user-driven refresh so a completion toast is shown.
				requestData(1003);
			}
		});

	}

	/**
	 * Offline, only the refresh spinner is stopped and a toast shown, and no task starts. An empty
	 * user info at index 0 means not logged in: the followed section then shows a login prompt and
	 * becomes clickable, leading to the attention_lay case in clickEvent; when logged in that
	 * listener is removed and the section shows loading instead.
	 */
	private void requestData(int queryTag) {
		if (!DeviceInfo.isNetworkConnected(context)) {
			refresh_view.onHeaderRefreshComplete();
			ToastDialog.showToast(context, getString(R.string.network_error));
		} else {

			if (UserPreference.getUserInfo(0, context).equals("")) {
				showNoData(2, true);
				myNoDatatv.setText("立即登录");
				myBlockLay.setOnClickListener(clickEvent);
			} else {
				myBlockLay.setOnClickListener(null);
				showProgressbar(2, true);
			}
			showProgressbar(0, true);
			showProgressbar(1, true);
			showProgressbar(3, true);
			// Stored before execute so the task's onPostExecute sees the tag of this request.
			QUERY_TAG = queryTag;
			new QueryForumTask().execute();
		}
	}

	private void initHandler() {
		// Every message first hides the loading bars. The followed section is hidden only when
		// logged in, because showProgressbar(2, false) empties its text and would erase the login
		// prompt set in requestData.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				showProgressbar(0, false);
				showProgressbar(1, false);
				showProgressbar(3, false);

				if (isLogined()) {
					showProgressbar(2, false);
				}

				// LOAD_DATA_SUCCESS has no case, so a successful load only hides the bars; the
				// sections were filled by showData before the message was sent.
				switch (msg.what) {
				case LOAD_DATA_FAIL:
					showNoData(0, true);
					showNoData(1, true);
					showNoData(3, true);
					if (!UserPreference.getUserInfo(0, context).equals("")) {
						showNoData(2, true);
					}
					break;
				case NET_ERROR:
					// The network toast appears only if the device is offline now; a request that
					// failed while connected just shows the empty-state texts.
					if (!DeviceInfo.isNetworkConnected(context)) {
						ToastDialog.showToast(context, getString(R.string.network_error));
					}
					showNoData(0, true);
					showNoData(1, true);
					showNoData(3, true);
					if (!UserPreference.getUserInfo(0, context).equals("")) {
						showNoData(2, true);
					}
					break;
				}
			}
		};
	}

	private void gotoHotPost() {
		// Hot and latest lists open the same screen with ForumId "0" and differ only in Type: "3"
		// for hot, "1" for latest.
		Intent intent = new Intent(context, HotBBSActivity.class);
		intent.putExtra("ForumId", "0");
		intent.putExtra("Type", "3");
		startActivity(intent);
	}

	private void gotoLatestPost() {
		Intent intent = new Intent(context, HotBBSActivity.class);
		intent.putExtra("ForumId", "0");
		intent.putExtra("Type", "1");
		startActivity(intent);
	}

	/**
	 * Reads getData() without a null check; the followed count is shown in parentheses, so five
	 * followed forums give "( 5 )".
	 */
	private void showData(BBSMainModel mResult) {
		int myCount = mResult.getData().getAttentionedForum().size();
		myCountTv.setText("( " + myCount + " )");
		showMyBlock(mResult.getData().getAttentionedForum());
		showRecoBlock(mResult.getData().getRecommendForum());
		showHot(mResult.getData().getHotPost());
		showLatest(mResult.getData().getLatestPost());
	}

	private boolean isLogined() {
		return !UserPreference.getUserInfo(0, context).equals("");
	}

	/**
	 * Showing sets the bar and the section's text view visible with the loading text; hiding sets
	 * only the bar GONE and empties the text, leaving the text view visible.
	 */
	private void showProgressbar(int type, boolean show) {
		if (show) {// "正在加载..."
			switch (type) {
			case 0:
				hotPrg.setVisibility(View.VISIBLE);
				hotNoDataTv.setVisibility(View.VISIBLE);
				hotNoDataTv.setText("正在加载...");
				break;
			case 1:
				latestPrg.setVisibility(View.VISIBLE);
				latestNoDataTv.setVisibility(View.VISIBLE);
				latestNoDataTv.setText("正在加载...");
				break;
			case 2:
				myPrg.setVisibility(View.VISIBLE);
				myNoDatatv.setVisibility(View.VISIBLE);
				myNoDatatv.setText("正在加载...");
				break;
			case 3:
				recoPrg.setVisibility(View.VISIBLE);
				recoNoDataTv.setVisibility(View.VISIBLE);
				recoNoDataTv.setText("正在加载...");
				break;
			}
		} else {
			switch (type) {
			case 0:
				hotPrg.setVisibility(View.GONE);
				hotNoDataTv.setText("");
				break;
			case 1:
				latestPrg.setVisibility(View.GONE);
				latestNoDataTv.setText("");
				break;
			case 2:
				myPrg.setVisibility(View.GONE);
				myNoDatatv.setText("");
				break;
			case 3:
				recoPrg.setVisibility(View.GONE);
				recoNoDataTv.setText("");
				break;
			}
		}
	}

	/**
	 * The followed section (type 2) has its own empty message, while the other three share one;
	 * hiding sets the text view GONE without touching its text.
	 */
	private void showNoData(int type, boolean show) {
		if (show) {// "没有相关内容"
			switch (type) {
			case 0:
				hotNoDataTv.setVisibility(View.VISIBLE);
				hotNoDataTv.setText("没有相关内容");
				break;
			case 1:
				latestNoDataTv.setVisibility(View.VISIBLE);
				latestNoDataTv.setText("没有相关内容");
				break;
			case 2:
				myNoDatatv.setVisibility(View.VISIBLE);
				myNoDatatv.setText("你还没有任何关注哦");
				break;
			case 3:
				recoNoDataTv.setVisibility(View.VISIBLE);
				recoNoDataTv.setText("没有相关内容");
				break;
			}
		} else {
			switch (type) {
			case 0:
				hotNoDataTv.setVisibility(View.GONE);
				break;
			case 1:
				latestNoDataTv.setVisibility(View.GONE);
				break;
			case 2:
				myNoDatatv.setVisibility(View.GONE);
				break;
			case 3:
				recoNoDataTv.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Removes children from the last index down to index 2, going backwards so the remaining
	 * indices stay valid; with 5 children it removes 4, 3, then 2. Rows are built only when logged
	 * in, so a logged-out user sees just the fixed header views.
	 */
	private void showMyBlock(List<ForumDetail> list) {
		int count = myBlockLay.getChildCount();
		if (count > 2) {
			for (int i = count - 1; i > 1; i--) {
				myBlockLay.removeViewAt(i);
			}
		}
		if (!UserPreference.getUserInfo(0, context).equals("")) {

			try {
				if (list == null || list.size() < 1) {
					showNoData(2, true);
				} else {
					showNoData(2, false);
					int size = list.size();
					int row = 0;
					// Rounds up to rows of two: 4 forums give 2 rows, 5 give 2 + 1 = 3 rows with
					// one item in the last.
					if (size % 2 == 0) {
						row = size / 2;
					} else {
						row = size / 2 + 1;
					}

					// One params object is shared by every row; the top margin is scaled by
					// DeviceInfo.typedValueApplyDimension from 1.5.
					LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemParams.topMargin = (int) DeviceInfo.typedValueApplyDimension(context, 1.5f);

					for (int i = 0; i < row; i++) {
						LinearLayout itemLay = new LinearLayout(context);
						itemLay.setLayoutParams(itemParams);
						itemLay.setGravity(Gravity.CENTER_VERTICAL);
						for (int j = 0; j < 2; j++) {
							// Keeps the index below size: with 5 forums, row i = 2 adds index 4
							// for j = 0 and skips index 5 for j = 1.
							if (i * 2 + j + 1 <= size) {
								final ForumDetail block = list.get(i * 2 + j);
								// Marks the forum as followed before it is passed to the list
								// screen through the click handler.
								block.setIsMyForum("1");
								addMyItem(itemLay, block);
							}
						}
						myBlockLay.addView(itemLay);
					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Same two-per-row layout as showMyBlock, but built whether or not the user is logged in, with
	 * rows of a fixed scaled height of 80 and forums marked "0" as not followed.
	 */
	private void showRecoBlock(List<ForumDetail> list) {
		try {
			int count = recomBlockLay.getChildCount();
			if (count > 2) {
				for (int i = count - 1; i > 1; i--) {
					recomBlockLay.removeViewAt(i);
				}
			}

			if (list == null || list.size() < 1) {
				showNoData(3, true);
			} else {
				showNoData(3, false);
				int size = list.size();
				int row = 0;
				if (size % 2 == 0) {
					row = size / 2;
				} else {
					row = size / 2 + 1;
				}

				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DeviceInfo.typedValueApplyDimension(context, 80));
				itemParams.topMargin = (int) DeviceInfo.typedValueApplyDimension(context, 1.5f);

				for (int i = 0; i < row; i++) {
					LinearLayout itemLay = new LinearLayout(context);
					itemLay.setLayoutParams(itemParams);
					itemLay.setGravity(Gravity.CENTER_VERTICAL);
					for (int j = 0; j < 2; j++) {
						if (i * 2 + j + 1 <= size) {
							final ForumDetail block = list.get(i * 2 + j);
							block.setIsMyForum("0");
							addRecomItem(itemLay, block);
						}
					}
					recomBlockLay.addView(itemLay);
				}
			}

		} catch (Exception e) {
		}
	}

	private void addRecomItem(LinearLayout lay, final ForumDetail block) {
		View view = LayoutInflater.from(context).inflate(R.layout.bbs_main_recom_list_item, null);
		// Zero width with weight 1 makes the two items in a row split it equally; a lone item in
		// the last row takes the whole width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.leftMargin = (int) DeviceInfo.typedValueApplyDimension(context, 1.0f);
		params.rightMargin = (int) DeviceInfo.typedValueApplyDimension(context, 1.0f);
		view.setLayoutParams(params);

		CircularImage blockHeadImg = (CircularImage) view.findViewById(R.id.block_img);
		TextView blockNameTv = (TextView) view.findViewById(R.id.block_name);
		TextView blockCountTv = (TextView) view.findViewById(R.id.block_count);

		blockNameTv.setText(block.getForumName());
		// An empty follower count is shown as "0".
		String countStr = "".equals(block.getAttentCount()) ? "0" : block.getAttentCount();
		blockCountTv.setText(countStr + "人  关注");
		ImageUtils.setImageFast(block.getForumUrl(), blockHeadImg, R.drawable.banner);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DeviceInfo.isNetworkConnected(context)) {
					Intent intent = new Intent(context, BBSListActivity.class);
					Bundle bundle = new Bundle();
					// The whole ForumDetail is passed as a Serializable extra; request code 1214
					// makes onActivityResult reload if the list screen set the refresh flag.
					bundle.putSerializable("mForumDetail", block);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1214);
				} else {
					ToastDialog.showToast(context, getString(R.string.network_error));
				}
			}
		});
		lay.addView(view);
	}

	/**
	 * Rebuilds the post rows after the two fixed children, passing showLine false only for the
	 * last post. An exception while adding ends the loop inside the catch, leaving the posts added
	 * so far in place.
	 */
	private void showHot(List<BBSQuestionDetail> list) {

		try {
			int count = hotLay.getChildCount();
			if (count > 2) {
				for (int i = count - 1; i > 1; i--) {
					hotLay.removeViewAt(i);
				}
			}

			if (list == null || list.size() < 1) {
				showNoData(0, true);
			} else {
				showNoData(0, false);
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BBSQuestionDetail post = list.get(i);
					if (i == size - 1) {
						addPostItem(hotLay, post, false);
					} else {
						addPostItem(hotLay, post, true);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Each post row fills its parent width with a scaled top margin and opens the post detail on
	 * click.
	 */
	private void addPostItem(LinearLayout lay, final BBSQuestionDetail post, boolean showLine) {
		View view = LayoutInflater.from(context).inflate(R.layout.bbs_main_post_list_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = (int) DeviceInfo.typedValueApplyDimension(context, 1.5f);
		view.setLayoutParams(params);

		ImageView headImg = (ImageView) view.findViewById(R.id.post_head);
		TextView nameTv;
		// The display name falls back from nickname to user name to user id, taking the first that
		// is not an empty string.
		if (!post.getNickName().equals("")) {
			nameTv = (TextView) view.findViewById(R.id.post_name);
			nameTv.setText(post.getNickName());
		} else if (!post.getUserName().equals("")) {
			nameTv = (TextView) view.findViewById(R.id.post_name);
			nameTv.setText(post.getUserName());
		} else {
			nameTv = (TextView) view.findViewById(R.id.post_name);
			nameTv.setText(post.getUserId());
		}

		/**
		 * 通过解析替换里面的表情
		 */
		TextView contentTv = (TextView) view.findViewById(R.id.post_content);
		// The content goes through XMPPHelper so emoticon codes in the text are rendered as
		// images.
		CharSequence content = XMPPHelper.convertNormalStringToSpannableString(context, post.getContent(), true);
		contentTv.setText(content);

		TextView timeTv = (TextView) view.findViewById(R.id.post_time);
		timeTv.setText(TimeUtil.getTimeFormat(post.getUpdateTime()));
		TextView countTv = (TextView) view.findViewById(R.id.post_count);
		countTv.setText(post.getReplyNum());

		ImageUtils.setImageFast(post.getImgUrl(), headImg, R.drawable.user_default);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (DeviceInfo.isNetworkConnected(context)) {

					Intent intent = new Intent(context, BBSDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mQuestionDetail", post);
					post.getReplyUserType();
					// isFromTuiSong is passed as the string "false", not a boolean.
					bundle.putString("isFromTuiSong", "false");
					intent.putExtras(bundle);
					// Request code 1109 lets onActivityResult reload this screen when the detail
					// screen set the refresh flag.
					startActivityForResult(intent, 1109);

				} else {
					ToastDialog.showToast(context, getString(R.string.network_error));
				}
			}
		});
		lay.addView(view);
	}

	/**
	 * Same steps as showHot, applied to the latest-posts section (type 1).
	 */
	private void showLatest(List<BBSQuestionDetail> list) {
		try {
			int count = latestLay.getChildCount();
			if (count > 2) {
				for (int i = count - 1; i > 1; i--) {
					latestLay.removeViewAt(i);
				}
			}

			if (list == null || list.size() < 1) {
				showNoData(1, true);
			} else {
				showNoData(1, false);
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BBSQuestionDetail post = list.get(i);
					if (i == size - 1) {
						addPostItem(latestLay, post, false);
					} else {
						addPostItem(latestLay, post, true);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Followed-forum cell: same equal-width layout and click target as addRecomItem, but without a
	 * follower count.
	 */
	private void addMyItem(LinearLayout lay, final ForumDetail block) {
		View view = LayoutInflater.from(context).inflate(R.layout.bbs_main_my_list_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;

		params.leftMargin = (int) DeviceInfo.typedValueApplyDimension(context, 1.0f);
		params.rightMargin = (int) DeviceInfo.typedValueApplyDimension(context, 1.0f);
		view.setLayoutParams(params);

		CircularImage blockHeadImg = (CircularImage) view.findViewById(R.id.block_head);
		TextView blockNameTv = (TextView) view.findViewById(R.id.block_name);
		blockNameTv.setText(block.getForumName());
		ImageUtils.setImageFast(block.getForumUrl(), blockHeadImg, R.drawable.banner);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DeviceInfo.isNetworkConnected(context)) {
					Intent intent = new Intent(context, BBSListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mForumDetail", block);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1214);
				} else {
					ToastDialog.showToast(context, getString(R.string.network_error));
				}
			}
		});
		lay.addView(view);
	}

	/**
	 * Runs the forum query off the main thread; execute() is called with no arguments, and
	 * onPostExecute runs on the main thread, so it may touch views directly.
	 */
	private class QueryForumTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject jsonObject = new JSONObject();
			try {
				// When logged out the UserId sent is the empty user info string; the user type is
				// always "1".
				jsonObject.put("UserId", UserPreference.getUserInfo(0, context) + "");
				jsonObject.put("UserType", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// HttpUtils.doPost returns "doPostError" on failure rather than throwing, which
			// onPostExecute checks first.
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context, "QueryForumListNew", jsonObject).getNameValuePairWithoutSign());

			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// Stopped before any branch so the pull-down header ends for every outcome.
			refresh_view.onHeaderRefreshComplete();
			if (result.equals("doPostError")) {
				handler.sendEmptyMessage(NET_ERROR);
				return;
			}
			// Only pull-down refreshes (tag 1003) announce completion, and only once the request
			// itself has not failed.
			if (QUERY_TAG == 1003) {
				ToastDialog.showToast(context, getString(R.string.refresh_done));
			}
			BBSMainModel mResult = JsonUtil.Json2T(result, BBSMainModel.class);
			// Code "0" is success: the sections are filled, the handler then hides the bars, and
			// the refresh flag is cleared so onResume won't reload again.
			if (mResult.getCode().equals("0")) {
				showData(mResult);
				handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
				MyApplication.getInstance().setNeedRefresh(false);
			} else {
				// The server message is toasted unless StringUtil.isNoData reports the code as no
				// data; either way the sections show their empty texts.
				if (!StringUtil.isNoData(mResult.getCode()))
					ToastDialog.showToast(context, mResult.getMsg());
				handler.sendEmptyMessage(LOAD_DATA_FAIL);
			}
		}
	}

	/**
	 * Time of the last back press that did not exit, used by onKeyDown for the double-press exit.
	 */
	private long firstClickTime = 0;

	/**
	 * 点击窗口事件触发
	 */
	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				mHuanyou_pop = new Huanyou_pop(context, clickEvent);
				mHuanyou_pop.showAsDropDown(btn_right, 0, 0);

				break;
			case R.id.search_lay:
				Intent search_intent = new Intent(context, BBSListSearch.class);
				search_intent.putExtra("forumId", "0");
				startActivity(search_intent);
				break;
			case R.id.more_hot:
				gotoHotPost();
				break;
			case R.id.more_latest:
				gotoLatestPost();
				break;
			// Reachable only while logged out, since requestData sets this listener only in that
			// case.
			case R.id.attention_lay:
				Intent login_intent = new Intent(context, LoginActivity.class);
				startActivity(login_intent);
				break;
			// Request code 1213 lets onActivityResult reload when the add-forum screen set the
			// refresh flag.
			case R.id.add_block_btn:
				if (DeviceInfo.isNetworkConnected(context)) {
					Intent huanyou_tag_intent = new Intent(context, BBSMainAddForum.class);
					Bundle bundle = new Bundle();
					bundle.putString("canEdit", "true");
					bundle.putString("Class", "BBSMainActivity");
					huanyou_tag_intent.putExtras(bundle);
					startActivityForResult(huanyou_tag_intent, 1213);
				} else {
					ToastDialog.showToast(context, "网络连接失败,请检查网络");
				}
				break;
			// 点击圈子了
			case R.id.add_tag:
				if (DeviceInfo.isNetworkConnected(context)) {
					Intent huanyou_tag_intent = new Intent(context, BBSMainAddForum.class);
					Bundle bundle = new Bundle();
					bundle.putString("canEdit", "true");
					bundle.putString("Class", "BBSMainActivity");
					huanyou_tag_intent.putExtras(bundle);
					startActivityForResult(huanyou_tag_intent, 1213);
				} else {
					ToastDialog.showToast(context, "网络连接失败,请检查网络");
				}
				mHuanyou_pop.dismiss();
				break;

			// Falls through, so tapping either the layout or its inner view opens the user's own
			// questions with isSelf true.
			case R.id.my_question_layout:
				// 我提的
			case R.id.my_question:
				Intent mquestion = new Intent(context, BBSMainMyQuestion.class);
				Bundle questionBundle = new Bundle();
				questionBundle.putBoolean("isSelf", true);
				mquestion.putExtras(questionBundle);
				startActivity(mquestion);
				mHuanyou_pop.dismiss();
				break;
			case R.id.my_reply:
				Intent my_reply = new Intent(context, BBSMainMyReply.class);
				startActivity(my_reply);
				mHuanyou_pop.dismiss();
				break;
			case R.id.my_shoucang:
				Intent my_shoucang = new Intent(context, BBSMainMyShoucang.class);
				startActivity(my_shoucang);
				mHuanyou_pop.dismiss();
				break;

			}
		}
	};

	/**
	 * All three request codes reload only if the child screen set the application's refresh flag;
	 * resultCode and data are not read.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1109:
			if (MyApplication.getInstance().isNeedRefresh()) {
				requestData(1001);
			}
			break;
		case 1213:
			if (MyApplication.getInstance().isNeedRefresh()) {
				requestData(1001);
			}
			break;
		case 1214:
			if (MyApplication.getInstance().isNeedRefresh()) {
				requestData(1001);
			}

			break;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 2000 ms ends the process with System.exit(0); otherwise the
		// time is recorded and a hint toast shown. Presses at 10000 and 11500 ms differ by 1500
		// and exit, while a press at 13000 after one at 10000 only resets the time. Since
		// firstClickTime starts at 0, the first press never exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secClickTime = System.currentTimeMillis();
			if ((secClickTime - firstClickTime) <= 2000) {// 2秒内两次按下返回键
				System.exit(0);
			} else {
				firstClickTime = System.currentTimeMillis();
				ToastDialog.showToast(context, getString(R.string.one_more_exit_app));
			}
			// Consuming the event keeps the default handler from finishing the activity on a
			// single press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
