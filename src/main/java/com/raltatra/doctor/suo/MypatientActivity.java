package com.raltatra.doctor.suo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.MyViewPagerAdapter;
import com.raltatra.doctor.suo.fragment.PhonePatientFragment;
import com.raltatra.doctor.suo.fragment.PrivateDoctorPatientFragment;
import com.raltatra.doctor.suo.fragment.TranPatientFragment;

import java.util.ArrayList;

/**
 * 
 * @ClassName: MypatientActivity
 * @Description: 我的患者
 * 
 */
public class MypatientActivity extends FragmentActivity implements
		View.OnClickListener {

	private View lin_latest_question; // 电话
	private View lin_recommend_question; // 转诊
	private View lin_wait_feecback;// 私人医生
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;

	private TextView comm_top_bar_mid_text;

	/**
	 * viewPager初始化
	 */
	private ViewPager viewPager;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private MyApplication appcontext;
	
	private ImageView ivBottomLine;
	
	private int currIndex = 0;//当前页卡编号
	
	
	private int position_one;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_patient_form);
		appcontext = (MyApplication) this.getApplication();
		initview();
		initWidth();
	}
	
	

	public void initview() {
		// 获取左边的标题栏
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);

		// 获取右边的标题栏
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		// 中间的标题栏
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		// 获取到分类控件,分类控件需要给它添加点击事件的监听
		lin_latest_question = findViewById(R.id.lin_check_laout);
		lin_recommend_question = findViewById(R.id.no_pass_layout);
		lin_wait_feecback = findViewById(R.id.already_check_layout);

		lin_latest_question.setOnClickListener(this);
		lin_recommend_question.setOnClickListener(this);
		lin_wait_feecback.setOnClickListener(this);

		if (null != comm_top_bar_mid_text) {
			comm_top_bar_mid_text.setText("我的患者");
		}

		comm_top_bar_left_btn.setOnClickListener(this);

		// 获取到ViewPager控件,并设置切换方式
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		Fragment fragment = null;
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				fragment = new PhonePatientFragment(this);
				break;
			case 1:
				fragment = new TranPatientFragment(this);
				break;
			case 2:
				fragment = new PrivateDoctorPatientFragment(this);
				break;
			}
			fragments.add(fragment);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager(), fragments));

		// ViewPager页切换监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					selectTabOne();
					break;

				case 1:
					selectTabTwo();
					break;
				case 2:
					selectTabThree();
					break;
				}
			}

		});

		// 设置衔接Fragment数
		viewPager.setOffscreenPageLimit(3);

	}

	 /**
		 * 初始化头标
		 */
		@SuppressWarnings("deprecation")
		public void initWidth() {
			ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
			//计算Tab的宽度，平分即可
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;// 获取分辨率宽度
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ivBottomLine
					.getLayoutParams();
			p.width = (int) (screenW / 3.0);
			ivBottomLine.setLayoutParams(p);
			position_one= (int) (screenW / 3.0);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_check_laout:// 电话
			viewPager.setCurrentItem(0);
			break;
		case R.id.no_pass_layout:// 转诊
			viewPager.setCurrentItem(1);
			break;
		case R.id.already_check_layout:// 私人医生
			viewPager.setCurrentItem(2);
			break;

		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		}
	}

	/**
	 * ：点击1，头标块移动到第一个页卡
	 */
	public void selectTabOne() {
		Animation animation = null;
		if (currIndex == 1) {
			animation = new TranslateAnimation(position_one, 0, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one*2, 0, 0, 0);
		}else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one*3, 0, 0, 0);
		}
		currIndex=0;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	/**
	 * ：点击2，头标块移动到第二个页卡
	 */
	public void selectTabTwo() {
		Animation animation = null;
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one, 0, 0);
		} else if (currIndex ==2) {
			animation = new TranslateAnimation(position_one*2, position_one, 0, 0);
		}else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one*3, position_one, 0, 0);
		}
		currIndex=1;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	/**
	 * ：点击3，头标块移动到第三个页卡
	 */
	public void selectTabThree() {
		Animation animation = null;
		if (currIndex == 0) {
			animation = new TranslateAnimation(0,position_one*2, 0, 0);
		} else if (currIndex == 1) {
			animation = new TranslateAnimation(position_one, position_one*2, 0, 0);
		}else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one*3, position_one*2, 0, 0);
		}
		currIndex=2;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

}
