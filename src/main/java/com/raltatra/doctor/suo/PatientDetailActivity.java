package com.raltatra.doctor.suo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.model.bean.PatientDetail;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.widget.CircleImageView;

/**
 * 
 * @ClassName: PatientDetailActivity
 * @Description: 患者详情
 *
 */
public class PatientDetailActivity extends BaseActivity implements
		View.OnClickListener {


	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	
    private CircleImageView userphtoview;//头像
 
	private TextView nickname_view;//昵称
	private TextView sex_view;//男女性别
    
	private TextView birthday_view;//年龄
	
	private PatientDetail mpatientDetaill;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mpatientDetaill= (PatientDetail) getIntent().getExtras().getSerializable("mpatientDetail"); 

		setContentView(R.layout.patientinfo);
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
		userphtoview=(CircleImageView) findViewById(R.id.cover_user_photo);

		nickname_view = (TextView)findViewById(R.id.member_nikename);
		sex_view = (TextView)findViewById(R.id.member_user_sex);
		birthday_view = (TextView)findViewById(R.id.patient_birthday);
	   
		
		if (null != comm_top_bar_mid_text) {
			comm_top_bar_mid_text.setText("患者详情");
		}
		
		if (mpatientDetaill!=null) {
			nickname_view.setText(mpatientDetaill.getUserName());
			sex_view.setText(ConfigUtils.getSex(mpatientDetaill.getSex()));
			birthday_view.setText(String.valueOf(mpatientDetaill.getAge()) +"岁");
			if (!"".equals(mpatientDetaill.getPhotoPath())) {
				ImageUtils.setImageFast(mpatientDetaill.getPhotoPath(), userphtoview, R.drawable.doc_default);
			}
		}
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
	
		}
	}

	

}
