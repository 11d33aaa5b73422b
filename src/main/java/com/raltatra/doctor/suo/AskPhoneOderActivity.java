/*
 * Shows a doctor's consultation orders across four swipeable tabs, with a row of four counters and
 * a sliding underline above them. setupView fills the counters from stored user data, or with
 * zeros when DeviceInfo reports no connection. It also copies bank details from the DoctorBean
 * passed in the intent and attaches the four fragments to the ViewPager. Tapping a counter row
 * moves the pager to its page, and every page change, by tap or swipe, calls the matching
 * selectTab method. That method highlights the tab's counter and animates the underline from the
 * previous tab to the new one, using the currIndex and position_one values that the selectTab
 * methods share and that initWidth derives from the screen width.
 */
package com.raltatra.doctor.suo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.adapter.MyViewPagerAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DoctorBean;
import com.raltatra.doctor.suo.fragment.AlreadyDeleteFragment;
import com.raltatra.doctor.suo.fragment.AlreadyPhonetFragment;
import com.raltatra.doctor.suo.fragment.WaipaytFragment;
import com.raltatra.doctor.suo.fragment.WaitPhonetFragment;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.UserPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskPhoneOderActivity extends FragmentActivity implements
		View.OnClickListener {
	private int currentPage = 1;
	private int EACH_PAGE_SIZE = 10;
	private TextView comm_top_bar_right_btn, comm_top_bar_mid_text;
	private EditText bankname_edittext, bankcode_edittext, user_edittxet;
	private TextView latest_question_num;
	private TextView recommend_question_num;
	private TextView wait_feecback_num;
	private TextView had_feedback_num;
	private TextView noticeview;
	private View lin_latest_question, lin_recommend_question,
			lin_wait_feecback, lin_had_feedback;
	private Button comm_top_bar_left_btn;
	private DoctorBean doctroBean;

	private MyApplication myApplication;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index 0 to 3 of the tab the underline currently sits under. Each selectTab method reads it
	 * to choose the animation's start, then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ImageView ivBottomLine;// 动画图片
	/**
	 * Width in pixels of one tab, a quarter of the screen. Tab n's underline offset is n times
	 * this value.
	 */
	private int position_one;// 页卡1 -> 页卡2 偏移量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_order);
		myApplication = MyApplication.getInstance();
		// This is null when the intent carries no doctorbean extra; the bank fields then keep
		// whatever the layout gives them.
		doctroBean = (DoctorBean) getIntent().getSerializableExtra("doctorbean");
		setupView();
		initWidth();
	}

	public void setupView() {

		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		user_edittxet = (EditText) findViewById(R.id.bank_username_edit);
		bankname_edittext = (EditText) findViewById(R.id.bankname_edit);
		bankcode_edittext = (EditText) findViewById(R.id.banknumber_edit);
		lin_latest_question = findViewById(R.id.lin_check_laout);
		lin_recommend_question = findViewById(R.id.no_pass_layout);
		lin_wait_feecback = findViewById(R.id.already_check_layout);
		lin_had_feedback = findViewById(R.id.lin_had_feedback);

		latest_question_num = (TextView) findViewById(R.id.phonecall_num);
		recommend_question_num = (TextView) findViewById(R.id.zhuanzhen_num);
		wait_feecback_num = (TextView) findViewById(R.id.pridoctor_num);
		had_feedback_num = (TextView) findViewById(R.id.had_feedback_num);
		noticeview = (TextView) findViewById(R.id.image_newnotice);
		// When isNetworkConnected returns false, the counters show 0 instead of the stored values.
		if (!DeviceInfo.isNetworkConnected(myApplication)) {
			latest_question_num.setText("0");
			recommend_question_num.setText("0");
			wait_feecback_num.setText("0");
			had_feedback_num.setText("0");
		} else {
			latest_question_num
					.setText(UserPreference.getUserInfo(48, this));
			recommend_question_num.setText(UserPreference.getUserInfo(49, this));
			wait_feecback_num.setText(UserPreference.getUserInfo(51, this));
			had_feedback_num.setText(UserPreference.getUserInfo(50, this));
		}
		lin_latest_question.setOnClickListener(this);
		lin_recommend_question.setOnClickListener(this);
		lin_wait_feecback.setOnClickListener(this);
		lin_had_feedback.setOnClickListener(this);
		if (comm_top_bar_mid_text != null) {
			comm_top_bar_mid_text.setText("咨询订单");
		}
		if (doctroBean != null) {
			user_edittxet.setText(doctroBean.getBankUserName());
			bankcode_edittext.setText(doctroBean.getBankAccount());
			bankname_edittext.setText(doctroBean.getBankName());
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		Fragment fragment = null;
		// Pages are created in the fixed order 0 to 3, which must match both the page indices used
		// in onClick and the cases in onPageSelected.
		for (int i = 0; i < 4; i++) {

			switch (i) {
			case 0:
				fragment = new WaipaytFragment(this);
				break;
			case 1:
				fragment = new WaitPhonetFragment(this);
				break;
			case 2:
				fragment = new AlreadyPhonetFragment(this);
				break;
			case 3:
				fragment = new AlreadyDeleteFragment(this);
				break;

			}
			fragments.add(fragment);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(),
				fragments));

		// onPageSelected fires both for swipes and for the setCurrentItem calls from onClick, so
		// the tab styling and underline follow the pager either way.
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
		// A limit of 4 keeps all four fragments alive while swiping, instead of letting the pager
		// destroy and recreate pages that are far from the current one.
		viewPager.setOffscreenPageLimit(4);

	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也随着滑动
	 */
	public void initWidth() {

		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ivBottomLine
				.getLayoutParams();
		// Each tab gets a quarter of the screen. For example, a 1080-pixel-wide screen gives an
		// underline 270 pixels wide and tab offsets of 0, 270, 540 and 810.
		p.width = (int) (screenW / 4.0);
		ivBottomLine.setLayoutParams(p);
		position_one = (int) (screenW / 4.0);

	}

	@Override
	public void onClick(View v) {
		Intent fintent;
		// Each counter row maps to one page: lin_check_laout to 0, no_pass_layout to 1,
		// already_check_layout to 2 and lin_had_feedback to 3.
		switch (v.getId()) {
		case R.id.lin_check_laout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.already_check_layout:
			viewPager.setCurrentItem(2);
			break;
		case R.id.lin_had_feedback:
			viewPager.setCurrentItem(3);
			break;
		case R.id.comm_top_bar_left_btn:
			fintent = new Intent();
			// Returns RESULT_CANCELED (0) with an empty intent to the caller.
			setResult(RESULT_CANCELED, fintent);
			finish();
			break;
		case R.id.no_pass_layout:
			viewPager.setCurrentItem(1);
			break;
		}

	}

	private class QueryPhoneTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject requestJson = new JSONObject();
				requestJson.put("DoctorId",
						UserPreference.getUserInfo(0, AskPhoneOderActivity.this));
				requestJson.put("OrderState", "1");
				requestJson.put("PageIndex", currentPage + "");
				requestJson.put("PageSize", EACH_PAGE_SIZE + "");

				String requestUrl = "https://svrapi.example/WebServiceMobileClientApi.asmx/Excute";

				String strResult = HttpUtils.doPost(requestUrl, new DataForApi(
						AskPhoneOderActivity.this, "QueryDoctorOrderTelList",
						requestJson).getNameValueWithSign());
				System.out.println("电话咨询订单信息——" + strResult.toString());
				return strResult.toString();

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject responseJson = new JSONObject(result);

				String resultCode = responseJson.getString("Code");
				String flag = responseJson.getString("Msg");
				if (resultCode.equals("0")
						&& flag.equalsIgnoreCase("success")) {
					JSONArray mArray = responseJson.getJSONObject("Data")
							.getJSONArray("List");
					if (mArray != null && mArray.length() != 0) {
						for (int i = 0; i < mArray.length(); i++) {
						}
					}

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 未付款的tab（页卡1）
	 */
	public void selectTabOne() {

		// Highlights the first counter, resets the other three, then slides the underline back to
		// offset 0 from the tab currIndex names.
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		// TranslateAnimation positions are relative to the view's laid-out place at the left edge,
		// so the start is the previous tab's absolute offset. For example, coming from tab 2 on a
		// 1080-pixel screen, it runs from 540 to 0.
		if (currIndex == 1) {
			animation = new TranslateAnimation(position_one, 0, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one * 2, 0, 0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3, 0, 0, 0);
		}
		currIndex = 0;
		// The view's layout position never changes, so fill-after is what keeps the line under the
		// new tab; without it the line would jump back to the left edge after the 300 ms run.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	/**
	 * 待通话tab（页卡2）
	 */
	public void selectTabTwo() {

		// Highlights the second counter and moves the underline to offset position_one.
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		// For example, from tab 3 with position_one at 270, the line travels from 810 back to 270.
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one, 0, 0);
		} else if (currIndex == 2) {
			animation = new TranslateAnimation(position_one * 2, position_one,
					0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3, position_one,
					0, 0);
		}
		// Recorded so the next tab change animates from this tab's offset.
		currIndex = 1;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	/**
	 * 已通话tab（页卡3）
	 */
	public void selectTabThree() {

		// Highlights the third counter and moves the underline to twice position_one.
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		Animation animation = null;
		if (currIndex == 0) {
			// For example, from tab 0 with position_one at 270, the line runs from 0 to 540.
			animation = new TranslateAnimation(0, position_one * 2, 0, 0);
		} else if (currIndex == 1) {
			animation = new TranslateAnimation(position_one,
					position_one * 2, 0, 0);
		} else if (currIndex == 3) {
			animation = new TranslateAnimation(position_one * 3,
					position_one * 2, 0, 0);
		}
		currIndex = 2;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	/**
	 * 已删除tab（页卡4）
	 */
	public void selectTabFour() {

		// Highlights the fourth counter and moves the underline to the last quarter, three times
		// position_one.
		latest_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		recommend_question_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		wait_feecback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_red));
		had_feedback_num.setTextColor(getResources().getColor(
				R.color.fbutton_color_emerald));
		Animation animation = null;
		if (currIndex == 0) {
			animation = new TranslateAnimation(0, position_one * 3, 0, 0);
		} else if (currIndex == 1) {
			animation = new TranslateAnimation(position_one,
					position_one * 3, 0, 0);
		} else if (currIndex == 2) {
			// For example, from tab 2 with position_one at 270, it runs from 540 to 810.
			animation = new TranslateAnimation(position_one * 2,
					position_one * 3, 0, 0);
		}
		currIndex = 3;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}
}
