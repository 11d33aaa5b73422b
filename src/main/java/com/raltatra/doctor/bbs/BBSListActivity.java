/*
 * Shows one forum's topic list under a header with pinned topics, member and post counts, host
 * name and a join/leave control. Every load goes through requestData, which sets pageIndex and
 * QUERY_TAG and starts QueryTagListTask. When that task finishes, it fills the shared mModel,
 * redraws the header and notifies the adapter. ChangeStateTask toggles membership from mModel's
 * IsFavorite flag and patches the counts locally. mForumDetail must come from the launching intent
 * before any of this runs, and returnData hands it back to the caller.
 */
package com.raltatra.doctor.bbs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DataDetailDo;
import com.raltatra.doctor.bbs.adapter.BBSListAdapter;
import com.raltatra.doctor.bbs.bean.BBSListModel;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.bbs.bean.ForumDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.view.CircularImage;
import com.raltatra.doctor.view.ConfirmDialog;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.PullToRefreshView;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//主题列表页面
public class BBSListActivity extends BaseActivity {
	private Handler mHandler;
	private ImageView add_new_question;
	private PullToRefreshView pullView;
	private CustomListView tag_listview;
	private ImageView joinImg;

	private TextView tag_add;
	private LinearLayout linearMarkSub;
	private LinearLayout linearSearchSub;
	private CircularImage tvImageView;
	private LinearLayout attention_lay;
	private TextView tvTopicMemberCount;
	private TextView tvTopicCount;
	private TextView tvTypeName;
	private TextView tvTypeIntroduce;

	private LinearLayout zhiding_layout;
	private RadioGroup huanyou_tag_rg;
	private BBSListAdapter mListAdapter;
	/**
	 * One-based page number sent as PageIndex: reset to 1 on a reload and bumped by one before
	 * each load-more request.
	 */
	private int pageIndex = 1;
	/**
	 * Mode of the latest request (1001 reload, 1002 load more, 1003 pull refresh), read later by
	 * QueryTagListTask to choose the progress dialog and list clearing.
	 */
	private int QUERY_TAG = 1001;
	// 预设全局Model
	private ForumDetail mForumDetail;
	/**
	 * Tab filter sent as Type, set by checkListener before each reload.
	 */
	private int requestType = 0;
	private ConfirmDialog mConfirmDialog;

	/**
	 * Single model shared by the adapter, the header builder and both tasks, so tasks mutate it in
	 * place and then notify the adapter.
	 */
	private BBSListModel mModel;

