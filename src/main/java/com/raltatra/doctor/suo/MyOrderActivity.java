package com.raltatra.doctor.suo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;

/**
 * 
 * @ClassName: MyOrderActivity
 * @Description: 我的订单
 * 
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	private View my_order_telconsult_layout;
	private View my_order_changediagnose_layout;
	private View my_order_personaldoctor_layout;
	/**
	 * 未读数量
	 */
	private TextView my_order_telconsult_num;
	private TextView my_order_changediagnose_num;
	private TextView my_order_personaldoctor_num;
	private MyApplication myApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		myApplication = MyApplication.getInstance();
		setupView();
	}
	
	public void setupView() {
		// 获取左边的标题栏
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		// 获取右边的标题栏
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		
		// 中间的标题栏
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("我的订单");
		
		my_order_telconsult_layout = findViewById(R.id.my_order_telconsult_layout);
		my_order_changediagnose_layout = findViewById(R.id.my_order_changediagnose_layout);
		my_order_personaldoctor_layout = findViewById(R.id.my_order_personaldoctor_layout);
		
		my_order_telconsult_layout.setOnClickListener(this);
		my_order_changediagnose_layout.setOnClickListener(this);
		my_order_personaldoctor_layout.setOnClickListener(this);
		
		my_order_telconsult_num = (TextView) findViewById(R.id.my_order_telconsult_num);
		my_order_changediagnose_num = (TextView) findViewById(R.id.my_order_changediagnose_num);
		my_order_personaldoctor_num = (TextView) findViewById(R.id.my_order_personaldoctor_num);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("devuser----------", "执行");
		if (myApplication.getOrderTelUnreadNum() == 0) {
			my_order_telconsult_num.setVisibility(View.GONE); 
		} else {
			my_order_telconsult_num.setVisibility(View.VISIBLE); 
			my_order_telconsult_num.setText(String.valueOf(myApplication.getOrderTelUnreadNum()));
		}
		if (myApplication.getOrderReferralUnreadNum() == 0) {
			my_order_changediagnose_num.setVisibility(View.GONE); 
		} else {
			my_order_changediagnose_num.setVisibility(View.VISIBLE); 
			my_order_changediagnose_num.setText(String.valueOf(myApplication.getOrderReferralUnreadNum()));
		}
		if (myApplication.getOrderEmployUnreadNum() == 0) {
			my_order_personaldoctor_num.setVisibility(View.GONE); 
		} else {
			my_order_personaldoctor_num.setVisibility(View.VISIBLE); 
			my_order_personaldoctor_num.setText(String.valueOf(myApplication.getOrderEmployUnreadNum()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		// 电话咨询
		case R.id.my_order_telconsult_layout:
			Intent phone_intent = new Intent(MyOrderActivity.this , AskPhoneOderActivity.class);
			startActivityForResult(phone_intent, 0);
			break;
		// 转诊直约
		case R.id.my_order_changediagnose_layout:
			Intent zhuanzhen_intent = new Intent(MyOrderActivity.this , TransferActivity.class);
			startActivityForResult(zhuanzhen_intent, 0);
			break;
		// 私人医生
		case R.id.my_order_personaldoctor_layout:
			Intent private_intent = new Intent(MyOrderActivity.this , PrivateDoctorOderActivity.class);
			startActivityForResult(private_intent, 0);
			break;
		default:
			break;
		}
	}

	
}
