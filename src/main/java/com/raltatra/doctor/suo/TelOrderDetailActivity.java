/*
 * Shows the details of one order, first from a WaitDetail passed in the launching intent and, when
 * the "istelorder" extra equals "istel", again after TelOrderDetailTask fetches the order by id
 * from the API. setupView binds the views and copies the current mwaitDetaill into them. The
 * task's onPostExecute fills or creates mwaitDetaill and then calls setupView again. The task is
 * started before setContentView; this works because onPostExecute is delivered on the main thread,
 * so it cannot run until onCreate has returned.
 */
package com.raltatra.doctor.suo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.WaitDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button comm_top_bar_left_btn;

	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	private TextView Result_view;
	private TextView orderview, date_view, meal_view, name_view, sex_view,
			age_view, state_view;
	/**
	 * Read with Bundle.getInt, so a missing "orderid" extra gives 0 and the query is sent with
	 * OrderId 0.
	 */
	private int orderid;
	private WaitDetail mwaitDetaill;
	private String isteloder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderid = getIntent().getExtras().getInt("orderid");
		isteloder = getIntent().getStringExtra("istelorder");
		mwaitDetaill = (WaitDetail) getIntent().getExtras().getSerializable(
				"mwaitDetail");
		// Only the "istel" flag triggers the network refresh; otherwise the screen shows just the
		// passed-in WaitDetail.
		if (!isteloder.equals("") && isteloder.equals("istel")) {
			new TelOrderDetailTask().execute();
		}
		setContentView(R.layout.phoneorder_detail);
		setupView();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		orderview = (TextView) findViewById(R.id.coder);
		date_view = (TextView) findViewById(R.id.incometype_View);
		meal_view = (TextView) findViewById(R.id.meal_View);
		name_view = (TextView) findViewById(R.id.name);
		sex_view = (TextView) findViewById(R.id.lmoneyview);
		age_view = (TextView) findViewById(R.id.ageview);
		state_view = (TextView) findViewById(R.id.state);
		Result_view = (TextView) findViewById(R.id.Result);

		if (comm_top_bar_mid_text != null) {
			comm_top_bar_mid_text.setText("订单详情");
		}
		// Skipped when nothing was passed in and the fetch has not finished, which leaves the
		// layout's default texts in place.
		if (mwaitDetaill != null) {
			orderview.setText(mwaitDetaill.getOrderId());
			date_view.setText(ConfigUtils.getDateFromtime(mwaitDetaill
					.getAddTime()));
			// Price and length are joined into one line, e.g. fee "30" and duration 15 give
			// "30元/15分钟".
			meal_view.setText(String.valueOf(mwaitDetaill.getServerFee())
					+ "元/" + String.valueOf(mwaitDetaill.getDuration()) + "分钟");
			name_view.setText(mwaitDetaill.getNickName());
			// Sex "1" selects the first label; any other value selects the second.
			sex_view.setText(mwaitDetaill.getSex().equals("1") ? "男" : "女");
			age_view.setText(String.valueOf(mwaitDetaill.getAge()) + "岁");
			state_view.setText(ConfigUtils
					.getState(mwaitDetaill.getOrderState()));
			Result_view.setText(mwaitDetaill.getDiseaseDesc());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private class TelOrderDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("加载中");
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// 把网络访问的代码放在这里
			String result = null;
			JSONObject jsonObject2;
			try {
				jsonObject2 = new JSONObject();
				// The request body holds only the order id; DataForApi wraps it with the
				// "QueryDoctorOrderTelInfo" action name into the POST parameters.
				jsonObject2.put("OrderId", orderid);
				String strResult = HttpUtils
						.doPost(
								"https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(context,
										"QueryDoctorOrderTelInfo",
										jsonObject2).getNameValuePairWithoutSign());
				result = strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			try {
				JSONObject jo3=new JSONObject(result);
				// Code "0" is treated as success. Any other code leaves the screen as it was, and
				// so does a JSONException, which is only printed.
				if(jo3.getString("Code").equals("0")){
					JSONArray mArray=jo3.getJSONObject("Data").getJSONArray("List");
					if(mArray!=null&&mArray.length()!=0){
						if (mwaitDetaill == null) {
							mwaitDetaill = new WaitDetail();
						}
						// Every row writes into the same mwaitDetaill, so with several rows the
						// last row's values are the ones setupView shows.
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mJo=mArray.getJSONObject(i);
							mwaitDetaill.setOrderId(mJo.getString("OrderId"));
							mwaitDetaill.setAge(mJo.getInt("Age"));
							mwaitDetaill.setNickName(mJo.getString("NickName"));
							mwaitDetaill.setAddTime(mJo.getString("AddTime"));
							mwaitDetaill.setSex(mJo.getString("Sex"));
							mwaitDetaill.setDiseaseDesc(mJo.getString("DiseaseDesc"));
							mwaitDetaill.setIsRead(mJo.getInt("IsRead"));
							mwaitDetaill.setDuration(mJo.getInt("Duration"));
							mwaitDetaill.setOrderState(mJo.getInt("OrderState"));
							mwaitDetaill.setServerFee(mJo.getString("ServerFee"));
							mwaitDetaill.setTalkTime(mJo.getString("TalkTime"));
						}
						// Re-runs the whole view binding so every field reflects the fetched data.
						setupView();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
