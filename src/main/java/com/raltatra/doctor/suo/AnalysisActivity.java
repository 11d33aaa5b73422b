/*
 * Shows a doctor's income analysis for one calendar year. Stored totals fill the summary fields,
 * and a background request fetches monthly incomes that are drawn as a chart. The year starts at
 * the current calendar year. The minus and plus images step it, and each step removes the old
 * chart and starts a new QueryAnalysisTask. The task fills the shared money array on the UI
 * thread, then posts message 0 to mhandler, which builds a new ChartView from that array and adds
 * it to the layout. The task sends the year field, so that field must be set before execute is
 * called.
 */
package com.raltatra.doctor.suo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.MoneyDetail;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.view.ChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener {

	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;
	private RelativeLayout layout;
	private ChartView view;
	/**
	 * Twelve slots for income strings. The task writes the i-th entry of the returned list into
	 * slot i, and the chart reads the whole array.
	 */
	private String[] money = new String[12];
	private TextView yearview,balance_view,totalview,dopositview,yearlineview;
	private ImageView minview, addview;
	private int year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anakysis_detail);
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Starting the task before layout is assigned still works: onPostExecute runs on the main
		// thread after onCreate has returned, so the chart is added to a layout that already
		// exists.
		new QueryAnalysisTask().execute();
		layout = (RelativeLayout) findViewById(R.id.rela);
		setupView();
	}

	public void setupView() {

		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		yearlineview = (TextView) findViewById(R.id.yearlinetextView);
		totalview=(TextView) findViewById(R.id.totalincomeView);
		balance_view = (TextView) findViewById(R.id.balancetextView);
		dopositview = (TextView) findViewById(R.id.dopos_view);
		yearview = (TextView) findViewById(R.id.yeartextView);
		minview = (ImageView) findViewById(R.id.minus_view);
		addview = (ImageView) findViewById(R.id.addimageView);
		minview.setOnClickListener(this);
		addview.setOnClickListener(this);
		yearview.setText(String.valueOf(year));
		balance_view.setText(UserPreference.getUserInfo(5, context));
		int totalsum=0;
		int balancesum=0;
		// If either parse throws, both sums end up 0. A failed first parse never reaches the
		// second, and a failed second parse resets totalsum, so the difference shown below is
		// "0.00".
		try{
			totalsum = Integer
			.parseInt(UserPreference.getUserInfo(6, context));
			
			balancesum = Integer
					.parseInt(UserPreference.getUserInfo(5, context));
		}catch(NumberFormatException e){
			totalsum = 0;
		}
		if (totalsum - balancesum == 0) {
			dopositview.setText("0.00");
		} else {
			// A non-zero difference is shown as a plain integer; for example, a total of 500 and a
			// balance of 200 give "300".
			dopositview.setText(totalsum - balancesum + "");
		}
		if(UserPreference.getUserInfo(6, context).equals("")){
			totalview.setText("0.00");
		}else{
			totalview.setText(UserPreference.getUserInfo(6, context));
		}
		yearlineview.setText(yearview.getText()+"年收入曲线图");
		if (comm_top_bar_mid_text != null) {
			comm_top_bar_mid_text.setText("收支分析");
		}
		if (comm_top_bar_right_btn != null) {
			comm_top_bar_right_btn.setText("分析");
			comm_top_bar_right_btn.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();

			break;
		case R.id.minus_view:
			layout.removeView(view);
			// The year is read back from the displayed text, so a value refused by the plus branch
			// is never carried into the next step.
			year = Integer.parseInt(yearview.getText().toString()) - 1;
			yearview.setText(String.valueOf(year));
			yearlineview.setText(yearview.getText()+"年收入曲线图");
			new QueryAnalysisTask().execute();
			break;
		case R.id.addimageView:
			year = Integer.parseInt(yearview.getText().toString()) + 1;
			Calendar cal = Calendar.getInstance();
			// Only years after the current calendar year are refused; stepping back has no lower
			// limit.
			if (year > cal.get(Calendar.YEAR)) {
				showToastMsg("不能超过当前年份");
				break;
			}
			// The old chart is removed only after the check passes, so a refused step keeps the
			// current chart on screen.
			layout.removeView(view);
			yearview.setText(String.valueOf(year));
			yearlineview.setText(yearview.getText()+"年收入曲线图");
			new QueryAnalysisTask().execute();
			break;
		}
	}

	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A new chart is built each time rather than reused, because onClick removes the
				// previous one from the layout before querying again.
				view = new ChartView(context);
				view.SetInfo(money, getWindowManager().getDefaultDisplay());
				layout.addView(view);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class QueryAnalysisTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog("加载中");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject requestJson = new JSONObject();
				requestJson.put("DoctorId",
						UserPreference.getUserInfo(0, context));
				requestJson.put("Year", year + "");

				String requestUrl = "https://svrapi.example/WebServiceMobileClientApi.asmx/Excute";

				String strResult = HttpUtils.doPost(requestUrl, new DataForApi(
						context, "QueryDoctorMoney", requestJson)
						.getNameValueWithSign());
				System.out.println("医生收支分析——" + strResult.toString());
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
				JSONObject responseJson = new JSONObject(result);

				String resultCode = responseJson.getString("Code");
				// Only a code of "0" with a non-empty List updates the array and triggers a
				// redraw. Any other reply leaves the previous values in place and draws nothing.
				if (resultCode.equals("0")) {
					JSONArray mArray = responseJson.getJSONObject("Data")
							.getJSONArray("List");
					if (mArray != null && mArray.length() != 0) {
						List<MoneyDetail> mDetailList = new ArrayList<MoneyDetail>();
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mJo = mArray.getJSONObject(i);
							MoneyDetail moneyDetail = new MoneyDetail();
							moneyDetail.setIncome(mJo.getString("Income"));
							mDetailList.add(moneyDetail);
						}

						for (int i = 0; i < mDetailList.size(); i++) {
							money[i] = mDetailList.get(i).getIncome();
						}

						mhandler.sendEmptyMessage(0);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
