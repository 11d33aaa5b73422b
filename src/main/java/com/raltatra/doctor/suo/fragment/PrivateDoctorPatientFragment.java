/*
 * Shows the doctor's patients in pages of ten, fetched with QueryMyPatientList and Type 3. It
 * follows the same first-query and load-more flow as the private order list. requestData starts
 * QueryPatientTask or shows the network error panel through mHandler. The task's result fills
 * mpatientModel.mpatientList, and the adapter's callback requests the next page.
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
import com.raltatra.doctor.MyApplication;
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

@SuppressLint("ValidFragment")
public class PrivateDoctorPatientFragment extends Fragment {

	/**
	 * One-based page index. It goes up before each load-more request and goes back down when a
	 * later page answers "-2".
	 */
	private int currentPage = 1;
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;
	private MyApplication myApplication;
	private static int LOAD_MORE = 1002;
	private int EACH_PAGE_SIZE = 10;
	private CustomProgressDlg dialog;
	private ListView patientlistview;
	private PatientModel mpatientModel = new PatientModel();
	private LinearLayout no_data_txt;
	private RelativeLayout network_error;
	/**
	 * 1001 makes the next result replace the list; after the first load-more it holds LOAD_MORE,
	 * and pages are appended.
	 */
	private int Query_Tag = 1001;
	private PatientListAdapter qpatientlistadapter;
	private Context context;

	public PrivateDoctorPatientFragment() {
	}

	public PrivateDoctorPatientFragment(Context context) {
		this.context = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity replaces any context given to the constructor.
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_test_layout, null);
		myApplication = MyApplication.getInstance();
		patientlistview = (ListView) view.findViewById(R.id.text);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		network_error = (RelativeLayout) view.findViewById(R.id.network_error);
		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,
				"正在查询订单...");
		qpatientlistadapter = new PatientListAdapter(getActivity(), mpatientModel,
				adapterReturnListener);
		// The request is asynchronous, so its result arrives after the adapter has been attached
		// below.
		requestData(Query_Tag);
		patientlistview.setAdapter(qpatientlistadapter);
		return view;
	}

	private void requestData(int query_tag) {
		switch (query_tag) {
		// 首次查询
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

		}
	}

	private class QueryPatientTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Returned as null if building the request JSON throws.
			String output = null;
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("DoctorId", UserPreference.getUserInfo(0,
						context));
				jsonObject2.put("Type", "3");
				jsonObject2.put("PageIndex", currentPage + "");
				jsonObject2.put("PageSize", EACH_PAGE_SIZE + "");
				String strResult = HttpUtils
						.doPost(
								"https://api.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(context, "QueryMyPatientList",
										jsonObject2).getNameValueWithSign());
				System.out
						.println("我的患者私人医生信息--—" + strResult.toString());
				output = strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return output;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			try {
				String resultMsg;
				JSONObject jo3 = new JSONObject(result);
				// "0" carries a page, "-2" means no rows, and any other code shows Msg in a toast.
				resultMsg = jo3.getString("Code");
				String msg = jo3.getString("Msg");
				if (resultMsg.equals("0")) {
					JSONArray mArray = jo3.getJSONObject("Data").getJSONArray(
							"List");

					// An empty page leaves the list and isEnd as they were.
					if (mArray != null && mArray.length() != 0) {
						List<PatientDetail> mDetailList = new ArrayList<PatientDetail>();
						for (int i = 0; i < mArray.length(); i++) {
							// Set to the size of this page, not a running total.
							mpatientModel.RecordCount = mArray.length();
							JSONObject mJo = mArray.getJSONObject(i);
							PatientDetail mDetail = new PatientDetail();
							mDetail.setUserId(mJo.getString("UserId"));
							mDetail.setAge(mJo.getInt("Age"));
							mDetail.setUserName(mJo.getString("UserName"));
							mDetail.setPhotoPath(mJo.getString("PhotoPath"));
							mDetail.setSex(mJo.getInt("Sex"));
							mDetailList.add(mDetail);
						}
						if (Query_Tag == 1001) {
							mpatientModel.mpatientList.clear();
						}
						mpatientModel.mpatientList.addAll(mDetailList);
						// A page shorter than EACH_PAGE_SIZE ends loading. For example, 4 rows
						// sets isEnd to true.
						qpatientlistadapter.isEnd = EACH_PAGE_SIZE > mArray.length() ? true
								: false;
						qpatientlistadapter.notifyDataSetChanged();
					}

				} else if (resultMsg.equals("-2")) {
					// "-2" on page 1 shows the no-data panel. On a later page, the page number is
					// rolled back so the same page is asked for next time.
					if (currentPage <= 1) {
						mHandler.sendEmptyMessage(IS_NO_DATA);
						return;
					}
					currentPage--;
					qpatientlistadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, jo3.getString("Msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case shows exactly one of the list, the error panel or the no-data panel.
			switch (msg.what) {

			case NETWORK_ERROR:
				patientlistview.setVisibility(View.GONE);
				network_error.setVisibility(View.VISIBLE);
				no_data_txt.setVisibility(View.GONE);
				break;

			case IS_NO_DATA:
				patientlistview.setVisibility(View.GONE);
				network_error.setVisibility(View.GONE);
				no_data_txt.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
		@Override
		public void execute(int flag, int postion) {
			// Switches to append mode before advancing the page; the flag and postion arguments
			// are not used.
			Query_Tag = LOAD_MORE;
			currentPage++;
			new QueryPatientTask().execute();
		}
	};
}
