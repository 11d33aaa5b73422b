/*
 * Shows a paged list of referral orders with OrderState "3" for the logged-in doctor.
 * QueryPhoneTask fetches each page into the shared QueryWaitPayModel, which QueryCheckListAdapter
 * draws. onCreateView loads page one, and the adapter's callback asks for the next page by
 * advancing currentPage and setting Query_Tag to LOAD_MORE, so that reply is appended rather than
 * replacing the list. Tapping an unread row marks it read locally, lowers the host activity's
 * badge and the application counter, and sends ReadTask before opening the detail screen. A
 * RESULT_OK from that screen adjusts the application counts and reloads from page one.
 */
package com.raltatra.doctor.suo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.QueryCheckListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.QueryWaitPayModel;
import com.raltatra.doctor.a.model.bean.TransferDetail;
import com.raltatra.doctor.suo.ZhuanZhenOrderDetailActivity;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomProgressDlg;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: NoPassFragment.java
 * @Description: 不通过
 */
@SuppressLint("ValidFragment")
public class NoPassFragment extends Fragment {
	private CustomProgressDlg dialog;
	private ListView waitlistview;
	/**
	 * One-based page index sent as PageIndex; load-more advances it, a "-2" reply on a later page
	 * steps it back, and a detail result resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Sent as PageSize and also used to detect the last page: a reply with fewer rows than this
	 * sets the adapter's isEnd.
	 */
	private int EACH_PAGE_SIZE = 10;
	/**
	 * Shared with the adapter; the click handler reads rows by list position, so this list must
	 * stay in the order the adapter shows.
	 */
	private QueryWaitPayModel mQuerypayModel = new QueryWaitPayModel();
	private QueryCheckListAdapter qpaylistadapter;
	/**
	 * 1001 makes the next successful reply replace the list; LOAD_MORE (1002) makes it append.
	 */
	private int Query_Tag = 1001;
	private static final int NETWORK_ERROR = 1101; // 网络错误的what
	private static final int IS_NO_DATA = 1102; // 数据为空的what
	private LinearLayout no_data_txt; // 数据为空的tip
	private RelativeLayout network_error; // 网络错误的tip
	private static int LOAD_MORE = 1002;
	/**
	 * Found in the host activity's layout rather than this fragment's view, so it holds the unread
	 * badge that the activity also shows.
	 */
	private TextView noticeview;
	private MyApplication myApplication;
	/**
	 * Written on click just before ReadTask starts and read by that task in the background, so it
	 * carries the id of the unread order clicked last.
	 */
	private String orderid;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case NETWORK_ERROR:
				waitlistview.setVisibility(View.GONE);
				network_error.setVisibility(View.VISIBLE);
				no_data_txt.setVisibility(View.GONE);
				break;

