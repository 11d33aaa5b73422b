/*
 * Shows the signed-in doctor's question list fetched with State "1", ten items per page, in a
 * pull-to-refresh list with a status footer. setupView wires the list and starts the first load.
 * loadNetData runs the request on a worker thread and posts a Message whose what is the page size
 * (or -1 on failure), whose obj is the parsed list and whose arg1 is the action: 1 initial, 2 pull
 * refresh, 3 next page. The handler replaces or appends to mQList.qList and sets curLvDataState,
 * which onScrollStateChanged reads to decide whether to fetch the next page. Tapping an unread
 * item marks it read on the server, which then triggers a refresh from page 1.
 */
package com.raltatra.doctor.onlinechat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.DoctorQuestionListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.HuanyouQuestionListModel;
import com.raltatra.doctor.a.model.bean.QuestionDetail;
import com.raltatra.doctor.onlinechat.QuestionDetailActivity;
import com.raltatra.doctor.util.LogUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.PullToRefreshListView;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已回复
 */
public class HadReplyFragment extends Fragment implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener {
	private static final String TAG = "HadReplyFragment======>>";
	private Activity activity;
	private TextView footer_textview;
	private ProgressBar footer_progressbar;
	private View footer_view; // footer view
	private View contentView;
	/**
	 * Footer state set by the handler: 4 when the last page held fewer than ten items, 5 when it
	 * held exactly ten or the load failed, 6 when the list is empty. Only 5 lets a scroll to the
	 * footer load another page.
	 */
	private int curLvDataState;// 假设Listview现在的状态
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Last page requested. onRefresh resets it to 1, the scroll handler advances it, and a failed
	 * next-page load rolls it back.
	 */
	private int pageIndex = 1; // 页数
	private DoctorQuestionListAdapter adapter;
	/**
	 * Set by the worker thread when a request starts and cleared by the handler. This stops a
	 * scroll from starting a second next-page load while one is in flight.
	 */
	private boolean loading = false;
	/**
	 * Model shared with the adapter. Only the handler changes qList, and it notifies the adapter
	 * afterwards.
	 */
	private HuanyouQuestionListModel mQList = new HuanyouQuestionListModel();
	/**
	 * Count from the last successful response. onRefresh zeroes it, and a "-2" response broadcasts
	 * zero counts only while it is still 0.
	 */
	private int total = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_latest_problem, null);
		setupView(contentView);
		return contentView;
	}

	private void setupView(View contentView) {
		footer_view = LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, null);
		footer_textview = (TextView) footer_view
				.findViewById(R.id.listview_foot_more);
		footer_progressbar = (ProgressBar) footer_view
				.findViewById(R.id.listview_foot_progress);
		adapter = new DoctorQuestionListAdapter(activity, mQList);
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pullToRefreshListView);
		pullToRefreshListView.addFooterView(footer_view);// 添加底部视图
																// 必须在setadapter前
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnScrollListener(this);
		pullToRefreshListView.setOnRefreshListener(this);

		// The first load fetches page 1 with action 1, so its result replaces whatever the list
		// holds.
		loadNetData(1, handler, 1);
	}

	// 加载网络数据
	public void loadNetData(int pageIndex, final Handler handler,
			final int listview_action) {
		// Every outcome, including exceptions, reaches the handler through the finally block, so
		// loading is always cleared and the footer spinner hidden.
		new Thread() {
			public void run() {
				loading = true;
				Message message = new Message();
				try {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("DoctorId",
							UserPreference.getUserInfo(0, activity));
					jsonObject2.put("State", "1");
					jsonObject2.put("PageIndex", String.valueOf(pageIndex));
					// PageSize 10 must match the 10 the handler compares page sizes against, or
					// the end-of-list test breaks.
					jsonObject2.put("PageSize", String.valueOf(10));
					String serverURL = "https://svrapi.example/WebServiceMobileClientApi.asmx/Excute";
					String methodname = "QueryMyQuestionList";
					String strResult = HttpUtils.doPost(serverURL,
							new DataForApi(activity, methodname, jsonObject2)
									.getNameValuePairWithoutSign());
					JSONObject jo3 = new JSONObject(strResult);
					List<QuestionDetail> mQuestionDetailList = new ArrayList<QuestionDetail>();
					String resultCode = jo3.getString("Code");
					// Code "0" parses the page, broadcasts Count and UnreadNum with type 3, and
					// keeps Count in total.
					if (resultCode.equals("0")) {
						JSONObject data = jo3.getJSONObject("Data");
						JSONArray mArray = data.getJSONArray("List");
						int number = Integer.valueOf(data.getString("Count"));
						int unreadNum = Integer.valueOf(data.getString("UnreadNum"));
						Intent intent = new Intent(
								"com.raltatra.doctor.UPDATETOPNUMRECEIVER");
						intent.putExtra("number", number);
						intent.putExtra("unreadNum", unreadNum);
						intent.putExtra("type", 3);
						activity.sendBroadcast(intent);
						total = number;
						if (mArray != null && mArray.length() != 0) {
							for (int i = 0; i < mArray.length(); i++) {
								// RecordCount ends up equal to this page's length, not the overall
								// Count.
								mQList.RecordCount = mArray.length();
								JSONObject mJo = mArray.getJSONObject(i);
								QuestionDetail mQuestionDetail = new QuestionDetail();
								mQuestionDetail.setAddTime(mJo
										.getString("AddTime"));
								mQuestionDetail.setContent(mJo
										.getString("Content"));
								mQuestionDetail.setUserName(mJo
										.getString("UserName"));
								mQuestionDetail.setQuestionId(mJo
										.getString("QuestionId"));
								mQuestionDetail.setReplyNum(mJo
										.getString("ReplyNum"));
								mQuestionDetail.setImgUrl(mJo
										.getString("UserPhoto"));
								mQuestionDetail.setNickName(mJo.getString("NickName"));
								mQuestionDetail.setIsRead(mJo
										.getString("IsRead"));
								mQuestionDetailList.add(mQuestionDetail);
							}
						}
						// what carries the page size (0 or more) so the handler can tell success
						// from failure, which uses -1.
						message.what = mQuestionDetailList.size();
						message.obj = mQuestionDetailList;
					} else if(resultCode.equals("-2")){
						if (total == 0) {
							Intent intent = new Intent(
									"com.raltatra.doctor.UPDATETOPNUMRECEIVER");
							intent.putExtra("number", 0);
							intent.putExtra("unreadNum", 0);
							intent.putExtra("type", 3);
							activity.sendBroadcast(intent);
						}
						message.what = mQuestionDetailList.size();
						message.obj = mQuestionDetailList;
					} else {
						Intent intent = new Intent(
								"com.raltatra.doctor.UPDATETOPNUMRECEIVER");
						intent.putExtra("number", 0);
						intent.putExtra("unreadNum", 0);
						intent.putExtra("type", 3);
						activity.sendBroadcast(intent);
						message.what = mQuestionDetailList.size();
						message.obj = mQuestionDetailList;
						LogUtil.e("HadReplyFragment==>", jo3.getString("Msg")
								.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// -1 marks any failure, such as a missing field or a non-numeric Count. The
					// exception rides in obj, but the handler never reads it.
					message.what = -1;
					message.obj = e;
				} finally {
					message.arg1 = listview_action;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment, so handleMessage
	 * runs there and may touch views and the adapter's list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			if (msg.what >= 0) {
				@SuppressWarnings("unchecked")
				List<QuestionDetail> qList = (List<QuestionDetail>) msg.obj;
				// Actions 1 and 2 replace the list; action 3 appends the next page.
				switch (msg.arg1) {
				case 1:
				case 2:
					mQList.qList.clear();
					mQList.qList.addAll(qList);
					break;
				case 3:
					mQList.qList.addAll(qList);
					break;
				default:
					break;
				}
				// A short page marks the end: 7 items gives state 4 and the full-load footer.
				// Exactly ten gives state 5, so the next scroll to the footer requests the
				// following page.
				if (qList.size() < 10) {
					curLvDataState = 4;
					adapter.notifyDataSetChanged();
					footer_textview.setText(R.string.load_full);
				} else if (qList.size() == 10) {
					curLvDataState = 5;
					adapter.notifyDataSetChanged();
					footer_textview.setText(R.string.load_more);

				}
			} else if (msg.what == -1) {
				// Leaving state 5 after a failure lets the next scroll to the footer retry.
				curLvDataState = 5;
				footer_textview.setText(R.string.load_error);
				ToastDialog.showToast(activity, activity.getResources().getString(R.string.network_error));
				if (msg.arg1 == 3) {// 下一页加载失败，页数退回，重试时仍加载该页
					pageIndex = pageIndex - 1;
				}
			}
			// This check runs after merging, so an empty refresh, or a failure with nothing
			// loaded, shows the empty footer and blocks paging through state 6.
			if (mQList.qList.size() == 0) {
				curLvDataState = 6;
				footer_textview.setText(R.string.load_empty);
			}
			footer_progressbar.setVisibility(View.GONE);
			// Only a pull refresh ends the header's refreshing state, labelled with the current
			// local time, and jumps back to the top.
			if (msg.arg1 == 2) {
				pullToRefreshListView.onRefreshComplete("\u6700\u8fd1\u66f4\u65b0\uff1a"
						+ new Date().toLocaleString());
				pullToRefreshListView.setSelection(0);
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		/** position从1开始,而不是0 **/
		if (position == 0 || view == footer_view) {
			return;
		}
		// IsRead "0" starts ReadQuestionTask, which reloads page 1 once the server confirms. The
		// detail screen opens at once without waiting for it.
		if (mQList.qList.get(position - 1).getIsRead().equals("0")) {
			new ReadQuestionTask().execute(mQList.qList.get(position - 1).getQuestionId());
		}
		Intent intent = new Intent(activity, QuestionDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("isMyQuetion", "false");
		bundle.putSerializable("questionInfo", mQList.qList.get(position - 1));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Resetting pageIndex and total before loading with action 2 makes the result replace the
		// list and lets a "-2" reply broadcast zero counts.
		pageIndex = 1;
		total = 0;
		loadNetData(pageIndex, handler, 2);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded so the list's own pull-to-refresh scroll handling still runs.
		pullToRefreshListView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		pullToRefreshListView.onScrollStateChanged(view, scrollState);

		// With an empty list there is nothing to page; the first load and refresh use other paths.
		if (mQList.qList.size() == 0) {
			return;
		}

		boolean scrollEnd = false;
		try {
			// The end is reached when the footer is the last visible row. Any exception here
			// counts as not at the end.
			if (view.getPositionForView(footer_view) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		// This needs state 5 and no load in flight. For example, with page 2 shown it requests
		// page 3 with action 3 so the result is appended.
		if (scrollEnd && curLvDataState == 5 && !loading) {

			pullToRefreshListView.setTag(7);
			footer_textview.setText(R.string.load_ing);
			footer_progressbar.setVisibility(View.VISIBLE);

			pageIndex = pageIndex + 1;
			loadNetData(pageIndex, handler, 3);
		}

	}

	/**
	 * The lifecycle overrides below only call super and log under TAG.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.i(TAG, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.i(TAG, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.i(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
	}

	/**
	 * Marks one question read by posting UpdateReadState with its id and Type "5". It returns the
	 * reply body as text, or null on any failure.
	 */
	private class ReadQuestionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String questionId = params[0];
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("Id", questionId);
				jsonObject2.put("Type", "5");
				String serverURL = "https://svrapi.example/WebServiceMobileClientApi.asmx/Excute";
				String methodname = "UpdateReadState";
				String strResult = HttpUtils.doPost(serverURL,
						new DataForApi(activity, methodname, jsonObject2)
								.getNameValueWithSign());
				result = strResult.toString();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject jo3 = new JSONObject(result);
					String code = jo3.getString("Code");
					// Only a Code "0" reply reloads page 1 so the list shows the new read state.
					// Parse failures are printed and ignored.
					if (code.equals("0")) {
						onRefresh();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
