/*
 * Screen with two swipeable pages of one user's forum activity. Each page is a BBSMorePostFragment
 * given the same UserId and UserType from the launching intent, plus its own Position of "0" or
 * "1". Tapping a tab label moves the pager, and every page change, by swipe or tap, recolors the
 * labels through the page listener. The ViewPager's current item is therefore the only tab state.
 */
package com.raltatra.doctor.bbs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.MyViewPagerAdapter;

import java.util.ArrayList;

/**
 * Ta的帖子：帖子（Position "0"）与回复（Position "1"）两页
 */
public class BBSMorePostActivity extends FragmentActivity implements View.OnClickListener {
	private TextView comm_top_bar_mid_text;
	private TextView more_post_tab1, more_post_tab2;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_more_post_activity);
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		findViewById(R.id.comm_top_bar_right_btn).setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("Ta的帖子");
		more_post_tab1 = (TextView) findViewById(R.id.more_post_tab1);
		more_post_tab2 = (TextView) findViewById(R.id.more_post_tab2);
		more_post_tab1.setOnClickListener(this);
		more_post_tab2.setOnClickListener(this);

		// Builds one fragment per tab, so the loop bound must match the two labels and the two
		// positions that selectTab and onClick handle.
		for (int i = 0; i < 2; i++) {
			Bundle bundle = new Bundle();
			bundle.putString("UserId", getIntent().getStringExtra("UserId"));
			bundle.putString("UserType", getIntent().getStringExtra("UserType"));
			// Position travels as a string, so the first fragment sees "0" and the second sees
			// "1".
			bundle.putString("Position", String.valueOf(i));
			Fragment fragment = new BBSMorePostFragment();
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		viewPager = (ViewPager) findViewById(R.id.more_post_pager);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// ViewPager does not call onPageSelected for the page it starts on, so the first tab is
		// highlighted by hand.
		selectTab(0);
	}

	/**
	 * Black marks the chosen tab and gray the other; for example, position 1 makes tab1 gray and
	 * tab2 black.
	 */
	private void selectTab(int position) {
		more_post_tab1.setTextColor(getResources().getColor(position == 0 ? R.color.black : R.color.gray));
		more_post_tab2.setTextColor(getResources().getColor(position == 1 ? R.color.black : R.color.gray));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.more_post_tab1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.more_post_tab2:
			viewPager.setCurrentItem(1);
			break;
		}
	}
}
