/*
 * Shows the doctor's private orders in pages of ten, fetched from the remote API with OrderState
 * 1, and marks an order as read when it is opened. onCreateView builds the views and adapter and
 * calls requestData, which starts QueryPhoneTask when the network is up or, through mHandler,
 * shows the network error panel. QueryPhoneTask's result replaces or extends
 * mQuerypriModel.mpriorderList, fills the total and unread counters in the host activity's views,
 * and sets the adapter's isEnd flag. The adapter then calls adapterReturnListener to fetch the
 * next page. Tapping an unread row lowers the on-screen and application-wide unread counts, then
 * ReadTask reports the read state for orderid.
 */
package com.raltatra.doctor.suo.fragment;

import android.annotation.SuppressLint;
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
import com.raltatra.doctor.a.adapter.QueryPriListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.PrivateDocModel;
import com.raltatra.doctor.a.model.bean.PriDoctorDetail;
import com.raltatra.doctor.suo.PrivateOrderDetailActivity;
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
public class PriPayFragment extends Fragment {

	/**
	 * One-based page index sent as PageIndex. It goes up before each load-more request and goes
	 * back down when the server answers "-2" for a later page.
	 */
	private int currentPage = 1;
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;
	private MyApplication myApplication;
	private static int LOAD_MORE = 1002;
	/**
	 * Requested page size. A page that comes back shorter than this marks the list as ended.
	 */
	private int EACH_PAGE_SIZE = 10;
	private CustomProgressDlg dialog;
	private ListView prilistview;
	private PrivateDocModel mQuerypriModel = new PrivateDocModel();
	private LinearLayout no_data_txt;
	private RelativeLayout network_error;
	/**
	 * 1001 marks the first query, whose result clears the list before adding rows. The load-more
	 * callback switches it to LOAD_MORE so that later pages are appended.
	 */
	private int Query_Tag = 1001;
	private QueryPriListAdapter qprilistadapter;
	private TextView allnum;
	private TextView unreadnumview;
	/**
	 * Replaced with the host activity in onCreateView, so the constructor argument only counts
	 * until the view is created.
	 */
	private Context context;

	public PriPayFragment() {
	}

