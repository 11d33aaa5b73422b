/*
 * Service-settings menu: a back button and three entries, each opening its own screen for
 * telephone consulting, referral service or private doctor settings. setupView binds the views and
 * listeners, and onClick dispatches by view id, starting a new activity without expecting a
 * result.
 */
package com.raltatra.doctor.suo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;

public class ServiceSettingActivity extends BaseActivity implements View.OnClickListener 
{
	/** 顶部 */
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;

	private TextView service_setting_telconsult;
	private TextView service_setting_changediagnose;
	private TextView service_setting_personaldoctor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_setting);
		setupView();
	}

	/** 初始化界面 */
	public void setupView()
	{

		/** 标题处 */
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);

		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		// The right-hand top-bar control is not used on this screen, so it is hidden.
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("服务设定");

		
		service_setting_telconsult = (TextView) findViewById(R.id.service_setting_telconsult);
		service_setting_changediagnose = (TextView) findViewById(R.id.service_setting_changediagnose);
		service_setting_personaldoctor = (TextView) findViewById(R.id.service_setting_personaldoctor);
		
		service_setting_telconsult.setOnClickListener(this);
		service_setting_changediagnose.setOnClickListener(this);
		service_setting_personaldoctor.setOnClickListener(this);
		

	}
	/** 点击事件监听 */
	public void onClick(View v)
	{
		// Only the three entry cases assign intent; the back case finishes without using it.
		Intent intent ;
		switch (v.getId())
		{
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		/**
		 * 电话咨询
		 * */
		case R.id.service_setting_telconsult:
			intent = new Intent(this, DoctorPhoneAskingActivity.class);
			startActivity(intent);
			break;
		/**
		 * 转诊服务
		 * */
		case R.id.service_setting_changediagnose:
			intent = new Intent(this, DoctorZhuanzhenSupplyActivity.class);
			startActivity(intent);
			break;
		/**
		 * 私人医生
		 * */
		case R.id.service_setting_personaldoctor:
			// Opens PrivateDoctorActivity with no "inPage" extra, so it starts on its first page.
			intent = new Intent(this, PrivateDoctorActivity.class);
			startActivity(intent);
			break;
		}
	}
	
}
