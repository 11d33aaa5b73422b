/*
 * Shows a paged list of a doctor's orders fetched with order state "3", fills the host screen's
 * total and unread counters, and opens an order's detail screen on tap. onCreateView builds the
 * adapter over the shared mQuerypriModel and calls requestData, which starts QueryPhoneTask when a
 * network is present or posts NETWORK_ERROR to mHandler. QueryPhoneTask posts PageIndex and
 * PageSize, then parses Code and Data and either replaces or appends rows depending on Query_Tag.
 * When the adapter calls adapterReturnListener, the next page is fetched. Tapping an unread row
 * marks it read locally, lowers both unread counters and starts ReadTask.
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

@SuppressLint("ValidFragment") public class DelPriPayFragment extends Fragment{
	private ListView prilistview;
	private LinearLayout no_data_txt;
	private TextView allnum;
	private TextView unreadnumview;
	private RelativeLayout network_error;
	private QueryPriListAdapter qprilistadapter;
	//标记当前的请求页码
	private int currentPage = 1;
	//计算每个页的大小
	private int EACH_PAGE_SIZE = 10;
	private Context context;
	private CustomProgressDlg dialog;
	/**
	 * Set in onItemClick just before ReadTask starts, so ReadTask sends the last tapped unread
	 * order.
	 */
	private String orderid;
	private MyApplication myApplication;
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;
	/**
	 * Shared by the adapter, QueryPhoneTask and onItemClick; mpriorderList is the row list the
	 * adapter shows and the click handler indexes by position.
	 */
	private PrivateDocModel mQuerypriModel=new PrivateDocModel();

	//标记当前查询请求状态
	private static int LOAD_MORE = 1002;
	/**
	 * 1001 makes the next successful response replace the list; LOAD_MORE makes it append.
	 */
	private int Query_Tag = 1001;

	//加载下一页
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
		@Override
		public void execute(int flag, int postion) {
			// The tag must change before the task runs so the response is appended; from page 1
			// this sends PageIndex "2".
			Query_Tag=LOAD_MORE;
			currentPage++;
			new QueryPhoneTask().execute();
		}
		
	};
	
	/**
	 * An argument-free constructor lets the framework recreate the fragment; context is set again
	 * in onCreateView.
	 */
	public DelPriPayFragment() {
	}

	public  DelPriPayFragment(Context context) {
		super();
		this.context=context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Replaces any constructor-supplied context with the host activity, which the tasks,
		// toasts and network check then use.
		context = getActivity();
		View view = inflater.inflate(R.layout.activity_test_layout, null);
		myApplication = MyApplication.getInstance();
		prilistview = (ListView) view.findViewById(R.id.text);
		no_data_txt = (LinearLayout) view.findViewById(R.id.no_data);
		network_error = (RelativeLayout) view.findViewById(R.id.network_error);
		// Both counters are looked up in the activity's layout, not in the inflated view, so they
		// live on the host screen.
		allnum= (TextView)getActivity().findViewById(R.id.pridoctor_num);
		unreadnumview= (TextView)getActivity().findViewById(R.id.pridoctornotice);
		//通知加载框
		dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog, "正在查询订单...");
		qprilistadapter=new QueryPriListAdapter(getActivity(),mQuerypriModel,adapterReturnListener);
		//请求数据并设置数据适配器
		requestData(1001);
		prilistview.setAdapter(qprilistadapter);
		
		prilistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Intent mintent = new Intent(getActivity(), PrivateOrderDetailActivity.class);
						// Position indexes mpriorderList directly, so the adapter's rows must be
						// in the same order as this list.
						PriDoctorDetail mpritDetail=mQuerypriModel.mpriorderList.get(position);
							// Only unread rows adjust counters: a displayed "3" becomes "2", the
							// application's unread count drops by one, and the view is hidden once
							// it reaches 0.
							if(mQuerypriModel.mpriorderList.get(position).getIsRead()==0){
							mQuerypriModel.mpriorderList.get(position).setIsRead(1);
							unreadnumview.setText(String.valueOf(Integer.parseInt(unreadnumview.getText().toString())-1));
							myApplication.setOrderEmployUnreadNum(myApplication.getOrderEmployUnreadNum()-1);
							if(Integer.parseInt(unreadnumview.getText().toString())<=0){
								unreadnumview.setVisibility(View.GONE);
							}
							orderid=String.valueOf(mpritDetail.getOrderId());
							new ReadTask().execute();
							qprilistadapter.notifyDataSetChanged();
						}
							// Read or not, the detail screen always gets the "ispriorder" flag and
							// the serialized order.
							Bundle bundle = new Bundle();
							bundle.putString("ispriorder", "is");
							bundle.putSerializable("mpritDetail", mpritDetail);
							mintent.putExtras(bundle);
							startActivity(mintent);
					}
		});
		return view;
	}
	/**
	 * 发送请求
	 * @param query_tag
	 */
	private void requestData(int query_tag) {
		// 1001 is the first load; 1003 only shows a toast when offline and starts no request;
		// other values do nothing.
		switch (query_tag) {
		case 1001:
			if (ConfigUtils.isNetworkConnected(context)) {//有网络时查询订单
				new QueryPhoneTask().execute();
			} else { //无网络时显示网络异常
				// Offline on first load, the total reads 0 and the network-error panel replaces
				// the list.
				allnum.setText("0");
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
			break;
		case 1003:
			if (!ConfigUtils.isNetworkConnected(context)) {//无网络时提示
				ToastDialog.showToast(context, getString(R.string.network_error));
			}
			break;
		default:break;
		}
	}
	
private class QueryPhoneTask extends AsyncTask<String, Integer, String>
{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try { 
				String mesg, code;
				JSONObject jo3 = new JSONObject(result);
				code = jo3.getString("Code");
				mesg = jo3.getString("Msg");
				// Code "0" carries Data with counts and rows, "-2" means the requested page has no
				// rows, and any other code shows the server's Msg.
				if(code.equals("0")){
					JSONObject jo2;
					jo2 = jo3.getJSONObject("Data");
					allnum.setText(jo2.getString("Count"));
					// An UnreadNum of "0" hides the badge; any other value is shown as received.
					if(jo2.getString("UnreadNum").equals("0")){
						unreadnumview.setVisibility(View.GONE);
					}else{
					unreadnumview.setVisibility(View.VISIBLE);
					unreadnumview.setText(jo2.getString("UnreadNum"));
					}
					JSONArray mArray=jo2.getJSONArray("List");
						// An empty or missing page leaves the list and the adapter's end flag as
						// they were.
						if(mArray!=null&&mArray.length()!=0){
							List<PriDoctorDetail> mDetailList = new ArrayList<PriDoctorDetail>();
							for (int i = 0; i < mArray.length(); i++) {
								// Holds the size of the latest page, not the running total.
								mQuerypriModel.RecordCount = mArray.length();
								JSONObject mJo=mArray.getJSONObject(i);
								PriDoctorDetail mpriDetail=new PriDoctorDetail();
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
							// A first-load response clears earlier rows so repeated first loads do
							// not duplicate them.
							if (Query_Tag == 1001) {
								mQuerypriModel.mpriorderList.clear();
							}
							mQuerypriModel.mpriorderList.addAll(mDetailList);
							//如果服务器给到的数据小于预设的则认为是最后一个页面的时候
							qprilistadapter.isEnd = EACH_PAGE_SIZE > mArray.length();
							qprilistadapter.notifyDataSetChanged();
						}
						}
				else if(code.equals("-2")) //当前数据已经是最后一个页面了
				   {
					   // "-2" on the first page means the doctor has no such orders, so the empty
					   // panel is shown.
					   if (currentPage <= 1) {//首页
						    mHandler.sendEmptyMessage(IS_NO_DATA);
						    return;
						}
					    // Rolls the page number back, e.g. 3 to 2, so the next load-more asks for
					    // page 3 again rather than skipping ahead.
					    currentPage--;
					    qprilistadapter.notifyDataSetChanged();
					  }
				else {
							Toast.makeText(context, jo3.getString("Msg"),
									Toast.LENGTH_LONG).show();
						}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		@Override
	protected String doInBackground(String... params) {
   String jsonResult = null;
  try {
    JSONObject jsonObject2 = new JSONObject();
    // Doctor id comes from stored user info index 0; every value is sent as a string.
    jsonObject2.put("DoctorId", UserPreference.getUserInfo(0,getActivity()));//医生ID
	jsonObject2.put("OrderState", "3");//订单状态
    jsonObject2.put("PageIndex", currentPage+"");//当前页数
    jsonObject2.put("PageSize", EACH_PAGE_SIZE+"");//每页多少条
    // This query sends signed name-value pairs, while ReadTask uses the unsigned variant.
    String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context,"QueryFamilyOrderList", jsonObject2).getNameValueWithSign());
   System.out.println("私人订单信息——"+strResult.toString());;
   jsonResult = strResult.toString();

  }
  catch (JSONException e) {
    e.printStackTrace();
  }
  // Stays null if building the request JSON throws.
  return jsonResult;
    }}
		
	
	 /**
	  * 更新订单已读状态
	  */
private class ReadTask extends AsyncTask<String, Integer, String> {
	@Override
	protected void onPreExecute() {
	super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... params) {
	try {
	  JSONObject jsonObject2 = new JSONObject();
	  // Type is fixed at 3 and Id is the order tapped last.
	  jsonObject2.put("Id", orderid);
	  jsonObject2.put("Type", 3);
	  String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
			  new DataForApi(context,"UpdateReadState", jsonObject2).getNameValuePairWithoutSign());
	  return strResult.toString();
	}catch (JSONException e) {
	e.printStackTrace();
	}catch (ParseException e) {
	e.printStackTrace();
	}
	// Reached only after one of the caught exceptions.
	return null;
	}
	  @Override
	protected void onPostExecute(String result) {
	try {
	 JSONObject jo = new JSONObject(result);
		String msg=jo.getString("Msg");
		// The response changes no UI; the row, the counters and the adapter were already updated
		// in onItemClick.
		if(msg.equals("success")){

		 }else{
				}
				 } catch (JSONException e) {
					 e.printStackTrace();
					}
				}
	}
		 /**
		  * 处理信息的handler
		  */
	 private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Each case hides the list and shows exactly one of the two status panels.
			switch (msg.what) {
			case NETWORK_ERROR:
				prilistview.setVisibility(View.GONE);
				network_error.setVisibility(View.VISIBLE);
				no_data_txt.setVisibility(View.GONE);
				break;
			case IS_NO_DATA://查询后没有数据的显示
				prilistview.setVisibility(View.GONE);
				network_error.setVisibility(View.GONE);
				no_data_txt.setVisibility(View.VISIBLE);
				break;				
			}
		}
	};
}
