/*
 * Shows one private-doctor order: fields are first filled from a PriDoctorDetail passed in the
 * Intent, and when the "ispriorder" extra is "ispri" a background task fetches fresh data by order
 * id. The task posts the query on a worker thread, then on the UI thread parses the reply into the
 * same mpriDetail object and calls setupView again to refresh the text. Starting the task before
 * setContentView works because onPostExecute runs on the main thread only after onCreate has
 * returned, so the views already exist.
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
import com.raltatra.doctor.a.model.bean.PriDoctorDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateOrderDetailActivity extends BaseActivity implements View.OnClickListener
{
	/** 顶部 */
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;

	/**
	 * Order id from the "OrderId" extra, sent as the only query parameter; Bundle.getInt returns 0
	 * when the key is missing.
	 */
	private int orderid;
	private String isprioder;
	/** 订单编号 */
	private TextView orderview;
	/** 日期 */
	private TextView date_view;
	/** 套餐 */
	private TextView meal_view;

	/** 姓名 */
	private TextView name_view;
	/** 性别 */
	private TextView sex_view;
	/** 年龄 */
	private TextView age_view;

	/** 状态 */
	private TextView state_view;
	/** 结果 */
	private TextView Result_view;

	/**
	 * Single detail object shared by the Intent data, the network result and setupView; the task
	 * overwrites its fields in place.
	 */
	private PriDoctorDetail mpriDetail;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		orderid = getIntent().getExtras().getInt("OrderId");
		isprioder = getIntent().getStringExtra("ispriorder");
		/** 私人医生传过来初始信息 */
		mpriDetail = (PriDoctorDetail) getIntent().getExtras().getSerializable("mpritDetail");

		// Only the exact value "ispri" triggers a fetch; an empty string or any other value shows
		// only the passed-in data.
		if (!isprioder.equals(""))
		{
			if (isprioder.equals("ispri"))
			{
				new PriOrderDetailTask().execute();
			}
		}

		setContentView(R.layout.phoneorder_detail);
		setupView();
	}

	/** 初始化界面 */
	public void setupView()
	{

		/** 标题处 */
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

		if (comm_top_bar_mid_text != null)
		{
			comm_top_bar_mid_text.setText("订单详情");
		}

		// With no detail object the labels keep their layout text until the task fills one in.
		if (mpriDetail != null)
		{
			orderview.setText(mpriDetail.getOrderId());
			date_view.setText(ConfigUtils.getDateFromtime(mpriDetail.getAddTime()));
			meal_view.setText(mpriDetail.getCardName());
			name_view.setText(mpriDetail.getNickName());
			sex_view.setText(ConfigUtils.getSex(mpriDetail.getSex()));
			// Age is shown with the 岁 suffix, e.g. 35 becomes "35岁".
			age_view.setText(mpriDetail.getAge() + "岁");
			state_view.setText(ConfigUtils.getPriorderState(mpriDetail.getOrderState()));
		}
	}
	/** 点击事件监听 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		}
	}

	private class PriOrderDetailTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			showProgressDialog("加载中");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param)
		{
			// Stays null when building the request JSON fails, and that null is what onPostExecute
			// receives.
			String s = null;
			try
			{
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("OrderId", orderid);
				// Posts the action QueryDoctorOrderTelInfo with a JSON body holding OrderId, using
				// request pairs built by DataForApi.
				String strResult = HttpUtils.doPost(
						"https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
						new DataForApi(context, "QueryDoctorOrderTelInfo", jsonObject2).getNameValuePairWithoutSign());
				s = strResult.toString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed before parsing so it also closes when the reply cannot be
			// parsed.
			dismissProgressDialog();
			try
			{
				JSONObject Jo3 = new JSONObject(result);
				// Only Code "0" updates the screen; any other code, or an empty List, leaves the
				// shown data unchanged.
				if (Jo3.getString("Code").equals("0"))
				{

					JSONArray mArray = Jo3.getJSONObject("Data").getJSONArray("List");
					if (mArray != null && mArray.length() != 0)
					{
						// A bean is created only when none came through the Intent, so passed-in
						// values are overwritten rather than replaced.
						if (mpriDetail == null) {
							mpriDetail = new PriDoctorDetail();
						}
						// Every element writes the same fields, so with several entries the last
						// one is what is shown.
						for (int i = 0; i < mArray.length(); i++)
						{
							JSONObject mJo = mArray.getJSONObject(i);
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
							
						}
						// Re-runs setupView to push the new values into the labels; it looks up
						// the views and binds the back button again, which has no further effect.
						setupView();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
}
