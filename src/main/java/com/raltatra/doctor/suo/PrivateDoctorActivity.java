/*
 * Hosts a two-page swipeable screen whose pages are one fragment each, with two tab labels and a
 * sliding underline above them. Tab clicks only move the ViewPager, and onPageSelected is the
 * single place that recolours the labels, slides the underline and notifies the shown fragment.
 * crtTabIndex is shared by both selectTab methods so each knows where the underline starts.
 * initView, which also sizes the underline and binds the tabs, must run before initData, because
 * selecting a page touches those views.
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
import com.raltatra.doctor.suo.fragment.DocPersMySerViceFragment;
import com.raltatra.doctor.suo.fragment.DocPersServiceTimeFragment;
import com.raltatra.doctor.widget.listener.FragmentSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class PrivateDoctorActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private Button backBtn;
	private TextView titleTv;
	private ViewPager viewPager;
	private OrderManageAdapter pagerAdapter;
	private List<Fragment> fragments;

	/**
	 * Index of the tab the underline currently sits under, 0 or 1; the selectTab methods read it
	 * to pick the animation start and then overwrite it.
	 */
	private int crtTabIndex = 0;
	private ImageView tabLine;
	private TextView tab1, tab2;
	/**
	 * Holds the underline width from the layout file, captured before initLineWidth replaces it
	 * with half the screen.
	 */
	private int tabLineWidth;
	/**
	 * posOne is the x offset of the second tab, half the screen width; on a 1080 px wide screen it
	 * is 540, and posTwo is 1080.
	 */
	private int posOne, posTwo, posThree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doctor_personal2_activity);
		initView();
        initData();  
	}
	private void initView() {
		backBtn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		titleTv = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		viewPager = (ViewPager) findViewById(R.id.doc_pers_pager);
		
		titleTv.setText("私人医生");
		backBtn.setOnClickListener(this);
		initLineWidth();
	}

	private void initData() {

		fragments = new ArrayList<Fragment>();
		
		fragments.add(new DocPersMySerViceFragment());
		fragments.add(new DocPersServiceTimeFragment()); 
		
		pagerAdapter = new OrderManageAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// A limit of 3 is more than the two pages, so both fragments stay created and keep their
		// state while swiping.
		viewPager.setOffscreenPageLimit(3);//保持翻页时状态
		
		int page = 0;
		// The start page comes from the "inPage" extra and falls back to page 0 when it is absent
		// or cannot be read.
		try {
			page = getIntent().getIntExtra("inPage", 0);
		} catch (Exception e) {
		}
		// A page other than the current one reaches onPageSelected, which sets the colours and
		// moves the underline to match.
		viewPager.setCurrentItem(page);
		
	}
	private void initLineWidth() {
		tabLine = (ImageView) findViewById(R.id.doc_pers_line);
		tabLineWidth = tabLine.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tabLine
				.getLayoutParams();
		// The underline spans half the screen, so it covers exactly one of the two tabs.
		p.width = (int) (screenW / 2.0);
		tabLine.setLayoutParams(p);

		posOne = (int) (screenW / 2.0);
		posTwo = posOne * 2;

		tab1 = (TextView) findViewById(R.id.doc_pers_tab1);
		tab2 = (TextView) findViewById(R.id.doc_pers_tab2);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		// Tabs only change the pager page; colours and the underline are updated through
		// onPageSelected, so swiping and tapping behave the same.
		case R.id.doc_pers_tab1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.doc_pers_tab2:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int selectedIndex) {
		switch (selectedIndex) {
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
		// Nothing is animated when tab 0 is already marked current; coming from tab 1 the line
		// slides from x=posOne back to 0, e.g. 540 to 0.
		if (crtTabIndex != 0) {
			if (crtTabIndex == 1) {
				animation = new TranslateAnimation(posOne, 0, 0, 0);
			}
			crtTabIndex = 0;
			// A TranslateAnimation does not move the view's real layout position, so fill-after
			// keeps the line drawn at the end offset.
			animation.setFillAfter(true);
			animation.setDuration(300);
			tabLine.startAnimation(animation);
		}
		
		// Fragments that do not implement FragmentSelectedListener make the cast throw, and the
		// exception is swallowed so selection still completes.
		try {
			((FragmentSelectedListener)fragments.get(0)).fragmentSelected();
		} catch (Exception e) {
		}
	}

	private void selectTab2() {
		tab1.setTextColor(getResources().getColor(R.color.gray));
		tab2.setTextColor(getResources().getColor(R.color.black));

		
		Animation animation = null;
		if (crtTabIndex != 1) {
			if (crtTabIndex == 0) {
				animation = new TranslateAnimation(0, posOne, 0, 0);
			}
			crtTabIndex = 1;
			animation.setFillAfter(true);
			animation.setDuration(300);
			tabLine.startAnimation(animation);
		}
		
		try {
			((FragmentSelectedListener)fragments.get(1)).fragmentSelected();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Lets other code switch pages; the change still goes through onPageSelected, so tabs and
	 * underline follow.
	 */
	public void setCurrentPage(int page){
		viewPager.setCurrentItem(page);
	}
	

}
