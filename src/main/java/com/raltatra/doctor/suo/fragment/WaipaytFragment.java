/*
 * Shows a paged list of phone-consultation orders with OrderState "1" for the current doctor,
 * queried through the "QueryDoctorOrderTelList" action, and keeps unread counters in step as
 * orders are opened. onCreateView builds a QuerypayListAdapter over mQuerypayModel, starts the
 * first page via requestData, and sets a click handler that opens TelOrderDetailActivity.
 * QueryPhoneTask fills the model and also writes the total and unread counts into two TextViews
 * that belong to the host activity's layout. Opening an unread order lowers the badge and
 * MyApplication's unread count at once, then ReadTask sends that order's id to "UpdateReadState".
 * The orderid field carries the id from the click handler to ReadTask.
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
import com.raltatra.doctor.a.adapter.QuerypayListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.QueryWaitPayModel;
import com.raltatra.doctor.a.model.bean.WaitDetail;
import com.raltatra.doctor.suo.TelOrderDetailActivity;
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
public class WaipaytFragment extends Fragment {

	private ListView waitlistview;
	private LinearLayout no_data_txt;
	/**
	 * This unread badge belongs to the host activity's view, not this fragment's. The click
	 * handler parses its text as an integer.
	 */
	private TextView noticeview;

	/**
	 * This is the 1-based PageIndex. The load-more listener raises it, and it falls back by one
	 * when a later page returns "-2".
	 */
	private int currentPage = 1;
	private int EACH_PAGE_SIZE = 10;
	private QueryWaitPayModel mQuerypayModel = new QueryWaitPayModel();
	private CustomProgressDlg dialog;
	private QuerypayListAdapter qpaylistadapter;
	/**
	 * 1001 means the reply replaces the list. After the listener sets LOAD_MORE it is never reset
	 * here, so later replies append.
	 */
	private int Query_Tag = 1001;
	private MyApplication myApplication;
	private RelativeLayout network_error;
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;

	private static int LOAD_MORE = 1002;

	/**
	 * Shows Data.Count from each successful reply.
	 */
	private TextView allnum;
	/**
	 * Holds the id of the last unread order clicked. It is written on the main thread just before
	 * ReadTask starts and read in that task's doInBackground.
	 */
	private String orderid;

	private Context context;

	public WaipaytFragment() {
	}

	public WaipaytFragment(Context context) {
		this.context = context;
	}

	// 控制各种错误情况显示
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The NETWORK_ERROR and IS_NO_DATA cases each show one panel and hide the list and the
			// other panel.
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
			case 1:
				myApplication.setOrderTelUnreadNum(myApplication
						.getOrderTelUnreadNum() - 1);
				break;
			}
		}

	};

	/**
	 * The adapter calls this for the next page. currentPage is raised first so that QueryPhoneTask
	 * sends the new page number.
	 */
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
		public void execute(int flag, int postion) {

			Query_Tag = LOAD_MORE;
			currentPage = currentPage + 1;

			new QueryPhoneTask().execute();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_test_layout, null);
		myApplication = MyApplication.getInstance();
		waitlistview = (ListView) view.findViewById(R.id.text);
		// Both views are looked up in the activity, so its layout must already hold
		// image_newnotice and phonecall_num. Both are later used without null checks.
		noticeview = (TextView) getActivity().findViewById(
				R.id.image_newnotice);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		network_error = (RelativeLayout) view.findViewById(R.id.network_error);

		allnum = (TextView) getActivity().findViewById(R.id.phonecall_num);

		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,
				"正在查询订单...");

		qpaylistadapter = new QuerypayListAdapter(getActivity(),
				mQuerypayModel, adapterReturnListener);

		/*
		 * 为页面设置数据
		 */
		requestData(1001);
		waitlistview.setAdapter(qpaylistadapter);

		waitlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent mintent = new Intent(getActivity(),
								TelOrderDetailActivity.class);
						// position is used directly as the index into mwaitpayList.
						WaitDetail mwaitDetail = mQuerypayModel.mwaitpayList
								.get(position);
						// Only unread items (IsRead 0) change counters. For example, a badge of
						// "3" becomes "2" and the item is marked read, so clicking it again does
						// not lower the count a second time. The badge is hidden once it reaches 0
						// or less.
						if (mQuerypayModel.mwaitpayList.get(position)
								.getIsRead() == 0) {// 0表示未读
							noticeview.setText(Integer.parseInt(noticeview
									.getText().toString()) - 1 + "");
							mQuerypayModel.mwaitpayList.get(position)
									.setIsRead(1);
							myApplication
									.setOrderTelUnreadNum(myApplication
											.getOrderTelUnreadNum() - 1);
							qpaylistadapter.notifyDataSetChanged();

							// orderid is set before ReadTask is created so that its background
							// thread sends this order's id.
							orderid = String.valueOf(mwaitDetail.getOrderId());

							if (Integer.parseInt(noticeview.getText()
									.toString()) <= 0) {
								noticeview.setVisibility(View.GONE);
							}

							new ReadTask().execute();
						}
						// The detail screen opens for every click, read or unread. It receives the
						// WaitDetail as a Serializable and istelorder set to "is".
						Bundle bundle = new Bundle();
						bundle.putString("istelorder", "is");
						bundle.putSerializable("mwaitDetail", mwaitDetail);
						mintent.putExtras(bundle);
						startActivity(mintent);
					}

				});

		return view;

	}

	/*
	 * 为页面设置数据
	 */
	private void requestData(int query_tag) {

		// Only tag 1001 sends a request. Without a network connection the network-error panel is
		// shown instead.
		switch (query_tag) {
		case 1001:

			if (ConfigUtils.isNetworkConnected(context)) {
				new QueryPhoneTask().execute();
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

	// 查询电话咨询订单信息
	private class QueryPhoneTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId", UserPreference.getUserInfo(
						0, getActivity()));

				// Only orders with state "1" are requested. Page number and size are sent as
				// strings.
				jsonObject.put("OrderState", "1");

				jsonObject.put("PageIndex", currentPage + "");
				jsonObject.put("PageSize", EACH_PAGE_SIZE + "");

				String strResult = HttpUtils.doPost(
						"https://api.example/WebServiceMobileClientApi.asmx/Excute",
						new DataForApi(context, "QueryDoctorOrderTelList",
								jsonObject).getNameValueWithSign());

				System.out.println("电话咨询订单信息——" + strResult.toString());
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

				// Code "0" means success, "-2" means no rows for the requested page, and any other
				// code shows Msg in a toast.
				if (resultMsg.equals("0")) {

					JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
					// Count and UnreadNum are applied before the list is checked, so they update
					// even when the page is empty.
					allnum.setText(jsonObject2.getString("Count"));
					// UnreadNum "0" hides the badge. Any other value is shown as the badge text,
					// which the click handler later parses as an integer.
					if (jsonObject2.getString("UnreadNum").equals("0")) {
						noticeview.setVisibility(View.GONE);
					} else {
						noticeview.setVisibility(View.VISIBLE);
						noticeview
								.setText(jsonObject2.getString("UnreadNum") + "");
					}
					JSONArray mArray = jsonObject2.getJSONArray("List");
					if (mArray == null || mArray.length() == 0) {
						
					} else {
						List<WaitDetail> mDetailList = new ArrayList<WaitDetail>();

						for (int i = 0; i < mArray.length(); i++) {

							// RecordCount becomes the size of this page, not a running total.
							mQuerypayModel.RecordCount = mArray.length();
							JSONObject mJo = mArray.getJSONObject(i);
							WaitDetail mwaitDetail = new WaitDetail();
							mwaitDetail.setOrderId(mJo.getString("OrderId"));
							mwaitDetail.setAge(mJo.getInt("Age"));
							mwaitDetail.setNickName(mJo.getString("NickName"));
							mwaitDetail.setAddTime(mJo.getString("AddTime"));
							mwaitDetail.setSex(mJo.getString("Sex"));
							mwaitDetail.setDiseaseDesc(mJo
									.getString("DiseaseDesc"));
							mwaitDetail.setIsRead(mJo.getInt("IsRead"));
							mwaitDetail.setDuration(mJo.getInt("Duration"));
							mwaitDetail.setOrderState(mJo.getInt("OrderState"));
							mwaitDetail
									.setServerFee(mJo.getString("ServerFee"));
							mwaitDetail.setTalkTime(mJo.getString("TalkTime"));
							mDetailList.add(mwaitDetail);
						}

						// A first load replaces earlier rows, while load-more appends to them.
						if (Query_Tag == 1001) {
							mQuerypayModel.mwaitpayList.clear();
						}

						mQuerypayModel.mwaitpayList.addAll(mDetailList);
						// A page of fewer than 10 rows sets isEnd to true. A full page of 10
						// leaves it false so another page can be requested.
						qpaylistadapter.isEnd = EACH_PAGE_SIZE > mArray
								.length();
						qpaylistadapter.notifyDataSetChanged();
					}

				} else if (resultMsg.equals("-2")) {

					// If page 3 returns "-2", currentPage falls back to 2 so the next request
					// repeats page 3. On page 1 the no-data panel is shown instead.
					if (currentPage > 1) {
						currentPage = currentPage - 1;
						qpaylistadapter.notifyDataSetChanged(); // 刷新页面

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

	// 改变单个已读未读数状态
	private class ReadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();

				// The order id is sent with Type "1" to the "UpdateReadState" action.
				jsonObject.put("Id", orderid);
				jsonObject.put("Type", "1");

				String strResult = HttpUtils.doPost(
						"https://api.example/WebServiceMobileClientApi.asmx/Excute",
						new DataForApi(context, "UpdateReadState", jsonObject)
								.getNameValueWithSign());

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
				// The local counters were already lowered in the click handler before this
				// request, and nothing here changes them, whatever the reply.
				JSONObject jsonObject = new JSONObject(result);

				if (jsonObject.getString("Msg").equals("success")) {
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
