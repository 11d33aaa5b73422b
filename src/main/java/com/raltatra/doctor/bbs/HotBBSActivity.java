/*
 * Lists the posts of one forum from the QueryBBSList API, using the "ForumId" and "Type" intent
 * extras as request fields; Type also picks the screen title. requestData sets QUERY_TAG and
 * pageIndex and starts QueryMyHuanyouTask. That task posts the forum id, type and page, then
 * parses the reply into mModel, which the adapter shares. Tapping a row opens BBSDetailActivity
 * for a result, and a RESULT_OK return reloads from page one. Network, empty and loading states
 * are reported to ListViewHandler through message codes.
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
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.handlers.ListViewHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class HotBBSActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout network_error;
	private LinearLayout no_data_txt;// 无数据的提示界面
	private LinearLayout loadingview;
	private BBSListAdapter question_listadapter;
	private CustomListView huanyou_listview;
	private ListViewHandler mListViewHandler;
	private int pageIndex = 1;
	private BBSListModel mModel = new BBSListModel();
	private int QUERY_TAG = 1001;

	/**
	 * Both are read once in onCreate and sent unchanged with every page request.
	 */
	private String Forumid;
	private String Type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listivew);
		// Read before init because init uses Type to choose the title.
		Forumid = getIntent().getStringExtra("ForumId");
		Type = getIntent().getStringExtra("Type");
		init();

		huanyou_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestData(1002);
			}
		});

		// Must exist before requestData runs, since every request path sends messages through it.
		mListViewHandler = new ListViewHandler(Looper.myLooper(), huanyou_listview,
				network_error, no_data_txt, loadingview);
		question_listadapter = new BBSListAdapter(context, mModel);
		huanyou_listview.setAdapter(question_listadapter);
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
			// The list position is one ahead of the model index, so position 1 opens mModel.List
			// index 0.
			BBSQuestionDetail mQuestionDetail = mModel.List.get(position - 1);
			Intent intent = new Intent(context, BBSDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mQuestionDetail", mQuestionDetail);
			bundle.putString("isFromTuiSong", "false");
			intent.putExtras(bundle);
			startActivityForResult(intent, 1109);
		}
	};

	private void init() {
		// The back button's listener is attached straight to the view because no field keeps it.
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		huanyou_listview = (CustomListView) findViewById(R.id.activity_listivew);
		huanyou_listview.setOnItemClickListener(itemEvent);
		// Type "3" and "1" each set their own title text, and any other value keeps the layout's
		// default title.
		if (Type.equals("3")) {// 热门推荐
			TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
			title.setText("热帖推荐");
		} else if (Type.equals("1")) {// 最新推荐
			TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
			title.setText("最新话题");
		}
		network_error = (RelativeLayout) findViewById(R.id.network_error);
		no_data_txt = (LinearLayout) findViewById(R.id.no_data);
		loadingview = (LinearLayout) findViewById(R.id.loadingview);

		// 事件
		network_error.setOnClickListener(this);
		no_data_txt.setOnClickListener(this);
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
	 * Offline, it sends 1101, shows a toast and ends both indicators without starting a task.
	 * Otherwise 1001 resets to page 1 and sends 1106, 1002 moves forward one page, and 1003 resets
	 * to page 1; any other tag keeps the page.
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
		new QueryMyHuanyouTask().execute();
	}

	private class QueryMyHuanyouTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ForumId", Forumid);
				jsonObject.put("Type", Type);
				jsonObject.put("PageIndex", pageIndex + "");
				// Pages hold 10 items, and PageIndex is sent as a string.
				jsonObject.put("PageSize", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
					new DataForApi(context, "QueryBBSList", jsonObject).getNameValuePairWithoutSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog, the refresh indicator and the load-more indicator are all
			// closed first, whatever tag started the request.
			dismissProgressDialog();
			huanyou_listview.onRefreshComplete();
			huanyou_listview.onLoadMoreComplete();
			// Only tag 1001 clears the list here, so with 1002 or 1003 the new page is appended to
			// the items already shown.
			if (QUERY_TAG == 1001 || QUERY_TAG == 1001) {
				mModel.List.clear();
				question_listadapter.notifyDataSetChanged();
			}
			// "doPostError" is the marker string checked for a failed post; it sends 1101 and
			// stops before any parsing.
			if (result.equals("doPostError")) {
				mListViewHandler.sendEmptyMessage(1101);
				return;
			}
			DataDetailDo mResult = JsonUtil.Json2T(result, DataDetailDo.class);
			if (mResult.getCode().equals("0")) {
				// ConfigUtils.isLoadEnd decides from pageIndex and the server's Count whether
				// load-more stays enabled.
				if (ConfigUtils.isLoadEnd(pageIndex, mResult.getData().getCount())) {
					huanyou_listview.setIsLoadEnd(true);
				} else {
					huanyou_listview.setIsLoadEnd(false);
				}
				mModel.List.addAll(JsonUtil
						.Json2List(mResult.getData().getList().toString(), BBSQuestionDetail.class));
				// The size tested is the whole accumulated list, so it is zero only when nothing
				// has loaded on any page.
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
