/*
 * Shows four question lists in a ViewPager, one fragment per page, under a header of four tabs
 * with counters and an underline that slides to the selected tab. A tab click and a swipe both end
 * in onPageSelected, which calls the matching selectTab method to recolor the counters and animate
 * the underline from currIndex to the new page. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, writes counts and unread badges into the header. The back key finishes the
 * activity only when pressed twice within two seconds.
 */
package com.raltatra.doctor.onlinechat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.MyViewPagerAdapter;
import com.raltatra.doctor.onlinechat.fragment.HadReplyFragment;
import com.raltatra.doctor.onlinechat.fragment.LatestFragment;
import com.raltatra.doctor.onlinechat.fragment.RecommendFragment;
import com.raltatra.doctor.onlinechat.fragment.WaitReplyFragment;
import com.raltatra.doctor.widget.AutofitTextView;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.ArrayList;

public class OnlineAnswerQuestionActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	private UpdateTopNumberReceiver updateTopNumberReceiver;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text, latest_question_num,
			recommend_question_num, wait_feecback_num, comm_top_bar_right_btn,
			had_feedback_num;
	private AutofitTextView latest_question_tag, recommend_question_tag,
			wait_answer_tag, had_answer_tag;
	private View lin_latest_question, lin_recommend_question,
			lin_wait_feecback, lin_had_feedback;
	private ImageView ivBottomLine;
	/**
	 * Page the underline currently sits on; each selectTab method reads it as the animation's
	 * starting page and then overwrites it.
	 */
	private int currIndex = 0;
	/**
	 * Underline step in pixels, one quarter of the screen width; page n sits at n times this
	 * value, e.g. 270 on a 1080-pixel screen, putting page 3 at 810.
	 */
	private int position_one;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always fall outside the two-second window.
	 */
	private long firstClickTime = 0;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_question);

		// The receiver stays registered until onDestroy, which unregisters this same instance.
		updateTopNumberReceiver = new UpdateTopNumberReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.raltatra.doctor.UPDATETOPNUMRECEIVER");
		registerReceiver(updateTopNumberReceiver, intentFilter);

		setupView();
		initWidth();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setVisibility(View.GONE);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("在线解答");
		lin_latest_question = findViewById(R.id.lin_check_laout);
		lin_recommend_question = findViewById(R.id.lin_recommend_question);
		lin_wait_feecback = findViewById(R.id.already_check_layout);
		lin_had_feedback = findViewById(R.id.lin_had_feedback);

		lin_latest_question.setOnClickListener(this);
		lin_recommend_question.setOnClickListener(this);
		lin_wait_feecback.setOnClickListener(this);
		lin_had_feedback.setOnClickListener(this);

		latest_question_num = (TextView) findViewById(R.id.phonecall_num);
		recommend_question_num = (TextView) findViewById(R.id.zhuanzhen_num);
		wait_feecback_num = (TextView) findViewById(R.id.pridoctor_num);
		had_feedback_num = (TextView) findViewById(R.id.had_feedback_num);

		latest_question_tag = (AutofitTextView) findViewById(R.id.latest_question_tag);
		recommend_question_tag = (AutofitTextView) findViewById(R.id.recommend_question_tag);
		wait_answer_tag = (AutofitTextView) findViewById(R.id.wait_answer_tag);
		had_answer_tag = (AutofitTextView) findViewById(R.id.had_answer_tag);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		Fragment fragment = null;
		// Page order here fixes the indexes used by onClick, onPageSelected and the broadcast
		// type: 0 LatestFragment, 1 RecommendFragment, 2 WaitReplyFragment, 3 HadReplyFragment.
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				fragment = new LatestFragment();
				break;
			case 1:
				fragment = new RecommendFragment();
				break;
			case 2:
				fragment = new WaitReplyFragment();
				break;
			case 3:
				fragment = new HadReplyFragment();
				break;
			}
			fragments.add(fragment);
		}
		// 给ViewPager设置适配器
		viewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager(), fragments));

		// Only onPageSelected acts, and the pages it maps must match the fragment order built
		// above; the offscreen limit of 3 set below keeps all four pages alive at once.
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
				case 3:
					selectTabFour();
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

		// 设置ViewPager最大缓存的页面个数(前后各多少页面)
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		// Each header view maps to the page with the same index; when the page changes,
		// setCurrentItem leads to onPageSelected, which moves the underline.
		switch (v.getId()) {
		case R.id.lin_check_laout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.lin_recommend_question:
			viewPager.setCurrentItem(1);
			break;
		case R.id.already_check_layout:
			viewPager.setCurrentItem(2);
			break;
		case R.id.lin_had_feedback:
			viewPager.setCurrentItem(3);
			break;
		}
	}

	/**
	 * Sizes the underline to a quarter of the screen width and stores the same value as the step
	 * between tabs used by every selectTab method.
	 */
	public void initWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ivBottomLine
				.getLayoutParams();
		// Integer truncation: a 1080-pixel screen gives 270, and a 1081-pixel one also gives 270.
		p.width = (int) (screenW / 4.0);
		ivBottomLine.setLayoutParams(p);
		position_one = (int) (screenW / 4.0);
	}

	public void selectTabOne() {
		// The selected tab's counter turns emerald and the other three turn red; the other
		// selectTab methods follow the same pattern.
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		// The animation starts at currIndex times position_one and ends at 0; e.g. from page 2 on
		// a 1080-pixel screen it runs from 540 to 0.
		if (currIndex == 1) {
			animation = new TranslateAnimation(position_one, 0, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one * 2, 0, 0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3, 0, 0, 0);
		}
		// Updated before the animation starts so the next selection slides from this tab.
		currIndex = 0;
		// The translation does not move the view's layout position, so fill-after keeps the
		// underline drawn at its end offset, and every animation gives its start offset measured
		// from that layout position.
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
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		// Each branch ends at position_one and starts at the old page's offset, e.g. from page 3
		// it runs from 810 to 270 on a 1080-pixel screen.
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one * 2, position_one, 0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3, position_one, 0, 0);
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
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		// Target is two steps, e.g. 540 on a 1080-pixel screen.
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one * 2, 0, 0);
		} else if (currIndex == 1) {
			animation = new TranslateAnimation(position_one, position_one * 2, 0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3, position_one * 2, 0, 0);
		}
		currIndex = 2;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	public void selectTabFour() {
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		Animation animation = null;
		// Target is three steps, the rightmost quarter.
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one * 3, 0, 0);
		} else if (currIndex == 1) {
			animation = new TranslateAnimation(position_one, position_one * 3, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one * 2, position_one * 3, 0, 0);
		}
		currIndex = 3;
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(updateTopNumberReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the back key so the event counts as handled whichever branch runs; other
		// keys get the default result.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secClickTime = System.currentTimeMillis();
			// A second press within 2000 ms of the recorded one finishes; e.g. presses at 0 ms and
			// 1500 ms exit, while a press at 2500 ms shows the toast again and restarts the
			// window.
			if (secClickTime - firstClickTime <= 2000) {
				finish();
			} else {
				firstClickTime = System.currentTimeMillis();
				ToastDialog.showToast(getApplicationContext(), "再按一次，退出程序");
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public class UpdateTopNumberReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Type picks which counter to update, using the page indexes 0 to 3; a missing extra
			// reads as 0 and so updates the latest counter, and any other type changes nothing.
			int type = intent.getIntExtra("type", 0);
			int number = intent.getIntExtra("number", 0);
			int unReadNum = 0;
			switch (type) {
			case 0:
				latest_question_num.setText(String.valueOf(number));
				break;
			case 1:
				recommend_question_num.setText(String.valueOf(number));
				break;
			case 2:
				// For the wait-reply and had-reply counters an unread count also drives a badge,
				// hidden at 0 and otherwise shown with the number.
				unReadNum = intent.getIntExtra("unreadNum", 0);
				wait_feecback_num.setText(String.valueOf(number));
				wait_answer_tag.setVisibility(unReadNum == 0 ? View.GONE
						: View.VISIBLE);
				wait_answer_tag.setText(String.valueOf(unReadNum));
				break;
			case 3:
				unReadNum = intent.getIntExtra("unreadNum", 0);
				had_feedback_num.setText(String.valueOf(number));
				had_answer_tag.setVisibility(unReadNum == 0 ? View.GONE
						: View.VISIBLE);
				had_answer_tag.setText(String.valueOf(unReadNum));
				break;
			}
		}

	}
}
