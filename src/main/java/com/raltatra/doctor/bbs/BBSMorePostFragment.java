/*
 * Fragment that lists posts for the user named in its arguments: when "Position" is "0" it queries
 * QueryPostList, and otherwise QueryReplyPostList. Loading is lazy, and the first page is
 * requested only once the fragment is visible with an empty list, from either setUserVisibleHint
 * or onResume. requestData sets pageIndex and QUERY_TAG and starts QueryPostTask. The task hands
 * those values, the list, the adapter and the handler to ConfigUtils.dealResult, which processes
 * the response. Pull-to-refresh, load-more, the error-view retry and a RESULT_OK return from the
 * detail screen each trigger a new request.
 */
package com.raltatra.doctor.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.bbs.adapter.BBSListAdapter;
import com.raltatra.doctor.bbs.bean.BBSListModel;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.handlers.ListViewHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSMorePostFragment extends Fragment {

	private RelativeLayout network_error;
	private LinearLayout no_data_txt;// 无数据的提示界面
	private LinearLayout loadingview;
	private BBSListAdapter bbsListAdapter;
	private CustomListView bbs_listview;
	private BBSListModel bbsListModel = new BBSListModel();
	/**
	 * Fragment arguments that provide UserId, UserType and Position, read by the background task.
	 */
	private Bundle mBundle;
	private ListViewHandler mListViewHandler;
	private int pageIndex = 1;
	private int QUERY_TAG = 1001;
	/**
	 * Host activity, refreshed from getActivity; it is null whenever the fragment is not attached.
	 */
	private Activity mContext;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		mContext = getActivity();
		// The empty-list check stops the list from reloading every time the page becomes visible
		// again, and the null check skips calls made while no activity is attached.
		if (isVisibleToUser && bbsListModel.getList().size() == 0 && mContext != null) {
			requestData(1001);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mBundle = getArguments();
		View contextView = inflater.inflate(com.raltatra.doctor.R.layout.fragment_item2, container, false);
		bbs_listview = (CustomListView) contextView.findViewById(com.raltatra.doctor.R.id.list);
		bbsListAdapter = new BBSListAdapter(mContext, bbsListModel);
		bbs_listview.setAdapter(bbsListAdapter);
		network_error = (RelativeLayout) contextView.findViewById(com.raltatra.doctor.R.id.network_error);
		no_data_txt = (LinearLayout) contextView.findViewById(com.raltatra.doctor.R.id.no_data);
		loadingview = (LinearLayout) contextView.findViewById(com.raltatra.doctor.R.id.loadingview);

		// Created in onCreateView, so status messages can only be sent after the view exists.
		mListViewHandler = new ListViewHandler(Looper.myLooper(), bbs_listview,
				network_error, no_data_txt, loadingview);
		initListViewListener();

		network_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with tag 1003 only when connected; otherwise only a toast is shown.
				if (DeviceInfo.isNetworkConnected(mContext)) {
					requestData(1003);
				} else {
					Toast.makeText(mContext, "网络连接错误，请检查你的网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return contextView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a fragment that is already visible when it resumes but has no data yet.
		if (getUserVisibleHint() && bbsListModel.getList().size() == 0) {
			requestData(1001);
		}
	}

	private void initListViewListener() {
		bbs_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (parent.getId()) {
				case com.raltatra.doctor.R.id.list:
					Intent detail_intent = new Intent(mContext, BBSDetailActivity.class);
					// The item is taken at position minus one, so position 1 passes the first list
					// entry.
					detail_intent.putExtra("mQuestionDetail", bbsListModel.getList().get(position - 1));
					// Request code 1104 is the one onActivityResult reloads on.
					startActivityForResult(detail_intent, 1104);
					break;

				default:
					break;
				}
			}
		});
		bbs_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh uses tag 1003, which restarts at page 1 without the 1106
				// message.
				requestData(1003);
			}
		});

		bbs_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestData(1002);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1104:
				requestData(1001);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Offline, it sends 1101, ends the refresh indicator and starts no task. Otherwise 1001 resets
	 * to page 1 and sends 1106, 1002 moves forward one page, and every other tag resets to page 1.
	 */
	private void requestData(int queryTag) {
		if (!DeviceInfo.isNetworkConnected(mContext)) {
			mListViewHandler.sendEmptyMessage(1101);
			bbs_listview.onRefreshComplete();
			return;
		}
		if (queryTag == 1001) {
			pageIndex = 1;
			mListViewHandler.sendEmptyMessage(1106);
		} else if (queryTag == 1002) {
			pageIndex++;
		} else {
			pageIndex = 1;
		}
		// Stored after the page is set; dealResult receives this value when the response arrives.
		QUERY_TAG = queryTag;
		new QueryPostTask().execute();
	}

	private class QueryPostTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserId", mBundle.getString("UserId"));
				jsonObject.put("UserType", mBundle.getString("UserType"));
				jsonObject.put("PageIndex", pageIndex + "");
				jsonObject.put("PageSize", "10");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DataForApi queryData = new DataForApi(mContext,
					"0".equals(mBundle.getString("Position")) ? "QueryPostList" : "QueryReplyPostList",
					jsonObject);
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
					queryData.getNameValuePairWithoutSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// Successful posts are handed whole to dealResult, and the "doPostError" marker sends
			// 1105 instead.
			if (!result.equals("doPostError")) {
				ConfigUtils.dealResult(mContext, bbs_listview, QUERY_TAG, bbsListModel.getList(), result,
						BBSQuestionDetail.class, pageIndex, bbsListAdapter, mListViewHandler);
			} else {
				mListViewHandler.sendEmptyMessage(1105);
			}

		}
	}

}
