/*
 * Shows the doctor's withdrawal records as a paged list loaded from the server. onCreate wraps the
 * shared mDoposModel in a DoPosListAdapter, binds the views, then calls requestData(1001), which
 * checks connectivity and starts QueryPosTask. The task posts DoctorId, State, currentPage and the
 * page size in the background, then in onPostExecute parses the reply into the model and either
 * replaces or appends rows depending on Query_Tag. The adapter calls adapterReturnListener to load
 * the next page, and mHandler swaps the list for the error or empty view.
 */
package com.raltatra.doctor.suo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.adapter.DoPosListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.DoPosListModel;
import com.raltatra.doctor.a.model.bean.DoPosDetail;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoPosRecordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes posted to mHandler, which switches which of the list, network-error and
	 * no-data views is visible.
	 */
	private static final int NETWORK_ERROR = 1101;
	private static final int IS_NO_DATA = 1102;
	private DoPosListAdapter doposlistadapter;
	private TextView comm_top_bar_mid_text;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	/**
	 * One-based page index sent as PageIndex; raised by load-more and lowered again when the
	 * server answers -2 for a later page.
	 */
	private int currentPage = 1;
	/**
	 * Sent as PageSize and compared with the row count returned, so a short page marks the end of
	 * the list.
	 */
	private int EACH_PAGE_SIZE = 10;
	private ListView posrecord_listview;
	private RelativeLayout network_error;
	private LinearLayout no_data_txt;

	/**
	 * Shared with the adapter: onPostExecute fills qdoposList and RecordCount, and the adapter
	 * sees them after notifyDataSetChanged.
	 */
	private DoPosListModel mDoposModel = new DoPosListModel();
	private static int LOAD_MORE = 1002;
	/**
	 * Read in onPostExecute: 1001 clears the list before adding rows, while LOAD_MORE (1002)
	 * appends them.
	 */
	private int Query_Tag = 1001;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NETWORK_ERROR:
				posrecord_listview.setVisibility(View.GONE);
				network_error.setVisibility(View.VISIBLE);
				no_data_txt.setVisibility(View.GONE);
				break;
			// Unlike NETWORK_ERROR, this case leaves the network_error view's visibility
			// unchanged.
			case IS_NO_DATA:
				posrecord_listview.setVisibility(View.GONE);
				no_data_txt.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Invoked by the adapter (flag and position are ignored here). currentPage is raised before
	 * the task starts, so doInBackground requests the next page.
	 */
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {
		@Override
		public void execute(int flag, int postion) {
			Query_Tag = LOAD_MORE;
			currentPage++;
			new QueryPosTask().execute();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dopos_record);
		doposlistadapter = new DoPosListAdapter(context,mDoposModel,adapterReturnListener);
		setupView();
		requestData(1001);
	}
	public void setupView(){
		comm_top_bar_left_btn=(Button)findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn=(TextView)findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text=(TextView)findViewById(R.id.comm_top_bar_mid_text);
		no_data_txt = (LinearLayout) findViewById(R.id.no_data);
		// 根据请求服务器是否出错显示该项
		network_error = (RelativeLayout) findViewById(R.id.network_error);
		
		comm_top_bar_mid_text.setText("提现记录");
		posrecord_listview=(ListView)findViewById(R.id.posrecord_listview);
		posrecord_listview.setAdapter(doposlistadapter);
		network_error.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.network_error:// 网络连接不可用
			requestData(1001);
			break;
		default:
			break;
		}
	}
	/**
	 * Tag 1001 posts NETWORK_ERROR instead of querying when offline. Tag 1003 only shows a toast
	 * when offline and otherwise does nothing. Other tags are ignored.
	 */
	private void requestData(int query_tag) {// 查询接口
		switch (query_tag) {
		case 1001:// 首次加载
			if (!ConfigUtils.isNetworkConnected(this)) {// 判断网络是否可用
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				return;
			}
			new QueryPosTask().execute();
			break;
		case 1003:
			if (!ConfigUtils.isNetworkConnected(this)) {// 判断网络是否可用
				ToastDialog.showToast(this,
						getString(R.string.network_error));
				return;
			}
			break;
		default:
			break;
		}
	}
	private class QueryPosTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId", UserPreference.getUserInfo(0, context));
				jsonObject.put("State", "0");
				// Page values are sent as strings; for example, page 2 gives "2" and "10".
				jsonObject.put("PageIndex", currentPage + "");
				jsonObject.put("PageSize", EACH_PAGE_SIZE + "");
				// Runs on the background thread; DataForApi wraps the method name
				// QueryDoctorExpensesList and the JSON into signed request parameters.
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(
						context, "QueryDoctorExpensesList", jsonObject).getNameValueWithSign());
				System.out.println("提现记录信息——"+strResult.toString());
				resultString=strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply carries Code and Msg. Code "0" means Data.List holds rows, "-2" is
				// treated as no more data, and any other code shows Msg in a toast.
				JSONObject jo = new JSONObject(result);
				String resultMsg = jo.getString("Code");
				String mMessage = jo.getString("Msg");
				if (resultMsg.equals("0")) {
					JSONObject jp = jo.getJSONObject("Data");
					JSONArray mArray = jp.getJSONArray("List");
					// An empty list with code 0 returns without touching the views, the page
					// number or the model.
					if (mArray == null || mArray.length() == 0) {
						return;
					}
					List<DoPosDetail> mDetailList = new ArrayList<DoPosDetail>();
					for (int i = 0; i < mArray.length(); i++) {
						// Set on every pass to the same value, the size of this page only, not the
						// running total.
						mDoposModel.RecordCount = mArray.length();

						JSONObject mJo = mArray.getJSONObject(i);
						DoPosDetail mdoposDetail = new DoPosDetail();
						mdoposDetail.setId(mJo.getInt("ID"));
						mdoposDetail.setBankUserName(mJo
								.getString("BankUserName"));
						mdoposDetail.setBankName(mJo.getString("BankName"));
						mdoposDetail.setBankAccount(mJo
								.getString("BankAccount"));
						mdoposDetail.setCreateDate(mJo.getString("CreateDate"));
						mdoposDetail.setState(mJo.getInt("State"));
						mdoposDetail.setMoney(mJo.getString("Money"));
						mDetailList.add(mdoposDetail);
					}
					if (Query_Tag == 1001) {
						mDoposModel.qdoposList.clear();
					}
					mDoposModel.qdoposList.addAll(mDetailList);
					// For example, with PageSize 10, a reply of 7 rows sets isEnd true. Exactly 10
					// rows leaves it false, so the adapter may ask for one more page that can come
					// back as -2.
					doposlistadapter.isEnd = (EACH_PAGE_SIZE > mArray.length() ? true
							: false);
					doposlistadapter.notifyDataSetChanged();
					posrecord_listview.setVisibility(View.VISIBLE);
					network_error.setVisibility(View.GONE);
				}else if(resultMsg.equals("-2")){
					// Past page 1, the increment made by load-more is undone so the next attempt
					// asks for the same page. On page 1 the empty view is shown.
					if(currentPage>1){
						currentPage--;
						doposlistadapter.notifyDataSetChanged();
					}else{
						mHandler.sendEmptyMessage(IS_NO_DATA);
					}
				}else{
					Toast.makeText(context, jo.getString("Msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
