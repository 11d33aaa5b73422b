/*
 * Serves as the 我的诊间 menu page. It hides both top-bar buttons, leaving only the title, and routes
 * four entry views to their own activities through one click handler. Each tap starts a new
 * activity without finishing this one, so going back returns here.
 */
package com.raltatra.doctor.suo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;

/**
 * 
 * @ClassName: MyDiagnoseActivity
 * @Description: 我的诊间
 * 
 */
public class MyDiagnoseActivity extends BaseActivity implements View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_diagnose);
		setupView();
	}

	/**
	 * It must run after setContentView, because every findViewById here reads the inflated layout.
	 */
	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		// The left button is hidden, so this page shows no back control in its bar.
		comm_top_bar_left_btn.setVisibility(View.GONE);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("我的诊间");

		findViewById(R.id.my_diagnose_order).setOnClickListener(this);
		findViewById(R.id.my_diagnose_patient).setOnClickListener(this);
		findViewById(R.id.my_diagnose_service).setOnClickListener(this);
		findViewById(R.id.my_diagnose_finance).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case opens one screen; the four ids are exactly the views given this listener in
		// setupView.
		switch (v.getId()) {
		// 我的订单
		case R.id.my_diagnose_order:
			startActivity(new Intent(this, MyOrderActivity.class));
			break;
		// 我的患者
		case R.id.my_diagnose_patient:
			startActivity(new Intent(this, MypatientActivity.class));
			break;
		// 服务设定
		case R.id.my_diagnose_service:
			startActivity(new Intent(this, ServiceSettingActivity.class));
			break;
		// 财务中心
		case R.id.my_diagnose_finance:
			startActivity(new Intent(this, FinanceCenterActivity.class));
			break;
		default:
			break;
		}
	}
}
