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

/**
 * Lint requires fragments to have a public no-argument constructor; this suppresses that check so
 * the Context constructor can be used.
 */
@SuppressLint("ValidFragment")
public class PriAlreadyPayFragment extends Fragment {
	private Context context;
	private int currentPage = 1;
	private int EACH_PAGE_SIZE = 10; // 每页显示数量
	private RelativeLayout network_error;// 网络错误
	private CustomProgressDlg dialog;

	private PrivateDocModel mQuerypriModel = new PrivateDocModel();

	private ListView prilistview;
	private QueryPriListAdapter qprilistadapter;
	private TextView allnum;// 转诊记录数量

	private TextView unreadnumview;// 未读数显示
	private String orderid;
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;
	private static int LOAD_MORE = 1002;
	private LinearLayout no_data_txt;
	private int Query_Tag = 1001;
	private MyApplication myApplication;

	public PriAlreadyPayFragment() {
	}

	public PriAlreadyPayFragment(Context context) {
		this.context = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_test_layout, null);
		myApplication = MyApplication.getInstance();
		prilistview = (ListView) view.findViewById(R.id.text);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		// allnum and unreadnumview belong to the host activity's layout, not this fragment's view.
		allnum = (TextView) getActivity().findViewById(R.id.zhuanzhen_num);
		network_error = (RelativeLayout) view
				.findViewById(R.id.network_error);
		unreadnumview = (TextView) getActivity().findViewById(
				R.id.zz_newnotice);
		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,
				"正在查询订单...");
		qprilistadapter = new QueryPriListAdapter(getActivity(),
				mQuerypriModel, adapterReturnListener);

		// The adapter already wraps mQuerypriModel, so results that arrive after setAdapter appear
		// through notifyDataSetChanged.
		requestData(1001);
		prilistview.setAdapter(qprilistadapter);
		prilistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mintent = new Intent(getActivity(),
						PrivateOrderDetailActivity.class);

				PriDoctorDetail mpritDetail = mQuerypriModel.mpriorderList
						.get(position);

				// Only unread rows lower the counters, so tapping a row again does not decrement
				// twice.
				if (mQuerypriModel.mpriorderList.get(position).getIsRead() == 0) {
					mQuerypriModel.mpriorderList.get(position).setIsRead(1);
					unreadnumview.setText(String.valueOf(Integer
							.parseInt(unreadnumview.getText().toString()) - 1));
                    myApplication.setOrderEmployUnreadNum(myApplication.getOrderEmployUnreadNum()-1);
					// ReadTask reads the orderid field rather than taking a parameter, so it must
					// be set before the task starts.
					orderid = String.valueOf(mpritDetail.getOrderId());

					// The badge hides once the count reaches zero or below.
					if (Integer.parseInt(unreadnumview.getText().toString()) <= 0) {
						unreadnumview.setVisibility(View.GONE);
					}
					// 标记为已读
					new ReadTask().execute();
					qprilistadapter.notifyDataSetChanged();
				}

				Bundle bundle = new Bundle();
				// These extras are passed to PrivateOrderDetailActivity along with the tapped
				// order.
				bundle.putString("ispriorder", "is");
				bundle.putSerializable("mpritDetail", mpritDetail);
				mintent.putExtras(bundle);
				startActivity(mintent);
			}
		});
		return view;
	}

	/**
	 * Each message leaves exactly one of list, error view and empty view visible.
	 */
	private Handler mHandler = new Handler() {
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

	/**
	 * The adapter calls this to load the next page; the page number goes up before the request is
	 * sent.
	 */
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
		public void execute(int flag, int postion) {
			Query_Tag = LOAD_MORE;
			currentPage++;
			new QueryPhoneTask().execute();
		}
	};

	/**
	 * UI交互
	 */

	private void requestData(int query_tag) {
		switch (query_tag) {
		case 1001:
			// When offline on first load, the count shows 0 and the network error view replaces
			// the list.
			if (ConfigUtils.isNetworkConnected(context)) {
				new QueryPhoneTask().execute();
			} else {
				allnum.setText("0");
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
			break;
		// Tag 1003 sends no request and only warns when offline.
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
	 * 异步任务
	 */
	private class QueryPhoneTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("DoctorId",
						UserPreference.getUserInfo(0,
								context));
				jsonObject2.put("OrderState", "2");// 已支付订单
				// Page index and size are sent as strings; paging starts at 1.
				jsonObject2.put("PageIndex", currentPage + "");
				jsonObject2.put("PageSize", EACH_PAGE_SIZE + "");
				String strResult = HttpUtils
						.doPost(
								"https://svrapi.clinic-api.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(context, "QueryFamilyOrderList",
										jsonObject2).getNameValueWithSign());
				System.out.println("私人订单信息——" + strResult.toString());
				return strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed for every result, including error codes.
			dialog.dismiss();
			try {
				JSONObject jo3 = new JSONObject(result);
				String resultMsg = jo3.getString("Code");
				jo3.getString("Msg");
				if (resultMsg.equals("0")) {
					JSONObject data = jo3.getJSONObject("Data");
					allnum.setText(data.getString("Count"));
					// UnreadNum is compared as a string, so only the exact text "0" hides the
					// badge.
					if (data.getString("UnreadNum").equals("0")) {
						unreadnumview.setVisibility(View.GONE);
					} else {
						unreadnumview.setVisibility(View.VISIBLE);
						unreadnumview.setText(data.getString("UnreadNum"));
					}
					JSONArray mArray = data.getJSONArray("List");
					// An empty list under code 0 returns early, leaving the list and isEnd
					// unchanged.
					if (mArray == null || mArray.length() == 0)
						return;
					List<PriDoctorDetail> mDetailList = new ArrayList<PriDoctorDetail>();
					for (int i = 0; i < mArray.length(); i++) {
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

					// A first query (Query_Tag 1001) replaces the list, while load-more
					// (LOAD_MORE) appends the new page to the rows already shown.
					if (Query_Tag == 1001) {
						mQuerypriModel.mpriorderList.clear();
					}
					mQuerypriModel.mpriorderList.addAll(mDetailList);
					boolean isEnd = false;
					// A short page marks the end. With a page size of 10, 7 rows set isEnd;
					// exactly 10 rows leave it false, so one more page is requested.
					if (EACH_PAGE_SIZE > mArray.length()) {
						isEnd = true;
					} else {
						isEnd = false;
					}
					qprilistadapter.isEnd = isEnd;
					qprilistadapter.notifyDataSetChanged();
				} else if (resultMsg.equals("-2")) {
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

	// 标记IsRead为已读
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
				jsonObject2.put("Type", "3");
				String strResult = HttpUtils
						.doPost(
								"https://svrapi.clinic-api.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(context, "UpdateReadState",
										jsonObject2).getNameValueWithSign());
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
				JSONObject jsonObject = new JSONObject(result);
				jsonObject.getString("Msg").equals("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
