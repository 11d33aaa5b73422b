/*
 * Shows a paged list of the doctor's patients with Type "1". QueryPatientTask fetches each page
 * into the shared PatientModel, which PatientListAdapter draws. onCreateView attaches the adapter
 * and loads page one, and the adapter's callback sets Query_Tag to LOAD_MORE and advances
 * currentPage so the next reply is appended. Each reply either replaces or extends the list and
 * sets the adapter's isEnd flag, while mHandler switches to the network-error or empty tip.
 */
package com.raltatra.doctor.suo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.PatientListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.PatientModel;
import com.raltatra.doctor.a.model.bean.PatientDetail;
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
 * @Title: PhonePatientFragment.java
 * @Description: 患者列表
 */
@SuppressLint("ValidFragment")
public class PhonePatientFragment extends Fragment{
	private CustomProgressDlg dialog;
	private ListView waitlistview;
	/**
	 * One-based page index sent as PageIndex; load-more advances it, and a "-2" reply on a later
	 * page steps it back by one.
	 */
	private int currentPage = 1;
	/**
	 * Sent as PageSize and compared with the reply's row count to decide whether the adapter has
	 * reached the end.
	 */
	private int EACH_PAGE_SIZE = 10;
	private PatientModel mpatientModel = new PatientModel();
	private PatientListAdapter qpatientlistadapter;
	/**
	 * 1001 makes a successful reply replace mpatientList; LOAD_MORE makes it append.
	 */
	private int Query_Tag = 1001;
	private static final int NETWORK_ERROR = 1101; // 网络错误的what
	private static final int IS_NO_DATA = 1102; // 数据为空的what
	private LinearLayout no_data_txt; // 数据为空的tip
	private RelativeLayout network_error; // 网络错误的tip
	private static int LOAD_MORE = 1002;
	private Context context;
	private View view;

	public PhonePatientFragment() {
	}

	/**
	 * Any context stored here is replaced by the attached activity in onCreateView.
	 */
	public PhonePatientFragment(Context context) {
	    this.context = context;
	}
	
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.activity_test_layout, null);
		waitlistview = (ListView) view.findViewById(R.id.text);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		network_error = (RelativeLayout) view.findViewById(R.id.network_error);
		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,
				"正在查询订单...");
		qpatientlistadapter = new PatientListAdapter(getActivity(),
				mpatientModel, adapterReturnListener);
		// The adapter is attached before the first query, and the reply arrives later on the main
		// thread to fill it.
		waitlistview.setAdapter(qpatientlistadapter);
		requestData(1001);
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
				new QueryPatientTask().execute();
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
	 * The adapter calls this to load more; its arguments are ignored, and the next page is
	 * requested without a network check.
	 */
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {

		@Override
		public void execute(int flag, int postion) {// 执行回调

			Query_Tag = LOAD_MORE;
			currentPage += 1; // 当前的页数
			new QueryPatientTask().execute();
		}

	};
	
	// 查询电话咨询的患者列表
	private class QueryPatientTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultText = null;
			try {
				// Body: DoctorId from user info slot 0, Type "1", and page index and size as
				// strings; DataForApi wraps it under QueryMyPatientList and the signed pairs are
				// posted.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId", UserPreference.getUserInfo(0,
						getActivity()));
				jsonObject.put("Type", "1");
				jsonObject.put("PageIndex", "" + currentPage + "");
				jsonObject.put("PageSize", "" + EACH_PAGE_SIZE + "");
				DataForApi mDataForApi = new DataForApi(context,
						"QueryMyPatientList", jsonObject);
				String strResult = HttpUtils.doPost(
						"https://svrapi.doctorservice.example/WebServiceMobileClientApi.asmx/Excute",
						mDataForApi.getNameValueWithSign());
				System.out.println("电话咨询患者信息——" + strResult.toString());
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
					JSONArray mArray = data.getJSONArray("List");
					// A code "0" reply with an empty List leaves the model, isEnd and the view
					// unchanged.
					if (null != mArray && mArray.length() != 0) {
						List<PatientDetail> mDetailList = new ArrayList<PatientDetail>();
						for (int i = 0; i < mArray.length(); i++) {
							mpatientModel.RecordCount = mArray.length();
							JSONObject mJo = mArray.getJSONObject(i);
							PatientDetail mDetail = new PatientDetail();
							mDetail.setUserId(mJo.getString("UserId"));
							mDetail.setAge(mJo.getInt("Age"));
							mDetail.setUserName(mJo.getString("UserName"));
							mDetail.setPhotoPath(mJo.getString("PhotoPath"));
							// Sex is read as an int here, so the server must send a number for it.
							mDetail.setSex(mJo.getInt("Sex"));
							mDetailList.add(mDetail);
						}
						if (Query_Tag == 1001) // 点击查询的状态
							mpatientModel.mpatientList.clear();
						mpatientModel.mpatientList.addAll(mDetailList);
						boolean isEnd; // 当前页是不是整页（如果总条数小EACH_PAGE_SIZE，则是最后一页）
						// With a page size of 10, a reply of 10 rows keeps loading possible, and a
						// reply of 4 rows marks the last page.
						if (EACH_PAGE_SIZE > mArray.length()) {
							isEnd = true;
						} else {
							isEnd = false;
						}
						qpatientlistadapter.isEnd = isEnd;
						qpatientlistadapter.notifyDataSetChanged();
					}
				} else if (resultMsg.equals("-2")) {
					// On page one a "-2" reply shows the empty tip; on a later page the counter
					// steps back, so the next load-more asks for the same page again.
					if (currentPage <= 1) {
						mHandler.sendEmptyMessage(IS_NO_DATA);
						return;
					}
					currentPage -= 1;
					qpatientlistadapter.notifyDataSetChanged();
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
}
