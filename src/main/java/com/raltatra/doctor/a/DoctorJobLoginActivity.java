package com.raltatra.doctor.a;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.R;

/**
 * 丁香园登录：合作方登录服务不可用，只提示并返回登录页
 */
public class DoctorJobLoginActivity extends BaseActivity implements View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn, comm_top_bar_mid_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorjob_login);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		// This screen offers no right-hand action, so the button is removed from the layout.
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("丁香园登录");
		findViewById(R.id.doctorjob_back_login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids fall through to the same finish, which returns to the previous screen.
		case R.id.comm_top_bar_left_btn:
		case R.id.doctorjob_back_login_btn:
			finish();
			break;
		}
	}
}
