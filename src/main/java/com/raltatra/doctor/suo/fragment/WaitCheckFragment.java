/*
 * Lists the doctor's transfer orders awaiting review (OrderState "1") in a paged list, fetched
 * from the web service by QueryPhoneTask. onCreateView builds the views and loads page one. The
 * adapter's listener loads later pages by setting Query_Tag and currentPage, which onPostExecute
 * reads to either replace or extend mQuerypayModel.mtranferList, the list the adapter shows.
 * Tapping an unread row marks it read locally, lowers the unread badge and app-wide count, and
 * sends the read state through ReadTask before opening the detail screen. A RESULT_OK from that
 * screen updates app-wide counters and reloads page one.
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
public class WaitCheckFragment extends Fragment {
    /**
     * One-based page index sent as PageIndex. It is incremented before each load-more, reset to 1
     * on reload, and stepped back when a later page returns code -2.
     */
    private int currentPage = 1;
    private int EACH_PAGE_SIZE = 10;// 每页显示的记录数
    private ListView waitlistview;
    private QueryCheckListAdapter qpaylistadapter;
    private Context context;
    private CustomProgressDlg dialog;
    private static final int NETWORK_ERROR = 1101;
    private static final int IS_NO_DATA = 1102;
    private RelativeLayout network_error;
    private LinearLayout no_data_txt;
    private QueryWaitPayModel mQuerypayModel = new QueryWaitPayModel();
    /**
     * Query_Tag is compared against 1001 in onPostExecute: 1001 replaces the list with the fetched
     * page, while LOAD_MORE (1002) appends to it. The tag starts at 1001, so the first load
     * replaces.
     */
    private static int LOAD_MORE = 1002;
    private int Query_Tag = 1001;
    private MyApplication myApplication;
    private TextView noticeview;
    /**
     * Holds the order id of the last tapped unread row. It is set before ReadTask starts because
     * that task reads this field on its background thread.
     */
    private String orderid;
    public WaitCheckFragment() {
    }

    /**
     * The stored context is overwritten with getActivity() in onCreateView. The no-argument
     * constructor is the one the framework uses when it recreates the fragment.
     */
    public WaitCheckFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_test_layout, null);
        myApplication = MyApplication.getInstance();
        waitlistview = (ListView) view.findViewById(R.id.text);
        no_data_txt=(LinearLayout)view.findViewById(R.id.no_data);
        network_error=(RelativeLayout)view.findViewById(R.id.network_error);
        // The badge is looked up in the host activity's views, not in this fragment's layout. It
        // must exist there, or the later setText and setVisibility calls throw
        // NullPointerException.
        noticeview=(TextView) getActivity().findViewById(R.id.waitpass_notice);
        dialog = new CustomProgressDlg(getActivity(), R.style.MyDialog,"正在查询订单...");
        qpaylistadapter=new QueryCheckListAdapter(getActivity(),mQuerypayModel,adapterReturnListener);
        // The query starts before the adapter is attached. This is fine because its result is
        // delivered on the main thread only after onCreateView has returned.
        requestData(1001);
        waitlistview.setAdapter(qpaylistadapter);
        waitlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
			    Intent mintent = new Intent(getActivity(),ZhuanZhenOrderDetailActivity.class);
			    // The position indexes mtranferList directly, so the adapter must show that list
			    // in the same order.
			    TransferDetail mtranDetail = mQuerypayModel.mtranferList.get(position);
			    
			    // Only unread rows change the counts, so opening an already read row never lowers
			    // them a second time.
			    if(mQuerypayModel.mtranferList.get(position).getIsRead()==0){
			    	mQuerypayModel.mtranferList.get(position).setIsRead(1);
			    	// The badge text is parsed as a number and lowered by one, e.g. "3" becomes
			    	// "2". The text must hold an integer or parseInt throws.
			    	noticeview.setText(Integer.parseInt(noticeview.getText().toString())-1+"");
			    	myApplication.setOrderReferralUnreadNum(myApplication.getOrderReferralUnreadNum()-1);
			    	orderid=String.valueOf(mtranDetail.getOrderId());	    
					new ReadTask().execute();
					// The badge is hidden once the count reaches zero or less.
					if (Integer.parseInt(noticeview.getText().toString()) <= 0) {
						noticeview.setVisibility(View.GONE);
					}
			    	qpaylistadapter.notifyDataSetChanged();
			    }
			    Bundle b = new Bundle();
			    b.putString("isZzorder", "is");
				b.putSerializable("mtranDetail",mtranDetail);
				mintent.putExtras(b);
				// Request code 0 brings the detail screen's result back to onActivityResult below.
				startActivityForResult(mintent, 0);
			}
		});
        return view;
    }

    AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
        @Override
        public void execute(int flag,int postion) {
            // Switching to LOAD_MORE makes onPostExecute append the next page instead of replacing
            // the list.
            Query_Tag = LOAD_MORE;
            currentPage++;
            new QueryPhoneTask().execute();
        }
    };

    /**
     * Tag 1001 starts the query when a network is connected and otherwise shows the network-error
     * view. Tag 1003 only shows a toast when offline and starts nothing. Other tags do nothing.
     */
    private void requestData(int query_tag) {
        switch (query_tag) {
            case 1001:
                if (ConfigUtils.isNetworkConnected(context))
                    new QueryPhoneTask().execute();
                else
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                break;
            case 1003:
                if (!ConfigUtils.isNetworkConnected(context))
                    ToastDialog.showToast(context, getString(R.string.network_error));

                break;
        }
    }

    // 查询订单
    private class QueryPhoneTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("DoctorId", UserPreference.getUserInfo(0,getActivity()));
                jsonObject2.put("OrderState", "1");// 待审核

                jsonObject2.put("PageIndex", currentPage + "");// 页面索引
                jsonObject2.put("PageSize", EACH_PAGE_SIZE + "");// 页面大小

                String url = "https://api.example/WebServiceMobileClientApi.asmx/Excute";
                String strResult = HttpUtils.doPost(url, new DataForApi(context, "QueryDoctorZZList", jsonObject2)
                        .getNameValueWithSign());
                System.out.println("电话咨询订单信息——" + strResult.toString());
                result = strResult.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            try {
                JSONObject jo3 = new JSONObject(result);

                // Code "0" means success and "-2" is treated as no more results. Any other code
                // shows the server's Msg as a toast.
                String resultMsg = jo3.getString("Code");
                String resultcontent = jo3.getString("Msg");
                if (resultMsg.equals("0")) {

                    JSONObject data = jo3.getJSONObject("Data");
                    // The server's UnreadNum replaces whatever the badge showed locally.
                    if (data.getString("UnreadNum").equals("0")){
                    	noticeview.setVisibility(View.GONE);
                    }else{
                    	noticeview.setVisibility(View.VISIBLE);
                    	noticeview.setText(data.getString("UnreadNum"));
                    }
                    JSONArray mArray = data.getJSONArray("List");
                    // An empty List leaves the shown rows and the adapter's isEnd flag unchanged.
                    if (mArray == null || mArray.length() == 0) {
                    } else {
                        List<TransferDetail> mDetailList = new ArrayList<TransferDetail>();
                        for (int i = 0; i < mArray.length(); i++) {
                        	// Assigned on every pass, so it ends up equal to this page's row
                        	// count.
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
                            mDetail.setIsRead(mJo.getInt("IsRead"));//是否已经阅读
                            mDetailList.add(mDetail);
                        }

                        // On an initial load or reload the old rows are cleared first. A load-more
                        // keeps them and appends.
                        if (Query_Tag == 1001) {
                        	mQuerypayModel.mtranferList.clear();
                        }
                        mQuerypayModel.mtranferList.addAll(mDetailList);
                        boolean isEnd = false;
                        // The list is marked as ended when the page is shorter than the page size.
                        // For example, 7 rows with a size of 10 ends it, but exactly 10 rows does
                        // not, so a further load-more may return -2.
                        if (EACH_PAGE_SIZE > mArray.length()) {
                            isEnd = true;
                        }
                        qpaylistadapter.isEnd = isEnd;
                        qpaylistadapter.notifyDataSetChanged();
                    }

                } else if(resultMsg.equals("-2")) {
                	// On the first page, -2 shows the no-data view. On a later page, it undoes the
                	// load-more increment so the next request asks for the same page again.
                	if(currentPage<=1){
                		 mHandler.sendEmptyMessage(IS_NO_DATA);
                	}else{
                		 currentPage--;
                		 qpaylistadapter.notifyDataSetChanged();
                	}

                }else{
                    Toast.makeText(context,jo3.getString("Msg") , Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Both messages hide the list. NETWORK_ERROR shows the network-error view, and IS_NO_DATA
     * shows the no-data view.
     */
    private Handler mHandler = new Handler() {
        @Override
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
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
            	if(myApplication.getWaitpassnum()>0){
            		myApplication.setWaitpassnum(myApplication.getWaitpassnum()-1);
            	}
            	if (data.getIntExtra("OrderState", 0) == 3) {
            		myApplication.setNopassnum(myApplication.getNopassnum() + 1);
            	} else {
            		myApplication.setAlreadnum(myApplication.getAlreadnum() + 1);
            	}
            	Query_Tag = 1001;
            	currentPage = 1;
                new QueryPhoneTask().execute();
                break;
        }

    }
    //取消查看未读消息的状态
    private class ReadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("Id", orderid);
				jsonObject2.put("Type", "2");
                 String url = "https://api.example/WebServiceMobileClientApi.asmx/Excute";
                 String strResult = HttpUtils.doPost(
                 url, new DataForApi(context, "UpdateReadState",jsonObject2).getNameValueWithSign());
				result = strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jo3 = new JSONObject(result);
				if (jo3.getString("Msg").equals("success")) {
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
