/*
 * Builds a menu screen that hides the right top-bar button, sets the title, and opens the payment
 * detail, withdrawal record or bank-card screen for the matching entry, while the back button
 * closes it.
 */
package com.raltatra.doctor.suo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;

public class FinanceCenterActivity extends BaseActivity implements View.OnClickListener{

	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn, comm_top_bar_mid_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_center);
		setupView();
	}
	
	private void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("财务中心");
		// The three entries are looked up inline because they only need a click listener and are
		// never referenced again.
		findViewById(R.id.finance_pay_detail).setOnClickListener(this);
		findViewById(R.id.finance_dopos_record).setOnClickListener(this);
		findViewById(R.id.finance_bank).setOnClickListener(this);
	}

	/**
	 * Each entry starts its screen on top of this one without finishing it, so backing out returns
	 * to this menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:// 点击左上角，关闭页面
			finish();
			break;
		case R.id.finance_pay_detail:// 收支明细
			startActivity(new Intent(this, PayDetailActivity.class));
			break;
		case R.id.finance_dopos_record:// 提现记录
			startActivity(new Intent(this, DoPosRecordActivity.class));
			break;
		case R.id.finance_bank:// 银行卡信息
			startActivity(new Intent(this, ModifyBankMessageActivity.class));
			break;
		default:
			break;
		}
	}
}
