/*
 * Shows two fragments in a ViewPager under two tab labels, with an underline that slides between
 * the two halves of the screen. Tab clicks set the pager item, and onPageSelected recolours the
 * labels and animates the line from its current half to the new one. crtTabIndex records where the
 * line sits, so each animation starts from the right place. Selecting the second page also
 * notifies the second fragment through FragmentSelectedListener.
 */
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

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.OrderManageAdapter;
import com.raltatra.doctor.suo.fragment.AskServiceCostFragment;
import com.raltatra.doctor.suo.fragment.AskServiceTimeFragment;
import com.raltatra.doctor.widget.listener.FragmentSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class DoctorPhoneAskingActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private Button backBtn;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private OrderManageAdapter pagerAdapter;

	private TextView tab1, tab2;
	private ImageView tabLine;
	private int tabLineWidth;
	private int offset, posOne;
	private TextView titleTv,comm_top_bar_right_btn; 
	/**
	 * Starts at 0 to match setCurrentItem(0) in initData, so the first page needs no animation.
	 */
	private int crtTabIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_phone_asking_activity);

		// initView must come first because the tab views it finds are used by onPageSelected once
		// the pager is live.
		initView();
		initData();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_right_btn= (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		titleTv.setText("电话咨询");

		viewPager = (ViewPager) findViewById(R.id.phone_ask_pager);
		initLineWidth(); 
	}
	private void initLineWidth() {
		tabLine = (ImageView) findViewById(R.id.ask_line);
		// The width is read from the layout before it is overwritten below, so offset is based on
		// the original width.
		tabLineWidth = tabLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLine
				.getLayoutParams();
		// The line is stretched to half the screen; for example, a 1080-pixel screen gives a width
		// of 540 and a posOne of 540.
		params.width = (int) (screenW / 2.0);
		tabLine.setLayoutParams(params);
		offset = (int) ((screenW / 2.0 - tabLineWidth) / 2);
		posOne = (int) (screenW / 2.0);

		tab1 = (TextView) findViewById(R.id.ask_tab1);
		tab2 = (TextView) findViewById(R.id.ask_tab2);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);

	}

	private void initData() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new AskServiceTimeFragment());
		fragments.add(new AskServiceCostFragment());
		pagerAdapter = new OrderManageAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so the initial selection does not trigger
		// selectTab1.
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.ask_tab1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.ask_tab2:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			selectTab1();
			break;
		case 1:
			selectTab2();
			break;
		} 
	}
	private void selectTab1() { 
		tab1.setTextColor(getResources().getColor(R.color.black));
		tab2.setTextColor(getResources().getColor(R.color.gray)); 
		Animation animation = null;
		if (crtTabIndex != 0) {
			if (crtTabIndex == 1) {
				// Slides the line back from posOne to 0. setFillAfter keeps the drawn line at the
				// end position, because the view's layout position itself never moves.
				animation = new TranslateAnimation(posOne, 0, 0, 0);
			}
			crtTabIndex = 0; 
			animation.setFillAfter(true);
			animation.setDuration(300);
			tabLine.startAnimation(animation);

		}
	}

	private void selectTab2() {
		tab1.setTextColor(getResources().getColor(R.color.gray));
		tab2.setTextColor(getResources().getColor(R.color.black)); 
		Animation animation = null;
		if (crtTabIndex != 1) {
			if (crtTabIndex == 0) {
				// For example, with posOne 540 the line is drawn 540 pixels right over 300 ms and
				// stays there.
				animation = new TranslateAnimation(0, posOne, 0, 0);
			} 
			crtTabIndex = 1; 
			animation.setFillAfter(true);
			animation.setDuration(300);
			tabLine.startAnimation(animation);  
		} 
		// Runs every time the second page is selected, even when the line is already there. A
		// fragment that does not implement the listener throws a ClassCastException, which is
		// swallowed.
		try {
			((FragmentSelectedListener)fragments.get(1)).fragmentSelected();
		} catch (Exception e) {
		}
	}

}