			case IS_NO_DATA:
				waitlistview.setVisibility(View.GONE);
				network_error.setVisibility(View.GONE);
				no_data_txt.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};
	private Context context;

	public NoPassFragment() {
	}

	/**
	 * Any context stored here is replaced by the attached activity in onCreateView.
	 */
	public NoPassFragment(Context context) {

		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestData and both tasks use this context, so it must be the attached activity before
		// the first query starts.
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_test_layout, null);
		myApplication = MyApplication.getInstance();
		waitlistview = (ListView) view.findViewById(R.id.text);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		network_error = (RelativeLayout) view.findViewById(R.id.network_error);
		// The activity's layout must already contain nopass_notice when this view is created,
		// because the click handler and onPostExecute write to it.
		noticeview = (TextView) getActivity().findViewById(R.id.nopass_notice);
		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,
				"正在查询订单...");
		qpaylistadapter = new QueryCheckListAdapter(getActivity(),
				mQuerypayModel, adapterReturnListener);
		// Uses tag 1001 so the reply replaces the list; attaching the adapter afterwards works
		// because the reply is delivered later on the main thread.
		requestData(1001);

		waitlistview.setAdapter(qpaylistadapter);
		waitlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mintent = new Intent(getActivity(),
						ZhuanZhenOrderDetailActivity.class);
				TransferDetail mtranDetail = mQuerypayModel.mtranferList
						.get(position);
				// Only rows with IsRead 0 change the counters, so opening the same row twice
				// lowers the badge once; for example, a badge of "3" becomes "2", and the badge
				// hides once it reaches 0.
				if (mQuerypayModel.mtranferList.get(position).getIsRead() == 0) {
					mQuerypayModel.mtranferList.get(position).setIsRead(1);
					// The badge text is parsed as an integer, so it must hold a number written by
					// onPostExecute or by this handler.
					noticeview.setText(String.valueOf(Integer
							.parseInt(noticeview.getText().toString()) - 1));
					myApplication.setOrderReferralUnreadNum(myApplication
							.getOrderReferralUnreadNum() - 1);
					// Assigned before ReadTask executes because the task reads this field, not a
					// parameter.
					orderid = String.valueOf(mtranDetail.getOrderId());
					if (Integer.parseInt(noticeview.getText().toString()) <= 0) {
						noticeview.setVisibility(View.GONE);
					}
					new ReadTask().execute();
					qpaylistadapter.notifyDataSetChanged();
				}

				Bundle bundle = new Bundle();
				// The detail screen receives the "isZzorder" flag and the serializable row;
				// request code 0 comes back through onActivityResult.
				bundle.putString("isZzorder", "is");
				bundle.putSerializable("mtranDetail", mtranDetail);
				mintent.putExtras(bundle);
				startActivityForResult(mintent, 0);
			}
		});

		return view;
	}

	/**
	 * Only tag 1001 starts a query, and only when connected; tag 1003 only shows a toast when
	 * offline.
	 */
	private void requestData(int query_tag) {
		switch (query_tag) {
		case 1001:
			if (ConfigUtils.isNetworkConnected(context)) {
				new QueryPhoneTask().execute();
			} else {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
			break;
		case 1003:
			if (!ConfigUtils.isNetworkConnected(context)) {
				ToastDialog.showToast(context,
						getString(R.string.network_error));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The adapter calls this to load more; flag and position are ignored, and the next page is
	 * requested without a network check.
	 */
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {

		@Override
		public void execute(int flag, int postion) {// 执行回调

			Query_Tag = LOAD_MORE;
			currentPage += 1; // 当前的页数
			new QueryPhoneTask().execute();
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to RESULT_OK, whatever the request code: Nopassnum drops by one if it is
		// above zero, Alreadnum rises by one, and page one is fetched again to replace the list.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (myApplication.getNopassnum() > 0) {
				myApplication.setNopassnum(myApplication.getNopassnum() - 1);
			}
			myApplication.setAlreadnum(myApplication.getAlreadnum() + 1);
			Query_Tag = 1001;
			currentPage = 1;
			new QueryPhoneTask().execute();
			break;

		default:
			break;
		}
	}

	// 查询未通过的转诊订单
	private class QueryPhoneTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultText = null;
			try {
				// Body: DoctorId from user info slot 0, OrderState "3", and page index and size as
				// strings; DataForApi wraps it under QueryDoctorZZList and the signed pairs are
				// posted.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId", UserPreference.getUserInfo(0,
						getActivity()));
				jsonObject.put("OrderState", "3");
				jsonObject.put("PageIndex", "" + currentPage + "");
				jsonObject.put("PageSize", "" + EACH_PAGE_SIZE + "");
				DataForApi mDataForApi = new DataForApi(context,
						"QueryDoctorZZList", jsonObject);
				String strResult = HttpUtils.doPost(
						"https://svrapi.doctorservice.example/WebServiceMobileClientApi.asmx/Excute",
						mDataForApi.getNameValueWithSign());
				System.out.println("zhuanzhen订单信息——" + strResult.toString());
				resultText = strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultText;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			try {
				JSONObject jsonResult = new JSONObject(result);
				// Code "0" carries data, "-2" means no rows for this page, and any other code
				// shows the server's Msg as a toast.
				String resultMsg = jsonResult.getString("Code");
				jsonResult.getString("Msg");
				if (resultMsg.equals("0")) {
					JSONObject data = jsonResult.getJSONObject("Data");
					// UnreadNum drives the activity badge: "0" hides it, and any other value is
					// shown as its text.
					if (data.getString("UnreadNum").equals("0")) {
						noticeview.setVisibility(View.GONE);
					} else {
						noticeview.setVisibility(View.VISIBLE);
						noticeview.setText(data.getString("UnreadNum"));
					}
					JSONArray mArray = data.getJSONArray("List");
					// A code "0" reply with an empty List leaves the model, isEnd and the view
					// unchanged.
					if (null != mArray && mArray.length() != 0) {
						List<TransferDetail> mDetailList = new ArrayList<TransferDetail>();
						for (int i = 0; i < mArray.length(); i++) {
							mQuerypayModel.RecordCount = mArray.length();
							JSONObject mJo = mArray.getJSONObject(i);
							TransferDetail mDetail = new TransferDetail();
							mDetail.setOrderId(mJo.getInt("OrderId"));
							mDetail.setAge(mJo.getInt("Age"));
							mDetail.setNickName(mJo.getString("NickName"));
							mDetail.setCreateTime(mJo.getString("CreateTime"));
							mDetail.setSex(mJo.getString("Sex"));
							mDetail.setResult(mJo.getString("Result"));
							mDetail.setPurpose(mJo.getString("Purpose"));
							mDetail.setOrderState(mJo.getInt("OrderState"));
							mDetail.setIsRead(mJo.getInt("IsRead"));
							mDetailList.add(mDetail);
						}
						if (Query_Tag == 1001) // 点击查询的状态
							mQuerypayModel.mtranferList.clear();
						mQuerypayModel.mtranferList.addAll(mDetailList);
						boolean isEnd; // 当前页是不是整页（如果总条数小EACH_PAGE_SIZE，则是最后一页）
						// With a page size of 10, a reply of 10 rows leaves isEnd false so the
						// adapter can ask for more, and a reply of 7 rows sets it true.
						if (EACH_PAGE_SIZE > mArray.length()) {
							isEnd = true;
						} else {
							isEnd = false;
						}
						qpaylistadapter.isEnd = isEnd;
						qpaylistadapter.notifyDataSetChanged();
					}
				}

				else if (resultMsg.equals("-2")) {
					// On page one a "-2" reply shows the empty tip; on a later page the counter
					// steps back, so after an empty page 3 it returns to 2 and the next load-more
					// asks for page 3 again.
					if (currentPage <= 1) {
						mHandler.sendEmptyMessage(IS_NO_DATA);
						return;
					}
					currentPage -= 1;
					qpaylistadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, jsonResult.getString("Msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Posts UpdateReadState with Id set to orderid and Type "2"; the reply is parsed, but nothing
	 * on screen changes.
	 */
	private class ReadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String strResult = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Id", orderid);
				jsonObject.put("Type", "2");
				DataForApi mDataForApi = new DataForApi(context,
						"UpdateReadState", jsonObject);
				strResult = HttpUtils.doPost(
						"https://svrapi.doctorservice.example/WebServiceMobileClientApi.asmx/Excute",
						mDataForApi.getNameValueWithSign());
				return strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonResult = new JSONObject(result);
				jsonResult.getString("Msg").equals("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
