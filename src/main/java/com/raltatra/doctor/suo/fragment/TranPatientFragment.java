/*
 * Shows a paged list of the current doctor's patients, fetched by a signed POST to the
 * "QueryMyPatientList" action with Type "2". onCreateView inflates the layout, starts the first
 * page through requestData and attaches a PatientListAdapter backed by mpatientModel. The adapter
 * asks for further pages through adapterReturnListener. QueryPatientTask builds the request in the
 * background and parses the reply on the main thread, where it appends rows to mpatientModel, sets
 * the adapter's isEnd flag, or posts NETWORK_ERROR or IS_NO_DATA to mHandler to switch the visible
 * panel. currentPage and Query_Tag are shared by the listener and the task and decide which page
 * is requested and whether old rows are cleared.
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
public class TranPatientFragment extends Fragment {
	private ListView waitlistview;
	private LinearLayout no_data_txt;

	/**
	 * This is the 1-based page number sent as PageIndex. The load-more listener raises it, and it
	 * drops back by one when a later page returns code "-2".
	 */
	private int currentPage = 1;
	/**
	 * This is the number of rows per page, sent as PageSize and compared with the returned row
	 * count to decide isEnd.
	 */
	private int EACH_PAGE_SIZE = 10;
	private PatientModel mpatientModel = new PatientModel();
	private CustomProgressDlg dialog;
	private PatientListAdapter qpatientlistadapter;
	/**
	 * 1001 marks a first load that replaces the list. Once the listener sets LOAD_MORE, nothing
	 * here sets it back, so every later reply appends.
	 */
	private int Query_Tag = 1001;
	private MyApplication myApplication;
	private View view;
	private RelativeLayout network_error;
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;

	private static int LOAD_MORE = 1002;

	private Context context;

	public TranPatientFragment() {
	}

	public TranPatientFragment(Context context) {
		this.context = context;
	}

	// 控制各种错误情况显示
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case shows one of the list, network-error and no-data panels and hides the
			// other two.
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
			}
		}

	};

	/**
	 * The adapter calls this to fetch the next page. The page number advances before the task
	 * starts because doInBackground reads currentPage when it builds the request.
	 */
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
		public void execute(int flag, int postion) {

			Query_Tag = LOAD_MORE;
			currentPage = currentPage + 1;

			new QueryPatientTask().execute();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is replaced by the host activity, which the network check and request signing
		// then use.
		context = getActivity();
		view = inflater.inflate(R.layout.activity_test_layout, null);
		myApplication = MyApplication.getInstance();
		waitlistview = (ListView) view.findViewById(R.id.text);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		network_error = (RelativeLayout) view.findViewById(R.id.network_error);

		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,
				"正在查询订单...");

		// The request starts before the adapter is created. onPostExecute runs on the main thread,
		// so it cannot run until onCreateView has returned and qpatientlistadapter is set.
		requestData(1001);

		qpatientlistadapter = new PatientListAdapter(getActivity(),
				mpatientModel, adapterReturnListener);
		waitlistview.setAdapter(qpatientlistadapter);

		return view;
	}

	/*
	 * 为页面设置数据
	 */
	private void requestData(int query_tag) {

		// Only tag 1001 sends a request. With no network it shows the network-error panel instead.
		switch (query_tag) {
		case 1001:

			if (ConfigUtils.isNetworkConnected(context)) {
				new QueryPatientTask().execute();
			} else {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}

			break;

		case 1003:

			if (ConfigUtils.isNetworkConnected(context)) {

			} else {
				ToastDialog.showToast(context,
						getString(R.string.network_error));
			}

			break;
		}

	}

	// 查询转诊预约患者的异步任务
	private class QueryPatientTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("DoctorId", UserPreference.getUserInfo(
						0, context));
				jsonObject.put("Type", "2");

				// The page number and page size are sent as strings.
				jsonObject.put("PageIndex", currentPage + "");
				jsonObject.put("PageSize", EACH_PAGE_SIZE + "");

				String strResult = HttpUtils.doPost(
						"https://api.example/WebServiceMobileClientApi.asmx/Excute",
						new DataForApi(context, "QueryMyPatientList", jsonObject)
								.getNameValueWithSign());

				System.out.println("转诊预约患者信息*******" + strResult.toString());
				return strResult.toString();

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultMsg = jsonObject.getString("Code"); 
				String ResultMsg = jsonObject.getString("Msg");

				// Code "0" means success with a Data.List array, and "-2" is treated as no rows
				// for the requested page. Any other code shows Msg in a toast.
				if (resultMsg.equals("0")) {

					JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
					JSONArray mArray = jsonObject2.getJSONArray("List");
					if (mArray == null || mArray.length() == 0) {
						
					} else {
						List<PatientDetail> mDetailList = new ArrayList<PatientDetail>();

						for (int i = 0; i < mArray.length(); i++) {

							// RecordCount ends up as the size of this page only, not a running
							// total.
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
						// A short page marks the end. With a page size of 10, a reply of 7 rows
						// sets isEnd to true, while exactly 10 rows leaves it false so another
						// page can be requested.
						qpatientlistadapter.isEnd = EACH_PAGE_SIZE > mArray
								.length();
						qpatientlistadapter.notifyDataSetChanged();
					}

				} else if (resultMsg.equals("-2")) {

					// If page 3 returns "-2", currentPage goes back to 2, so the next load-more
					// asks for page 3 again. On page 1 the no-data panel is shown.
					if (currentPage > 1) {
						currentPage = currentPage - 1;
						qpatientlistadapter.notifyDataSetChanged(); // 刷新页面

					} else {
						mHandler.sendEmptyMessage(IS_NO_DATA);
					}
				} else {

					Toast.makeText(context, jsonObject.getString("Msg"),
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
