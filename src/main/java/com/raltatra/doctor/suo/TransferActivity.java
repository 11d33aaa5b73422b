/*
 * Hosts three order lists in a ViewPager under a tab header whose three labels show counts taken
 * from MyApplication. Tapping a label or swiping changes the page, and onPageSelected then calls
 * the matching selectTab method. That method colours the chosen label, slides the underline image
 * from the previous tab's offset to the new one and records currIndex. initWidth must run before
 * any tab is selected, because it sizes the underline to a third of the screen and sets
 * position_one, the offset step those animations use. onActivityResult reloads the page an order
 * moves to.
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
import com.raltatra.doctor.suo.fragment.AlreadyCheckkFragment;
import com.raltatra.doctor.suo.fragment.NoPassFragment;
import com.raltatra.doctor.suo.fragment.WaitCheckFragment;
import com.raltatra.doctor.util.DeviceInfo;

import java.util.ArrayList;

public class TransferActivity extends FragmentActivity implements
		View.OnClickListener {
	private Button comm_top_bar_left_btn;

	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	private View lin_latest_question, lin_recommend_question,
			lin_wait_feecback;
	private MyApplication myApplication;
	private TextView latest_question_num, recommend_question_num,
			wait_feecback_num;
	private ViewPager viewPager;
	private ImageView ivBottomLine;
	/**
	 * One tab's width in pixels; tab n's underline offset is n times this value, e.g. 360 on a
	 * 1080-pixel-wide screen, so tab 2 sits at 720.
	 */
	private int position_one;// 水平方向偏移量
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index of the tab the underline was last animated to; each selectTab method reads it as the
	 * start point and then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanzhen_order);
		myApplication = MyApplication.getInstance();
		setupView();
		initWidth();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		lin_latest_question = findViewById(R.id.lin_check_laout);
		lin_recommend_question = findViewById(R.id.no_pass_layout);
		lin_wait_feecback = findViewById(R.id.already_check_layout);

		latest_question_num = (TextView) findViewById(R.id.phonecall_num);
		recommend_question_num = (TextView) findViewById(R.id.zhuanzhen_num);
		wait_feecback_num = (TextView) findViewById(R.id.pridoctor_num);
		lin_latest_question.setOnClickListener(this);
		lin_recommend_question.setOnClickListener(this);
		lin_wait_feecback.setOnClickListener(this);
		if (comm_top_bar_mid_text != null) {
			comm_top_bar_mid_text.setText("转诊订单");
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		Fragment fragment = null;
		// The order of this list fixes each page's index: 0 is WaitCheckFragment, 1 is
		// NoPassFragment and 2 is AlreadyCheckkFragment. onClick, onPageSelected and
		// onActivityResult all rely on these indexes.
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				fragment = new WaitCheckFragment(this);
				break;
			case 1:// 未通过
				fragment = new NoPassFragment(this);
				break;
			case 2:
				fragment = new AlreadyCheckkFragment(this);
				break;
			default:
				break;
			}
			fragments.add(fragment);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					selectTabOne();
					break;
				case 1:
					selectTabTwo();
					break;
				case 2:
					selectTabThree();
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Keeps only the pages next to the current one alive; from page 0, the page at index 2 can
		// have no view, which is why onActivityResult checks getView.
		viewPager.setOffscreenPageLimit(1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Offline, all three counts show 0 instead of the values held in MyApplication; the counts
		// are reread each time the screen returns to the front.
		if (!DeviceInfo.isNetworkConnected(myApplication)) {
			latest_question_num.setText("0");
			recommend_question_num.setText("0");
			wait_feecback_num.setText("0");
		} else {
			latest_question_num
					.setText(String.valueOf(myApplication.getWaitpassnum()));
			recommend_question_num.setText(String.valueOf(myApplication
					.getNopassnum()));
			wait_feecback_num.setText(String.valueOf(myApplication
					.getAlreadnum()));
		}
	}

	/** 审核后订单换到另一页：那一页已建好时重新加载 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// OrderState 3 maps to the page at index 1 (NoPassFragment); any other state, or a
			// missing extra, maps to index 2 (AlreadyCheckkFragment).
			Fragment moved = fragments.get(data.getIntExtra("OrderState", 0) == 3 ? 1 : 2);
			if (moved.getView() != null) {
				// Detaching and reattaching in one transaction tears down and rebuilds that
				// fragment's view, so its list is loaded again.
				getSupportFragmentManager().beginTransaction().detach(moved).attach(moved).commit();
			}
		}
	}

	public void initWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ivBottomLine.getLayoutParams();
		// Divides by 3.0 and then truncates, e.g. 1080 gives 360 and 1081 also gives 360.
		p.width = (int) (screenW / 3.0);
		ivBottomLine.setLayoutParams(p);
		position_one = (int) (screenW / 3.0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_check_laout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.no_pass_layout:
			viewPager.setCurrentItem(1);
			break;
		case R.id.already_check_layout:
			viewPager.setCurrentItem(2);
			break;
		case R.id.comm_top_bar_left_btn:
			// Returns RESULT_CANCELED with an empty intent to the caller.
			Intent fintent = new Intent();
			this.setResult(RESULT_CANCELED, fintent);
			finish();
			break;

		default:
			break;
		}
	}

	public void selectTabOne() {
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		// Animates from the previous tab's offset back to 0; setFillAfter keeps the underline at
		// the end position after the 300 ms animation.
		if (currIndex == 1) {
			animation = new TranslateAnimation(position_one, 0, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one * 2, 0, 0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3, 0, 0, 0);
		}
		currIndex = 0;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	public void selectTabTwo() {
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		// Moves to offset position_one from wherever currIndex says the underline was, e.g. with
		// position_one 360 it slides from 720 back to 360 when leaving tab 2.
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one * 2, position_one,
					0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3, position_one,
					0, 0);
		}

		currIndex = 1;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	public void selectTabThree() {
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		Animation animation = null;
		// Ends at position_one * 2; from tab 0 the underline travels the full two tab widths.
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one * 2, 0, 0);
		} else if (currIndex == 1) {
			animation = new TranslateAnimation(position_one,
					position_one * 2, 0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3,
					position_one * 2, 0, 0);
		}
		// Set only after the animation is built, since the start point depends on the old value.
		currIndex = 2;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

}
