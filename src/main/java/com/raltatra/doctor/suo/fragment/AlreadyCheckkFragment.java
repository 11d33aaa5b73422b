/*
 * Lists the logged-in doctor's referral orders in state 4, one page at a time, and opens each one
 * in ZhuanZhenOrderDetailActivity. QueryPhoneTask fetches a page using currentPage and
 * EACH_PAGE_SIZE. Query_Tag decides whether the page replaces (1001) or is appended to
 * mQuerypayModel.mtranferList, which the adapter displays. The adapter listener asks for more
 * pages, and onActivityResult reloads from page 1 after a detail screen returns RESULT_OK. Tapping
 * an unread row lowers the local unread counters and starts ReadTask; mHandler switches between
 * the list, no-data and network-error views.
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

@SuppressLint("ValidFragment")
public class AlreadyCheckkFragment extends Fragment{
	
    /**
     * Page index starting at 1. It is increased before a load-more request and decreased again
     * when the server answers "-2" for a later page.
     */
    private int currentPage = 1;
    private int EACH_PAGE_SIZE = 10;
	private ListView waitlistview;
	private LinearLayout no_data_txt;
	private RelativeLayout network_error;
	private QueryCheckListAdapter qpaylistadapter;
	private QueryWaitPayModel mQuerypayModel = new QueryWaitPayModel();
	private MyApplication myApplication;
	private MyApplication appContext;
	private TextView noticeview;
	private String orderid;
	/**
	 * Any Query_Tag value other than 1001, such as this one, makes QueryPhoneTask append instead
	 * of replace.
	 */
	private static int LOAD_MORE = 1002;
	private int Query_Tag = 1001;
	private CustomProgressDlg dialog;
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;
	private Context context;
	
	public AlreadyCheckkFragment() {
	}

	/**
	 * The context stored here is replaced in onCreateView by getActivity().
	 */
	public AlreadyCheckkFragment(Context context) {
		this.context = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_test_layout, null);

		myApplication = MyApplication.getInstance();
		appContext = (MyApplication)getActivity().getApplication();
		waitlistview = (ListView)view.findViewById(R.id.text);
		no_data_txt = (LinearLayout)view.findViewById(R.id.no_data);
		network_error = (RelativeLayout)view.findViewById(R.id.network_error);
    	// This view is looked up in the host activity's layout, not in the fragment's own view.
    	// Its text holds the unread count and must parse as an integer.
    	noticeview = (TextView)getActivity().findViewById(R.id.alreadypass_notice);
    	// The dialog is dismissed in QueryPhoneTask.onPostExecute.
    	dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog, "正在查询订单...");
    	qpaylistadapter = new QueryCheckListAdapter(getActivity(), mQuerypayModel,adapterReturnListener);
    	// The task starts before setAdapter, but its onPostExecute runs later on the main thread,
    	// so the adapter is already attached when the data arrives.
    	requestData(1001);
		
    	waitlistview.setAdapter(qpaylistadapter);
    	waitlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mintent = new Intent(getActivity(), ZhuanZhenOrderDetailActivity.class);
				TransferDetail mtranDetail = mQuerypayModel.mtranferList.get(position);
				// For an unread row, this lowers the app-wide referral unread count and the badge
				// by one. For example, "3" becomes "2", and the badge is hidden once it reaches 0.
				if (mQuerypayModel.mtranferList.get(position).getIsRead()==0) {
					myApplication.setOrderReferralUnreadNum(myApplication.getOrderReferralUnreadNum()-1);
					mQuerypayModel.mtranferList.get(position).setIsRead(1);
					noticeview.setText(String.valueOf(Integer.parseInt(noticeview.getText().toString())-1));
					// orderid must be set before ReadTask starts, because doInBackground reads the
					// field.
					orderid = String.valueOf(mtranDetail.getOrderId());
					if (Integer.parseInt(noticeview.getText().toString())<=0) {
						noticeview.setVisibility(View.GONE);
					}
				
					new ReadTask().execute();
					qpaylistadapter.notifyDataSetChanged();
				}
				Bundle bundle = new Bundle();
				// "is" does not equal "ispri", so the detail screen does not fetch again and shows
				// the object passed here.
				bundle.putString("isZzorder", "is");
				bundle.putSerializable("mtranDetail", mtranDetail);
				mintent.putExtras(bundle);
				// The request code is 0; onActivityResult checks only resultCode.
				startActivityForResult(mintent, 0);				
			}
           });
    	
		return view;
	}
   

	//请求数据
    private void requestData(int query_tag){
    	switch (query_tag) {
		case 1001:
			 if (!ConfigUtils.isNetworkConnected(context)) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}else {
				new QueryPhoneTask().execute();
			}
			break;
		case 1003:
			 if (!ConfigUtils.isNetworkConnected(context)) {
				 ToastDialog.showToast(context, getString(R.string.network_error));	
				}
			break;
		default:
			break;
		}
		
	}
    
    private Handler mHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			case NETWORK_ERROR://网络错误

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
    	
    	/**
    	 * Each callback requests the next page in append mode; flag and postion are not used.
    	 */
    	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
    		@Override
    		public void execute(int flag, int postion) {
    			Query_Tag = LOAD_MORE;
    			currentPage = currentPage + 1;
    			new QueryPhoneTask().execute();
    		};
    	};
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		switch (resultCode) {
    		case Activity.RESULT_OK:
    			// Alreadnum is lowered only while it is positive, so it never drops below zero
    			// here.
    			if (myApplication.getAlreadnum()>0) {
    				myApplication.setAlreadnum(myApplication.getAlreadnum()-1);
    			}
    			// After a status change on the detail screen, the list is reloaded from page 1 in
    			// replace mode.
    			Query_Tag = 1001;
    			currentPage = 1;
    			new QueryPhoneTask().execute();
    			break;

    		default:
    			break;
    		}
    	}
    			
	   private class QueryPhoneTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		}
	@Override
	protected String doInBackground(String... params) {
		try {
			JSONObject json = new JSONObject();
			json.put("DoctorId", UserPreference.getUserInfo(0, context));
			// Only orders in state 4 are requested for this list.
			json.put("OrderState", "4");
			json.put("PageIndex", String.valueOf(currentPage));
			json.put("PageSize", String.valueOf(EACH_PAGE_SIZE));
			String  strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context, "QueryDoctorZZList",json).getNameValueWithSign());
			System.out.println("转诊订单信息——"+strResult.toString());
			return strResult.toString();
		}catch (JSONException e) {
		e.printStackTrace();
		}
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
	dialog.dismiss();
	try {
		JSONObject resultJson = new JSONObject(result);
		String resultMsg = resultJson.getString("Code");
		String msg = resultJson.getString("Msg");
		if (resultMsg.equals("0")) {
		JSONObject data = resultJson.getJSONObject("Data");
		// The server's unread count sets the badge; "0" hides it.
		String num = data.getString("UnreadNum");
		if (num.equals("0")) {
		noticeview.setVisibility(View.GONE);
		}else {
		noticeview.setVisibility(View.VISIBLE);
		noticeview.setText(data.getString("UnreadNum"));
		}
		JSONArray array = data.getJSONArray("List");
		// A Code "0" reply with an empty List leaves the list and isEnd unchanged.
		if (array!=null && array.length()!=0) {
		List<TransferDetail> mDetailList = new ArrayList<TransferDetail>();
		for(int i = 0;i < array.length(); i++){
		// RecordCount is set to the size of this page, not to a running total.
		mQuerypayModel.RecordCount = array.length();
		JSONObject item = array.getJSONObject(i);
		TransferDetail mDetail = new TransferDetail();
		mDetail.setOrderId(item.getInt("OrderId"));
		mDetail.setAge(item.getInt("Age"));
		mDetail.setNickName(item.getString("NickName"));
		mDetail.setCreateTime(item.getString("CreateTime"));
		mDetail.setSex(item.getString("Sex"));
		mDetail.setPurpose(item.getString("Purpose"));
		mDetail.setResult(item.getString("Result"));
		mDetail.setOrderState(item.getInt("OrderState"));
		mDetail.setIsRead(item.getInt("IsRead"));
		mDetailList.add(mDetail);						
		}
		// Clearing happens only after the whole page has been parsed. A JSONException thrown
		// inside the loop therefore leaves the old list in place.
		if (Query_Tag==1001) {
			mQuerypayModel.mtranferList.clear();
		}
		mQuerypayModel.mtranferList.addAll(mDetailList);
		// A short page marks the end. For example, 7 items of 10 gives true; exactly 10 gives
		// false, and the next load-more may come back as "-2".
		boolean isEnd = EACH_PAGE_SIZE>array.length()?true : false;
		qpaylistadapter.isEnd = isEnd;
		qpaylistadapter.notifyDataSetChanged();
		}
		}else if(resultMsg.equals("-2")){
		if (currentPage<=1) {//第一页无数据
		mHandler.sendEmptyMessage(IS_NO_DATA);
		return;
		}else {
		currentPage = currentPage - 1;
		qpaylistadapter.notifyDataSetChanged();
		}
		}else {
		Toast.makeText(context, resultJson.getString("Msg"), Toast.LENGTH_LONG).show();		
		}
		} catch (JSONException e) {
		e.printStackTrace();
		}
	super.onPostExecute(result);
		}
	}
	   
	   /**
	    * Sends UpdateReadState with Id set to orderid and Type "2". The local counters were
	    * already lowered before the request, and a "success" reply triggers no further action.
	    */
	   private class ReadTask extends AsyncTask<String, Integer, String>{
			@Override
			protected void onPreExecute() {
			super.onPreExecute();
			}
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("Id", orderid);
				json.put("Type", "2");
				String  strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context, "UpdateReadState",json).getNameValueWithSign());
				return strResult.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
		}
		@Override
		protected void onPostExecute(String result) {
		try {
			JSONObject resultJson = new JSONObject(result);
			String resultMsg = resultJson.getString("Msg");
			if (resultMsg.equals("success")) {
				
			}
			} catch (JSONException e) {
			e.printStackTrace();
			}
			}
		}
}
