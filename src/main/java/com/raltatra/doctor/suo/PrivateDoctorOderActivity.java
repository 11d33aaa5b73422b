/*
 * Shows private-doctor orders on three swipeable fragment pages, with three clickable headers,
 * each with a count label, and a bottom line that slides under the chosen header. Header clicks
 * only set the pager page, and the page listener calls selectTabOne, Two or Three, which recolour
 * the counts (emerald for the chosen one, red for the others) and animate the line from the old
 * position to the new one. currIndex is the shared record of where the line sits. setupView runs
 * before initWidth in onCreate, and initWidth computes the offset that the animations need.
 */
package com.raltatra.doctor.suo;

import android.content.Intent;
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
import com.raltatra.doctor.suo.fragment.DelPriPayFragment;
import com.raltatra.doctor.suo.fragment.PriAlreadyPayFragment;
import com.raltatra.doctor.suo.fragment.PriPayFragment;

import java.util.ArrayList;

public class PrivateDoctorOderActivity extends FragmentActivity implements View.OnClickListener
{
	/** 顶部 */
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;

	private ViewPager viewPager; // 用来放置界面切换

	// 3个界面的按钮
	private View lin_latest_question;
	private View lin_recommend_question;
	private View lin_wait_feecback;
	// 3个界面的下标
	private TextView latest_question_num;
	private TextView recommend_question_num;
	private TextView wait_feecback_num;

	// 动画图片
	private ImageView ivBottomLine;
	/**
	 * Width of one header slot, a third of the screen; on a 1080 px screen it is 360, so the line
	 * sits at x 0, 360 or 720.
	 */
	private int position_one;// 页卡1 起始位置

	// 3个Fragment
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private MyApplication myApplication;
	/**
	 * Header index the line currently sits under; each selectTab method reads it as the animation
	 * start, then sets it to its own index.
	 */
	private int currIndex = 0;// 切换到哪一卡
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatedoctor_order);
		myApplication = MyApplication.getInstance();
		setupView();
		initWidth();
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

		/** 标题 */
		lin_latest_question = findViewById(R.id.lin_check_laout);
		lin_recommend_question = findViewById(R.id.no_pass_layout);
		lin_wait_feecback = findViewById(R.id.already_check_layout);

		/** 数量标题 */
		latest_question_num = (TextView) findViewById(R.id.phonecall_num);
		recommend_question_num = (TextView) findViewById(R.id.zhuanzhen_num);
		wait_feecback_num = (TextView) findViewById(R.id.pridoctor_num);

		/** 加点击事件 */
		lin_latest_question.setOnClickListener(this);
		lin_recommend_question.setOnClickListener(this);
		lin_wait_feecback.setOnClickListener(this);

		if (comm_top_bar_mid_text != null)
		{
			comm_top_bar_mid_text.setText("私人医生订单");
		}

		/** 内容区部分 */
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		Fragment fragment = null;
		// The loop index decides which fragment is built, so list position and page number always
		// match; each fragment gets this activity.
		for (int i = 0; i < 3; i++)
		{
			switch (i)
			{
			case 0:
				fragment = new PriPayFragment(this);
				break;
			case 1:
				fragment = new PriAlreadyPayFragment(this);
				break;
			case 2:
				fragment = new DelPriPayFragment(this);
				break;
			}
			fragments.add(fragment);
		}

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{
				switch (arg0)
				{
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

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

		// Keeps all three pages alive off-screen so they are not rebuilt when the user swipes
		// between them.
		viewPager.setOffscreenPageLimit(3);

	}
	/** 初始化上三个界面下边的线的宽度 */
	public void initWidth()
	{
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;// 获取分辨率宽度

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ivBottomLine.getLayoutParams();
		// The line is one third of the screen wide so it covers a single header.
		p.width = (int) (screenW / 3.0);
		ivBottomLine.setLayoutParams(p);

		position_one =  (int) (screenW / 3.0);
	}
	/** 按键事件监听 */
	public void onClick(View v)
	{

		switch (v.getId())
		{
		// Click targets map by id: lin_check_laout to page 0, no_pass_layout to page 1 and
		// already_check_layout to page 2, matching the fragment order.
		case R.id.lin_check_laout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.already_check_layout:
			viewPager.setCurrentItem(2);
			break;
		case R.id.comm_top_bar_left_btn:
			Intent fintent = new Intent();

			// A caller that started this screen for a result receives RESULT_CANCELED with an
			// empty Intent when the user leaves through the back button.
			setResult(RESULT_CANCELED, fintent);
			finish();
			break;
		case R.id.no_pass_layout:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/** 选中page1 */
	public void selectTabOne()
	{
		// Selected page gets the emerald count colour and the other two get red; the other two
		// selectTab methods follow the same pattern.
		latest_question_num.setTextColor(getResources().getColor(R.color.fbutton_color_emerald));
		recommend_question_num.setTextColor(getResources().getColor(R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(R.color.fbutton_color_red));
		Animation animation = null;
		if (currIndex == 1)
		{
			// From page 1 the line slides from position_one back to 0, e.g. 360 to 0; from page 2
			// it slides from 720 to 0.
			animation = new TranslateAnimation(position_one, 0, 0, 0);
		}
		else if (currIndex == 2)
		{
			animation = new TranslateAnimation(position_one * 2, 0, 0, 0);
		}
		else if (currIndex == 3)
		{
			animation = new TranslateAnimation(position_one * 3, 0, 0, 0);
		}
		// currIndex is updated before the animation starts so the next selection animates from
		// this page.
		currIndex = 0;
		// Without fill-after the line would snap back to x 0 when the animation ends, since its
		// layout position never changes.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}
	/** 选中page2 */
	public void selectTabTwo()
	{
		latest_question_num.setTextColor(getResources().getColor(R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(R.color.fbutton_color_emerald));
		wait_feecback_num.setTextColor(getResources().getColor(R.color.fbutton_color_red));
		Animation animation = null;
		if (currIndex == 0)
		{
			animation = new TranslateAnimation(0, position_one, 0, 0);
		}
		else if (currIndex == 2)
		{
			// Going from page 2 to page 1 the line moves left by one slot, e.g. 720 to 360.
			animation = new TranslateAnimation(position_one * 2, position_one, 0, 0);
		}
		else if (currIndex == 3)
		{
			animation = new TranslateAnimation(position_one * 3, position_one, 0, 0);
		}
		currIndex = 1;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}
	/** 选中page3 */
	public void selectTabThree()
	{
		latest_question_num.setTextColor(getResources().getColor(R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(R.color.fbutton_color_emerald));
		Animation animation = null;
		if (currIndex == 0)
		{
			animation = new TranslateAnimation(0, position_one * 2, 0, 0);
		}
		else if (currIndex == 1)
		{
			// Going from page 1 to page 2 the line moves right by one slot, e.g. 360 to 720.
			animation = new TranslateAnimation(position_one, position_one * 2, 0, 0);
		}
		else if (currIndex == 3)
		{
			animation = new TranslateAnimation(position_one * 3, position_one * 2, 0, 0);
		}
		currIndex = 2;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}
}
