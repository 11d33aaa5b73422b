/*
 * Shows one referral order and lets the doctor accept or reject it. The order normally arrives as
 * a serialized TransferDetail extra. When the isZzorder extra is "ispri", ZzOrderDetailTask also
 * fetches the order by OrderId, fills mtranDetail and calls setupView again. Each button click
 * first sets OrderState to 3 or 4 and then starts PassTask. On a "success" reply, the new state
 * goes back to the caller through setResult and the screen closes.
 */
package com.raltatra.doctor.suo;

import android.content.Intent;
import android.net.ParseException;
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
import com.raltatra.doctor.a.model.bean.TransferDetail;
import com.raltatra.doctor.util.UserPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanZhenOrderDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private Button passbtn,longpass_btn;
	private Button nopassbtn;
	/**
	 * State that PassTask sends. onClick writes it just before starting each task, and both
	 * doInBackground and onPostExecute read it.
	 */
	private int OrderState;
	private TextView comm_top_bar_mid_text,orderview,date_view,meal_view,name_view,sex_view,state_view,age_view
	,Result_view;
	private TransferDetail mtranDetail;
	private int orderid;
	private String iszioder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt gives 0 when "OrderId" is missing, which happens when the list fragment opens
		// this screen. The value is only used by ZzOrderDetailTask.
		orderid = getIntent().getExtras().getInt("OrderId");
		iszioder = getIntent().getStringExtra("isZzorder");
		mtranDetail = (TransferDetail) getIntent().getExtras().getSerializable("mtranDetail");
		// Only the exact value "ispri" starts a server fetch. Any other value, such as the "is"
		// that the list fragment passes, relies only on the mtranDetail extra.
		if (!iszioder.equals("")) {
			if (iszioder.equals("ispri")) {
				// The task starts before setContentView. Its onPostExecute runs later on the main
				// thread, after onCreate has returned, so setupView has already bound the views by
				// then.
				new ZzOrderDetailTask().execute();
			}
		}
		setContentView(R.layout.zhuanzhen_order_detail);
		setupView();
	}

	/**
	 * Looks up every view again, sets the listeners again and overwrites all texts from
	 * mtranDetail. This is why ZzOrderDetailTask can call it a second time after the fetch.
	 */
	public void setupView(){
		comm_top_bar_left_btn = (Button)findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView)findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView)findViewById(R.id.comm_top_bar_mid_text);
		passbtn = (Button)findViewById(R.id.pass_button);
		nopassbtn = (Button)findViewById(R.id.nopass_button);
		longpass_btn = (Button)findViewById(R.id.longpass_button);
		
		orderview = (TextView)findViewById(R.id.coder);
		date_view = (TextView)findViewById(R.id.incometype_View);
		meal_view = (TextView)findViewById(R.id.meal_View);
		name_view = (TextView)findViewById(R.id.name);
		sex_view = (TextView)findViewById(R.id.lmoneyview);
		age_view = (TextView)findViewById(R.id.ageview);
		state_view = (TextView)findViewById(R.id.stateResult);
		Result_view = (TextView)findViewById(R.id.miaoshuView);

		passbtn.setOnClickListener(this);
		nopassbtn.setOnClickListener(this);
		longpass_btn.setOnClickListener(this);
		if (comm_top_bar_mid_text!=null) {
			comm_top_bar_mid_text.setText("订单详情");
		}
		// When mtranDetail is null, for example with no extra and no fetch finished yet, the views
		// keep their layout defaults.
		if (mtranDetail!=null) {
			orderview.setText(String.valueOf(mtranDetail.getOrderId()));
			date_view.setText(ConfigUtils.getDateFromtime(mtranDetail.getCreateTime()));
			name_view.setText(mtranDetail.getNickName());
			// Sex is stored as a string and parsed to an int before it is mapped to a label. A
			// value that is not numeric throws NumberFormatException.
			sex_view.setText(ConfigUtils.getSex(Integer.parseInt(mtranDetail.getSex())));
			age_view.setText(String.valueOf(mtranDetail.getAge())+"岁");
			
			Result_view.setText(mtranDetail.getResult());
			state_view.setText(ConfigUtils.getzhuanzhenState(mtranDetail.getOrderState()));
			// Visibility by state: 1 shows accept and reject, 3 shows only longpass_btn (which
			// sends 4), and 4 hides all three. Any other state leaves the layout defaults.
			if (mtranDetail.getOrderState()==1) {
				passbtn.setVisibility(View.VISIBLE);
				nopassbtn.setVisibility(View.VISIBLE);
				longpass_btn.setVisibility(View.GONE);
			}
			if (mtranDetail.getOrderState()==3) {//已拒绝
				passbtn.setVisibility(View.GONE);
				nopassbtn.setVisibility(View.GONE);
				longpass_btn.setVisibility(View.VISIBLE);
			}
			if (mtranDetail.getOrderState()==4) {//已接诊
				passbtn.setVisibility(View.GONE);
				nopassbtn.setVisibility(View.GONE);
				longpass_btn.setVisibility(View.GONE);
			}
			
			// Purpose holds one or more comma-separated codes. For "1,3" the text is
			// getPurposeState(1) + "/" + getPurposeState(3) + "/", ending with a slash. A single
			// code such as "2" is shown without a slash.
			String purposes = mtranDetail.getPurpose();
			StringBuffer state = new StringBuffer();
			if (purposes.contains(",")) {
				String[] temp = purposes.split(",");
				for(String str : temp){
					state.append(ConfigUtils.getPurposeState(Integer.parseInt(str))+"/");
				}
				meal_view.setText(state.toString());
			}else {
				meal_view.setText(ConfigUtils.getPurposeState(Integer.parseInt(purposes)));

			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.pass_button:
			// Both the accept button and longpass_btn send 4; only the reject button sends 3.
			OrderState = 4;
			new PassTask().execute();
			break;
		case R.id.nopass_button:
			OrderState = 3;
			new PassTask().execute();
			break;
		case R.id.longpass_button:
			OrderState = 4;
			new PassTask().execute();
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Posts DoctorId, OrderId and OrderState with signed parameters under "DoctorCheckZzOrder". A
	 * progress dialog stays up until the reply arrives.
	 */
	private  class PassTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("审核中...");
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("DoctorId", UserPreference.getUserInfo(0, context));
				// The order id comes from mtranDetail, not from the orderid field, so this needs a
				// non-null mtranDetail.
				json.put("OrderId", String.valueOf(mtranDetail.getOrderId()));
				json.put("OrderState", String.valueOf(OrderState));
				
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context,"DoctorCheckZzOrder",json).getNameValueWithSign());
				System.out.println("审核结果"+strResult.toString());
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
			dismissProgressDialog();
			try {
				JSONObject resultJson = new JSONObject(result);
				String resultMsg = resultJson.getString("Msg");
				// Only the exact Msg "success" counts as done. Any other Msg text is shown to the
				// user, and the screen stays open.
				if (resultMsg.equals("success")) {
					Intent intent = new Intent();
					// The caller reads the new state from "OrderState" together with RESULT_OK.
					intent.putExtra("OrderState", OrderState);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					showToastMsg(resultMsg.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
	}
	/**
	 * Loads one order by orderid under "QueryDoctorOrderTelInfo" with unsigned parameters, then
	 * redraws the screen.
	 */
	private class ZzOrderDetailTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			showProgressDialog("加载中");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject();
				// OrderId is sent as a number here, while PassTask sends it as a string.
				json.put("OrderId", orderid);
				
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context,"QueryDoctorOrderTelInfo",json).getNameValuePairWithoutSign());
				return strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			try {
				JSONObject resultJson = new JSONObject(result);
				String resultMsg = resultJson.getString("Code");
				// Code "0" means success. Any other code leaves the screen unchanged and shows no
				// message.
				if (resultMsg.equals("0")) {
					JSONObject data = resultJson.getJSONObject("Data");
					JSONArray array = data.getJSONArray("List");
					if (array!=null && array.length()!=0) {
						// The same TransferDetail object is reused. Every item in List overwrites
						// it, so when there are several items the last one wins.
						if (mtranDetail == null) {
							mtranDetail = new TransferDetail();
						}
						for(int i = 0;i < array.length(); i++){
							JSONObject item = array.getJSONObject(i);
							mtranDetail.setOrderId(item.getInt("OrderId"));
							mtranDetail.setAge(item.getInt("Age"));
							mtranDetail.setNickName(item.getString("NickName"));
							mtranDetail.setCreateTime(item.getString("CreateTime"));
							mtranDetail.setSex(item.getString("Sex"));
							mtranDetail.setResult(item.getString("Result"));
							mtranDetail.setPurpose(item.getString("Purpose"));
							mtranDetail.setOrderState(item.getInt("OrderState"));
							mtranDetail.setIsRead(item.getInt("IsRead"));
						}
						// Redraws the screen with the fetched values; this also updates button
						// visibility for the new state.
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
