package com.raltatra.doctor.suo;

import android.content.Intent;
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
import com.raltatra.doctor.a.adapter.InComeListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.InComeModel;
import com.raltatra.doctor.a.model.bean.InComeDetail;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PayDetailActivity
 * @Description: 收支信息
 *
 */
public class PayDetailActivity extends BaseActivity implements View.OnClickListener{
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	
	private ListView income_listview;
	private LinearLayout no_data_txt;// 没数据
	
	private RelativeLayout network_error;// 没网络

	
	/** 当前页 */
	private int currentPage=1;
	/** 每页长度 */
	private int EACH_PAGE_SIZE = 10;

	private static int LOAD_MORE = 1002;
	
	private InComeListAdapter incomelistadapter;
	private InComeModel mincomeModel=new InComeModel();
	
	private int Query_Tag = 1001;//1001:第一次加载 1002：加载更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_detail);
		incomelistadapter= new InComeListAdapter(context,mincomeModel,  adapterReturnListener);
		setupView();
		requestData(1001);
		income_listview.setAdapter(incomelistadapter);
	}
	
	public void setupView() {
		// 获取左边的标题栏
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		// 获取右边的标题栏
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		// 中间的标题栏
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		income_listview = (ListView) findViewById(R.id.incomedetail_listview);
		no_data_txt = (LinearLayout) findViewById(R.id.no_data);
		network_error = (RelativeLayout) findViewById(R.id.network_error);

		comm_top_bar_right_btn.setOnClickListener(this);
		network_error.setOnClickListener(this);
		if (null != comm_top_bar_mid_text) {
			comm_top_bar_mid_text.setText("收支明细");
		}
		
		if (null != comm_top_bar_right_btn) {
			comm_top_bar_right_btn.setText("分析");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		// 分析
		case R.id.comm_top_bar_right_btn:
			Intent intent = new Intent(PayDetailActivity.this, AnalysisActivity.class);
			startActivity(intent);
			break;
		case R.id.network_error:
			requestData(1001);
			break;
		default:
			break;
		}
	}
	
	//收入明细
	private class QueryIncomeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("DoctorId", UserPreference.getUserInfo(0, context));
				jsonObject2.put("PageIndex", String.valueOf(currentPage));
				jsonObject2.put("PageSize", String.valueOf(EACH_PAGE_SIZE));

				result = HttpUtils.doPost(
						"https://svrapi.medservice.example/WebServiceMobileClientApi.asmx/Excute",
						new DataForApi(context, "QueryDoctorPaymentList",
								jsonObject2).getNameValueWithSign());
				System.out.println("医生收支明细——"+ result.toString());
				result = result.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				JSONObject jo = new JSONObject(result);
				String resultMsg = jo.getString("Code");
				jo.getString("Msg");
				if (resultMsg.equals("0")) {
					JSONObject mJson= jo.getJSONObject("Data");
					JSONArray mArray = mJson.getJSONArray("List");
					if(mArray!=null&&mArray.length()!=0)
					{
						List<InComeDetail> mDetailList = new ArrayList<InComeDetail>();
						for (int i = 0; i < mArray.length(); i++) {
							mincomeModel.RecordCount=mArray.length();
							JSONObject mJo = mArray.getJSONObject(i);
							InComeDetail mincomeDetail = new InComeDetail();

							mincomeDetail.setId(mJo.getInt("ID"));
							mincomeDetail.setName(mJo.getString("Name"));
							mincomeDetail.setIncome( mJo.getString("Income"));
							mincomeDetail.setExpenses( mJo.getString("Expenses"));
							mincomeDetail.setCreateTime( mJo.getString("CreateTime"));
							mincomeDetail.setState(mJo.getInt("State"));
							mincomeDetail.setRemainingSum(mJo.getString("RemainingSum"));
							mincomeDetail.setSum(mJo.getString("Sum"));
							
							mDetailList.add(mincomeDetail);
				
						}

				
						if (Query_Tag==1001) {
							mincomeModel.incomeList.clear();
						}

						mincomeModel.incomeList.addAll(mDetailList);
						
						boolean isEnd	= false;
						isEnd = (EACH_PAGE_SIZE > mArray.length() ? true
								:false);
						incomelistadapter.isEnd = isEnd;
						
						incomelistadapter.notifyDataSetChanged();
						income_listview.setVisibility(View.VISIBLE);
						network_error.setVisibility(View.GONE);
					}

				} else {
					if (resultMsg.equals("-2")) {
						if (currentPage <= 1) {
							mHandler.sendEmptyMessage(IS_NO_DATA);
							return;
						}
						currentPage -= 1;
						incomelistadapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(context, jo.getString("Msg"),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	private final static int NETWORK_ERROR = 1101;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NETWORK_ERROR:
				income_listview.setVisibility(View.GONE);
				network_error.setVisibility(View.VISIBLE);
				no_data_txt.setVisibility(View.GONE);
				break;
			case IS_NO_DATA:
				income_listview.setVisibility(View.GONE);
				network_error.setVisibility(View.GONE);
				no_data_txt.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	private final static int IS_NO_DATA = 1102;
	private void requestData(int type) {
		switch (type) {
		case 1001:
			if (!ConfigUtils.isNetworkConnected(this)) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				return;
			}
			new QueryIncomeTask().execute();
			break;
		case 1003:
			if (!ConfigUtils.isNetworkConnected(this)) {
				ToastDialog.showToast(this, getString(R.string.network_error));
				return;
			}
			break;
		}
	}
	
	
	AdapterReturnListener adapterReturnListener = new AdapterReturnListener() {

		@Override
		public void execute(int flag, int postion) {
			Query_Tag = LOAD_MORE;
			currentPage += 1;
			new QueryIncomeTask().execute();
		}
	};

}