	public PriPayFragment(Context context) {
		this.context = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		myApplication = MyApplication.getInstance();
		View view = inflater.inflate(R.layout.activity_test_layout, null);
		prilistview = (ListView) view.findViewById(R.id.text);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		// allnum and unreadnumview are looked up in the host activity's layout, not in this
		// fragment's view, so the activity must contain these ids.
		allnum = (TextView) getActivity().findViewById(R.id.phonecall_num);
		network_error = (RelativeLayout) view.findViewById(R.id.network_error);
		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,
				"正在查询订单...");
		unreadnumview = (TextView) getActivity().findViewById(R.id.image_newnotice);
		qprilistadapter = new QueryPriListAdapter(getActivity(), mQuerypriModel,
				adapterReturnListener);
		// Starting the request before setAdapter is harmless, because the task's result is
		// delivered on the main thread only after onCreateView has returned.
		requestData(Query_Tag);
		prilistview.setAdapter(qprilistadapter);
		prilistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mintent = new Intent(getActivity(),
						PrivateOrderDetailActivity.class);
				PriDoctorDetail mpritDetail = mQuerypriModel.mpriorderList
						.get(position);
				// Only rows still unread (0) change the counters, so opening the same order again
				// does not lower them twice. For example, a badge of 3 drops to 2, and when it
				// reaches 0 it is hidden.
				if(mQuerypriModel.mpriorderList.get(position).getIsRead()==0){
					mQuerypriModel.mpriorderList.get(position).setIsRead(1);
					// Reads the current badge text back as an integer, so the badge must always
					// hold a plain number.
					unreadnumview.setText(String.valueOf(Integer.parseInt(unreadnumview.getText().toString())-1));
					myApplication.setOrderEmployUnreadNum(myApplication.getOrderEmployUnreadNum()-1);
					// Must be set before ReadTask runs, because the task reads this shared field
					// instead of taking a parameter.
					orderid = String.valueOf(mpritDetail.getOrderId()) ;
						if(Integer.parseInt(unreadnumview.getText().toString())<=0){
							unreadnumview.setVisibility(View.GONE);
						}
					new ReadTask().execute();
					qprilistadapter.notifyDataSetChanged();
				}
				Bundle bundle = new Bundle();
				// 标记为私人订单详情跳转
				bundle.putString("ispriorder", "is");
				// The tapped detail goes to PrivateOrderDetailActivity as a Serializable extra, so
				// PriDoctorDetail must be serializable.
				bundle.putSerializable("mpritDetail", mpritDetail);
				mintent.putExtras(bundle);
				startActivity(mintent);
			}
		});
		return view;
	}

	/**
	 * Only tags 1001 and 1003 do anything; any other tag falls through with no request.
	 */
	private void requestData(int query_tag) {
		switch (query_tag) {
		// 首次查询
		case 1001:
			if (ConfigUtils.isNetworkConnected(context)) {
				new QueryPhoneTask().execute();
			} else {
				// With no network, the total shows 0 and the handler swaps the list for the error
				// panel.
				allnum.setText("0");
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

	private class QueryPhoneTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building the request JSON throws.
			String output = null;
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("DoctorId", UserPreference.getUserInfo(0,
						getActivity()));
				jsonObject2.put("OrderState", "1");
				// Page numbers are sent as strings.
				jsonObject2.put("PageIndex", currentPage + "");
				jsonObject2.put("PageSize", EACH_PAGE_SIZE + "");
				String strResult = HttpUtils
						.doPost(
								"https://api.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(context, "QueryFamilyOrderList",
										jsonObject2).getNameValueWithSign());
				System.out
						.println("私人订单信息——" + strResult.toString());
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
				resultMsg = jo3.getString("Code");
				String msg = jo3.getString("Msg");
				// Code "0" carries data, "-2" means no rows, and any other code shows the server's
				// Msg in a toast.
				if (resultMsg.equals("0")) {
					JSONObject data = jo3.getJSONObject("Data");
					// UnreadNum is compared as text; "0" hides the badge, and any other value is
					// shown as it is.
					if(data.getString("UnreadNum").equals("0")){
						unreadnumview.setVisibility(View.GONE);
					}else{
						unreadnumview.setVisibility(View.VISIBLE);
						unreadnumview.setText(data.getString("UnreadNum"));
					}
					
					JSONArray mArray = data.getJSONArray("List");
					allnum.setText(data.getString("Count"));

					// An empty page leaves the current list and isEnd unchanged.
					if (mArray != null && mArray.length() != 0) {
						List<PriDoctorDetail> mDetailList = new ArrayList<PriDoctorDetail>();
						for (int i = 0; i < mArray.length(); i++) {
							// Holds the size of the latest page only, not a running total.
							mQuerypriModel.RecordCount = mArray.length();
							JSONObject mJo = mArray.getJSONObject(i);
							PriDoctorDetail mpriDetail = new PriDoctorDetail();
							mpriDetail.setOrderId(mJo.getString("OrderId"));
							mpriDetail.setAge(mJo.getInt("Age"));
							mpriDetail.setUserName(mJo.getString("UserName"));
							mpriDetail.setNickName(mJo.getString("NickName"));
							mpriDetail.setSex(mJo.getInt("Sex"));
							mpriDetail.setAddTime(mJo.getString("AddTime"));
							mpriDetail.setCardName(mJo.getString("CardName"));
							mpriDetail.setStartDate(mJo.getString("StartDate"));
							mpriDetail.setEndDate(mJo.getString("EndDate"));
							mpriDetail.setOrderState(mJo.getInt("OrderState"));
							mpriDetail.setIsRead(mJo.getInt("IsRead"));
							mDetailList.add(mpriDetail);
						}
						// The first query replaces the list; a load-more page is appended after
						// the rows already shown.
						if (Query_Tag == 1001) {
							mQuerypriModel.mpriorderList.clear();
						}
						mQuerypriModel.mpriorderList.addAll(mDetailList);
						// Example: 10 rows returned means more may follow, so isEnd is false; 7
						// rows means isEnd is true.
						qprilistadapter.isEnd = EACH_PAGE_SIZE > mArray.length() ? true
								: false;
						qprilistadapter.notifyDataSetChanged();
					}

				} else if (resultMsg.equals("-2")) {
					// On page 1, "-2" means there are no orders at all, so the no-data panel is
					// shown. On a later page the increment is undone: if page 3 answers "-2",
					// currentPage returns to 2, so the next load-more asks for 3 again.
					if (currentPage <= 1) {
						mHandler.sendEmptyMessage(IS_NO_DATA);
						return;
					}
					currentPage--;
					qprilistadapter.notifyDataSetChanged();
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
			switch (msg.what) {

			case NETWORK_ERROR:
				prilistview.setVisibility(View.GONE);
				network_error.setVisibility(View.VISIBLE);
				no_data_txt.setVisibility(View.GONE);
				break;

			case IS_NO_DATA:
				prilistview.setVisibility(View.GONE);
				network_error.setVisibility(View.GONE);
				no_data_txt.setVisibility(View.VISIBLE);
				break;

			}
		}
	};

	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
		@Override
		public void execute(int flag, int postion) {
			// Called by the adapter to load more. The flag and postion arguments are not used.
			Query_Tag = LOAD_MORE;
			currentPage++;
			new QueryPhoneTask().execute();
		}
	};
	/**
	 * Written by the item click and read by ReadTask's background request.
	 */
	private String orderid;

	private class ReadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("Id", orderid);
				// Type "3" is sent with the order id to UpdateReadState.
				jsonObject2.put("Type", "3");
				
				String strResult = HttpUtils
						.doPost(
								"https://api.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(
										context,
										"UpdateReadState", jsonObject2
										).getNameValueWithSign());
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
				String resultMsg;
				JSONObject jo3 = new JSONObject(result);
				resultMsg = jo3.getString("Msg");
				// The response does not change the screen, because the row and counters were
				// already updated when the row was tapped.
				if(resultMsg.equals("success")){
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
}
