/*
 * Shows the signed-in user's favourite forum posts, fetched page by page from the
 * QueryBBSFavoriteList API into a CustomListView. requestData records the request kind in
 * QUERY_TAG and sets pageIndex, then starts QueryShoucangTask. The task's background step posts
 * the user id and page, and onPostExecute reads QUERY_TAG again to decide whether to clear mModel
 * before appending the parsed page. Tapping a row opens BBSDetailActivity for a result, and a
 * RESULT_OK return reloads from page one. The error, empty and loading views are driven by
 * messages sent to ListViewHandler.
 */
package com.raltatra.doctor.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DataDetailDo;
import com.raltatra.doctor.bbs.adapter.BBSListAdapter;
import com.raltatra.doctor.bbs.bean.BBSListModel;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.handlers.ListViewHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSMainMyShoucang extends BaseActivity implements View.OnClickListener {
	private RelativeLayout network_error;
	private LinearLayout no_data_txt;// 无数据的提示界面
	private LinearLayout loadingview;
	private BBSListAdapter question_listadapter;
	private CustomListView huanyou_listview;
	private ListViewHandler mListViewHandler;
	/**
	 * One-based page number sent as PageIndex: tags 1001 and 1003 reset it to 1, and 1002 adds
	 * one.
	 */
	private int pageIndex = 1;
	/**
	 * Shared with the adapter, so the task fills mModel.List in place and the rows appear once
	 * notifyDataSetChanged is called.
	 */
	private BBSListModel mModel = new BBSListModel();
	/**
	 * Tag of the latest requestData call, read later by onPostExecute when the response arrives.
	 */
	private int QUERY_TAG = 1001;
	// 顶部标题
	private TextView activity_back_btn, activity_title_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listivew);
		init();
		huanyou_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestData(1002);
			}
		});

		// Built before the first requestData call because requestData and the task both send
		// status messages through it.
		mListViewHandler = new ListViewHandler(Looper.myLooper(), huanyou_listview, network_error, no_data_txt,
				loadingview);
		question_listadapter = new BBSListAdapter(context, mModel);
		huanyou_listview.setAdapter(question_listadapter);
		// The first load uses tag 1001, so it starts at page 1 and clears the list on return.
		requestData(1001);
	}

	AdapterView.OnItemClickListener itemEvent = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 判断网络
			if (DeviceInfo.getNetworkState(context) == 0) {
				ToastDialog.showToast(context, getResources().getString(R.string.network_error));
				return;
			}
			// The model index is one less than the list position, so tapping position 3 opens
			// mModel.List index 2.
			BBSQuestionDetail mQuestionDetail = mModel.List.get(position - 1);
			question_listadapter.notifyDataSetChanged();
			Intent intent = new Intent(context, BBSDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mQuestionDetail", mQuestionDetail);
			bundle.putString("isFromTuiSong", "false");
			intent.putExtras(bundle);
			// Request code 1109 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 1109);
		}
	};

	private void init() {
		activity_back_btn = (TextView) findViewById(R.id.comm_top_bar_left_btn);
		activity_title_content = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		huanyou_listview = (CustomListView) findViewById(R.id.activity_listivew);
		huanyou_listview.setOnItemClickListener(itemEvent);

		activity_title_content.setText("我的收藏");
		network_error = (RelativeLayout) findViewById(R.id.network_error);
		no_data_txt = (LinearLayout) findViewById(R.id.no_data);
		loadingview = (LinearLayout) findViewById(R.id.loadingview);

		// 事件
		network_error.setOnClickListener(this);
		// Tapping the error or empty view retries with a full reload.
		no_data_txt.setOnClickListener(this);
		activity_back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.network_error:
		case R.id.no_data:
			requestData(1001);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads, so cancelling the detail screen leaves the list as it
		// is.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1109:
				requestData(1001);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Offline, it sends 1101, shows a toast and closes both the load-more and refresh indicators,
	 * without starting a task or changing pageIndex. Online, 1001 resets to page 1 and sends 1106,
	 * 1002 moves one page forward, and 1003 resets to page 1 with no message. Any other tag keeps
	 * the current page.
	 */
	private void requestData(int queryTag) {
		if (!DeviceInfo.isNetworkConnected(context)) {
			mListViewHandler.sendEmptyMessage(1101);
			ToastDialog.showToast(context, getString(R.string.network_error));
			huanyou_listview.onLoadMoreComplete();
			huanyou_listview.onRefreshComplete();
			return;
		}
		QUERY_TAG = queryTag;
		if (queryTag == 1001) {
			pageIndex = 1;
			mListViewHandler.sendEmptyMessage(1106);
		} else if (queryTag == 1002) {
			pageIndex++;
		} else if (queryTag == 1003) {
			pageIndex = 1;
		}
		// The task reads pageIndex when it runs, so the value set just above is the one sent.
		new QueryShoucangTask().execute();
	}

	private class QueryShoucangTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The user id comes from preference slot 0, UserType is fixed at "1", and pages
				// hold 10 items.
				jsonObject.put("UserId", UserPreference.getUserInfo(0, context));
				jsonObject.put("UserType", "1");
				jsonObject.put("PageIndex", pageIndex + "");
				jsonObject.put("PageSize", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
					new DataForApi(context, "QueryBBSFavoriteList", jsonObject).getNameValuePairWithoutSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// Tags 1001 and 1003 clear the list before the new page is added, while 1002 keeps the
			// existing items so the next page is appended after them.
			switch (QUERY_TAG) {
			case 1001:
				dismissProgressDialog();
				mModel.List.clear();
				break;
			case 1002:
				huanyou_listview.onLoadMoreComplete();
				break;
			case 1003:
				mModel.List.clear();
				huanyou_listview.onRefreshComplete();
				break;
			default:
				break;
			}
			// Called here so the cleared list is shown even when the request failed and the method
			// returns early.
			question_listadapter.notifyDataSetChanged();
			if (result.equals("doPostError")) {
				mListViewHandler.sendEmptyMessage(1101);
				return;
			}
			DataDetailDo mResult = JsonUtil.Json2T(result, DataDetailDo.class);
			// Code "0" is the success path; the other codes are split below into no-data and
			// error.
			if (mResult.getCode().equals("0")) {
				// ConfigUtils.isLoadEnd compares the current page with the Count the server
				// reports to decide whether load-more stays enabled.
				if (ConfigUtils.isLoadEnd(pageIndex, mResult.getData().getCount())) {
					huanyou_listview.setIsLoadEnd(true);
				} else {
					huanyou_listview.setIsLoadEnd(false);
				}
				mModel.List.addAll(JsonUtil
						.Json2List(mResult.getData().getList().toString(), BBSQuestionDetail.class));
				// Checks the whole accumulated list, not just this page, so an empty page 2 after
				// a full page 1 still sends 1103.
				if (mModel.List.size() == 0) {
					mListViewHandler.sendEmptyMessage(1105);
				} else {
					mListViewHandler.sendEmptyMessage(1103);
					question_listadapter.notifyDataSetChanged();
				}
			} else if (StringUtil.isNoData(mResult.getCode())) {
				mListViewHandler.sendEmptyMessage(1105);
			} else {
				ToastDialog.showToast(context, mResult.getMsg());
				mListViewHandler.sendEmptyMessage(1101);
			}

		}
	}

}