	/**
	 * The model is built here so the adapter created in onCreate and the first refreshHeadViewData
	 * call never see a null mModel.
	 */
	public BBSListActivity() {
		mModel = new BBSListModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail);
		// init runs before setAdapter so the header view is added first, which older ListView
		// versions require.
		init();
		mListAdapter = new BBSListAdapter(context, mModel);
		tag_listview.setAdapter(mListAdapter);
		// The launcher must supply a serializable "mForumDetail" extra, because the header and
		// both tasks read the forum id, name and image from it.
		mForumDetail = (ForumDetail) getIntent().getExtras().getSerializable("mForumDetail");
		// Draws the header from the freshly built model before any server data arrives; the first
		// request then redraws it.
		refreshHeadViewData();
		tag_listview.setOnItemClickListener(itemClick);
		huanyou_tag_rg.setOnCheckedChangeListener(checkListener);
		requestData(QUERY_TAG);
	}

	private void init() {
		// Message 1101 shows the network-error toast; requestData posts it when there is no
		// connection.
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1101:
					ToastDialog.showToast(context, getString(R.string.network_error));
					break;
				}
			}
		};
		add_new_question = (ImageView) findViewById(R.id.add_new_question);
		findViewById(R.id.activity_back_btn).setOnClickListener(clickEvent);
		huanyou_tag_rg = (RadioGroup) findViewById(R.id.huanyou_tag_rg);
		tag_listview = (CustomListView) findViewById(R.id.tag_listview);
		pullView = (PullToRefreshView) findViewById(R.id.pullView);
		// The header layout holds the pinned-topic container and the counters, and it scrolls with
		// the list as its first row.
		View header_view = LayoutInflater.from(context).inflate(R.layout.zhiyou_block_detail_list_head_item, null);
		tag_add = (TextView) header_view.findViewById(R.id.tag_add);
		joinImg = (ImageView) header_view.findViewById(R.id.join_img);
		linearMarkSub = (LinearLayout) header_view.findViewById(R.id.linearMarkSub);
		linearSearchSub = (LinearLayout) header_view.findViewById(R.id.linearSearchSub);
		tvImageView = (CircularImage) header_view.findViewById(R.id.tvImageView);
		attention_lay = (LinearLayout) header_view.findViewById(R.id.attention_lay);
		// tvTopicCount is bound to the tvTopicMemberCount view and later shows PostTotal, while
		// tvTopicMemberCount is bound to item_head_att_count and shows PeopleTotal.
		tvTopicCount = (TextView) header_view.findViewById(R.id.tvTopicMemberCount);
		tvTypeName = (TextView) header_view.findViewById(R.id.tvTypeName);
		tvTypeIntroduce = (TextView) header_view.findViewById(R.id.tvTypeIntroduce);
		tvTopicMemberCount = (TextView) header_view.findViewById(R.id.item_head_att_count);
		zhiding_layout = (LinearLayout) header_view.findViewById(R.id.zhiding_layout);
		tag_listview.addHeaderView(header_view);
		attention_lay.setOnClickListener(clickEvent);
		linearMarkSub.setOnClickListener(clickEvent);
		linearSearchSub.setOnClickListener(clickEvent);
		add_new_question.setOnClickListener(clickEvent);
		pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down restarts at page 1 under tag 1003, so no blocking progress dialog
				// appears.
				requestData(1003);
			}
		});
		tag_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestData(1002);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1104 comes from the new-post screen and 1109 from a topic detail; on RESULT_OK
		// both reload the list from page 1.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1104: // 刷新列表
				requestData(1001);
				break;
			case 1109: // 刷新列表
				requestData(1001);
				break;
			}
		}
	}

	// 刷新头部数据
	private void refreshHeadViewData() {
		final List<BBSQuestionDetail> mDingList = mModel.TopList;
		// Pinned rows are rebuilt from scratch on every refresh, so repeated calls do not stack
		// duplicates.
		zhiding_layout.removeAllViews();
		for (int i = 0; i < mDingList.size(); i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.bbs_list_ding, null);
			View topLine = view.findViewById(R.id.topLine);
			// Only the first pinned row shows its top divider.
			if (i == 0) {
				topLine.setVisibility(View.VISIBLE);
			} else {
				topLine.setVisibility(View.GONE);
			}
			TextView tag_ding_content = (TextView) view.findViewById(R.id.tag_ding_content);
			tag_ding_content.setText(mDingList.get(i).getContent().toString());
			// The view id stores the index plus one so the click handler can recover the item, for
			// example the third row gets id 3 and opens mDingList.get(2).
			view.setId(i + 1);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BBSDetailActivity.class);
					Bundle bundle = new Bundle();
					BBSQuestionDetail mQuestionDetail = mDingList.get(v.getId() - 1);
					bundle.putSerializable("mQuestionDetail", mQuestionDetail);
					bundle.putString("isFromTuiSong", "false");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1109);
				}
			});
			zhiding_layout.addView(view);
		}

		tvTopicCount.setText(mModel.PostTotal);
		tvTopicMemberCount.setText(String.valueOf(mModel.PeopleTotal));
		tvTypeName.setText(mForumDetail.getForumName());
		tvTypeIntroduce.setText("版主 : " + mModel.getHostName());
		ImageUtils.setImageFast(mForumDetail.getForumUrl().toString(), tvImageView, R.drawable.user_default);
		// IsFavorite "1" means the user has joined, so the button offers to leave; any other value
		// offers to join.
		if (mModel.getIsFavorite().equals("1")) {
			tag_add.setText("取消关注");
			joinImg.setImageResource(R.drawable.icon_bbs_no_attent);
		} else {
			tag_add.setText("加关注");
			joinImg.setImageResource(R.drawable.icon_bbs_attent);
		}

	}

	View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_back_btn:
				returnData();
				break;
			case R.id.add_new_question:
				// Only members may post. Non-members get a confirm dialog whose buttons are routed
				// back into this same listener as dlg_cancel and dlg_confirm.
				if (mModel.getIsFavorite().equals("1")) {
					Intent add_new_question_intent = new Intent(context, BBSAskQuestion.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mForumDetail", mForumDetail);
					add_new_question_intent.putExtras(bundle);
					startActivityForResult(add_new_question_intent, 1104);
				} else {
					mConfirmDialog = new ConfirmDialog(context, R.style.MyDialog);
					mConfirmDialog.showDialog(0, 0, 0, R.style.mystyle2);
					mConfirmDialog.setMTitle("提示");
					mConfirmDialog.setContent("只有加入版块才能发布新帖哦");
					mConfirmDialog.setPosContent("加入版块");
					mConfirmDialog.setTouchOutside(true);
					mConfirmDialog.setmOnClickListener(clickEvent);
				}
				break;
			case R.id.attention_lay:
				if (!DeviceInfo.isNetworkConnected(context)) {
					ToastDialog.showToast(context, getString(R.string.network_error));
				} else {
					BBSListActivity.ChangeStateTask mChangeStateTask = new BBSListActivity.ChangeStateTask();
					mChangeStateTask.execute();

				}
				break;
			case R.id.linearMarkSub:
				if (DeviceInfo.isNetworkConnected(context)) {
					Intent mingrentang_intent = new Intent(context, BBSListMinRenTang.class);
					startActivity(mingrentang_intent);
				} else {
					ToastDialog.showToast(context, getString(R.string.network_error));
				}

				break;
			case R.id.linearSearchSub:
				Intent search_intent = new Intent(context, BBSListSearch.class);
				search_intent.putExtra("forumId", mForumDetail.getForumId());
				startActivity(search_intent);
				break;
			case R.id.dlg_cancel:
				mConfirmDialog.dismiss();
				break;

			case R.id.dlg_confirm:
				// The confirm button is only reachable from the non-member dialog, so the task it
				// starts sends AddForum.
				BBSListActivity.ChangeStateTask mChangeStateTask = new BBSListActivity.ChangeStateTask();
				mChangeStateTask.execute();
				mConfirmDialog.dismiss();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// 跳过头部
			if (arg2 > 1) {
				if (DeviceInfo.isNetworkConnected(context)) {
					Intent intent = new Intent(context, BBSDetailActivity.class);
					Bundle bundle = new Bundle();
					BBSQuestionDetail mQuestionDetail = mModel.List.get(arg2 - 2);
					bundle.putSerializable("mQuestionDetail", mQuestionDetail);
					bundle.putString("isFromTuiSong", "false");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1109);
				} else {
					ToastDialog.showToast(context, getString(R.string.network_error));
				}
			}
		}
	};
	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.all_list:

				// Each tab switch stores its filter and reloads from page 1 with tag 1001.
				requestType = 0;
				requestData(1001);
				break;
			case R.id.new_list:

				requestType = 1;
				requestData(1001);
				break;
			case R.id.jinghua_list:

				requestType = 2;
				requestData(1001);
				break;
			default:
				break;
			}
		}
	};

	// 请求数据
	private void requestData(int queryTag) {
		// Without a connection, both the load-more footer and the pull header are ended so neither
		// stays spinning, and pageIndex and QUERY_TAG stay unchanged.
		if (!DeviceInfo.isNetworkConnected(context)) {
			mHandler.sendEmptyMessage(1101);
			ToastDialog.showToast(context, getString(R.string.network_error));
			tag_listview.onLoadMoreComplete();
			pullView.onHeaderRefreshComplete();
		} else {
			// QUERY_TAG is stored before the task starts because onPreExecute and onPostExecute
			// read this field rather than a task parameter.
			this.QUERY_TAG = queryTag;
			if (queryTag == 1001) { // 刷新
				pageIndex = 1;
			} else if (queryTag == 1002) { // 加载更多
				// Load more asks for the next page, for example from page 2 to page 3; the
				// increment happens before the reply, whether or not it succeeds.
				pageIndex = pageIndex + 1;
			} else if (queryTag == 1003) { // 下拉刷新
				pageIndex = 1;
			}
			QueryTagListTask mQueryTagListTask = new QueryTagListTask();
			mQueryTagListTask.execute();
		}

	}

	private class QueryTagListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a tag 1001 reload shows the blocking dialog, since pull refresh and load more
			// have their own indicators.
			if (QUERY_TAG == 1001) {
				showProgressDialog("正在查询...");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				// The request asks for ten items per page, filtered by requestType and paged by
				// pageIndex, with all numbers sent as strings.
				jsonObject2.put("UserId", UserPreference.getUserInfo(0, context));
				jsonObject2.put("UserType", "1");
				jsonObject2.put("ForumId", mForumDetail.getForumId() + "");
				jsonObject2.put("Sort", "0");
				jsonObject2.put("Type", requestType + "");// 0 全部，1 最新 2，精华
				jsonObject2.put("PageIndex", pageIndex + "");// 页面index
				jsonObject2.put("PageSize", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DataForApi mDataForApi = new DataForApi(context, "QueryBBSList", jsonObject2);
			// This list query is sent with the unsigned parameter set, while ChangeStateTask uses
			// the signed one.
			String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					mDataForApi.getNameValuePairWithoutSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// Both loading indicators are ended first, so they stop whatever the outcome of
			// parsing.
			pullView.onHeaderRefreshComplete();
			tag_listview.onLoadMoreComplete();
			// ConfigUtils.isClearData decides from the tag whether old rows are dropped. Both
			// TopList and List are cleared together before the new page is appended.
			if (ConfigUtils.isClearData(QUERY_TAG)) {
				mModel.TopList.clear();
				mModel.List.clear();
				mListAdapter.notifyDataSetChanged();
			}
			JSONObject jo3;
			try {
				jo3 = new JSONObject(result);
				// Code "0" means success. Otherwise the server's Msg is toasted and the model
				// keeps whatever clearing already happened.
				if (jo3.getString("Code").equals("0")) {
					JSONObject mData = jo3.getJSONObject("Data");
					mModel.PeopleTotal = mData.getString("PeopleTotal");
					mModel.PostTotal = mData.getString("PostTotal");
					mModel.IsFavorite = mData.getString("IsFavorite");// 已经关注
					mModel.setHostName(mData.getString("HostName"));

					mHandler.sendEmptyMessage(1103);
					// New topics are appended after existing rows, and the pinned list is
					// refilled, then the header is redrawn from it.
					mModel.List.addAll(JsonUtil.Json2List(mData.getJSONArray("List").toString(), BBSQuestionDetail.class));
					mModel.TopList.addAll(JsonUtil.Json2List(mData.getJSONArray("TopList").toString(), BBSQuestionDetail.class));
					refreshHeadViewData();
					// ConfigUtils.isLoadEnd compares the current page with the server's Count to
					// tell the list whether to offer further load-more calls.
					if (ConfigUtils.isLoadEnd(pageIndex, mData.getString("Count"))) {
						tag_listview.setIsLoadEnd(true);
					} else {
						tag_listview.setIsLoadEnd(false);
					}
					mListAdapter.notifyDataSetChanged();
				} else {
					ToastDialog.showToast(context, jo3.getString("Msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 关注or取消关注
	private class ChangeStateTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在更新...");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("UserId", UserPreference.getUserInfo(0, context) + "");
				jsonObject2.put("ForumId", mForumDetail.getForumId() + "");
				jsonObject2.put("UserType", "1");// 用户类型 默认1
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DataForApi mDataForApi = null;
			// The endpoint is chosen from the current membership flag: a member sends DeleteForum
			// and anyone else sends AddForum.
			if (mModel.getIsFavorite().equals("1")) {
				mDataForApi = new DataForApi(context, "DeleteForum", jsonObject2);
			} else {
				mDataForApi = new DataForApi(context, "AddForum", jsonObject2);
			}
			String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					mDataForApi.getNameValueWithSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// HttpUtils.doPost signals a failed post with the string "doPostError", which is
			// reported as a network error before any JSON parsing.
			if (result.equals("doPostError")) {
				ToastDialog.showToast(context, getString(R.string.network_error));
				return;
			}
			DataDetailDo mResult = JsonUtil.Json2T(result, DataDetailDo.class);
			if (mResult.getCode().equals("0")) {
				// On success the application-wide refresh flag is set. The join state and member
				// count are then changed locally instead of being re-fetched, for example
				// PeopleTotal "12" becomes "13" on joining.
				MyApplication.getInstance().setNeedRefresh(true);
				if (mModel.getIsFavorite().equals("0")) {
					mModel.setIsFavorite("1");
					mModel.PeopleTotal = String.valueOf(Integer.valueOf(mModel.PeopleTotal) + 1);
					Toast.makeText(context, "成功加入版块", Toast.LENGTH_LONG).show();
					refreshHeadViewData();
				} else {
					mModel.setIsFavorite("0");
					mModel.PeopleTotal = String.valueOf(Integer.valueOf(mModel.PeopleTotal) - 1);
					Toast.makeText(context, "成功退出版块", Toast.LENGTH_LONG).show();
					refreshHeadViewData();
				}
			} else {
				// A failure message is toasted only when StringUtil.isNoData reports the code as
				// having data.
				if (!StringUtil.isNoData(mResult.getCode())) {
					ToastDialog.showToast(context, mResult.getMsg());
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the caller still receives RESULT_OK with the forum detail.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnData();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns mForumDetail to the launching activity with RESULT_OK and then closes this screen.
	 */
	private void returnData() {
		Intent intent = new Intent();
		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("mForumDetail", mForumDetail);
		intent.putExtras(bundle2);
		setResult(RESULT_OK, intent);
		finish();
	}
}
