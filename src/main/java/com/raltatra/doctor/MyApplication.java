/*
 * Process-wide state held by the Application object. onCreate publishes the instance through a
 * static field, initialises the image loader with default settings and builds the emoji map. Other
 * code reaches the face map, the refresh flag and the unread counters through getInstance, which
 * returns null until onCreate has run. The counters are plain fields that callers set and read
 * directly.
 */
package com.raltatra.doctor;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * NUM * NUM_PAGE = 20 * 2 = 40 codes are registered, from f000 to f039.
	 */
	public static final int NUM = 20;// 每页表情数
	private static final int NUM_PAGE = 2;// 表情页数
	private static MyApplication mApplication;
	/**
	 * LinkedHashMap keeps insertion order, so iteration yields the codes in numeric order:
	 * ":f000:", ":f001:", and so on.
	 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	/**
	 * Starts true, so the first reader sees a pending refresh until some caller clears the flag.
	 */
	private boolean isNeedRefresh = true;// 论坛首页是否需要刷新
	private int UnReadImNum;
	private int OrderTelUnreadNum, OrderReferralUnreadNum, OrderEmployUnreadNum;
	private int Waitpassnum, Nopassnum, Alreadnum;

	public static MyApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		initFaceMap();
	}

	/**
	 * 表情 ":f000:" 对应图片 R.drawable.f000，依次类推
	 */
	private void initFaceMap() {
		for (int i = 0; i < NUM * NUM_PAGE; i++) {
			// %03d zero-pads to three digits: i = 7 gives "f007" and the key ":f007:".
			// getIdentifier returns 0 when no drawable has that name, and that 0 is still stored.
			String name = String.format("f%03d", i);
			mFaceMap.put(":" + name + ":", getResources().getIdentifier(name, "drawable", getPackageName()));
		}
	}

	public Map<String, Integer> getFaceMap() {
		return mFaceMap;
	}

	public boolean isNeedRefresh() {
		return isNeedRefresh;
	}

	public void setNeedRefresh(boolean isNeedRefresh) {
		this.isNeedRefresh = isNeedRefresh;
	}

	public int getUnReadImNum() {
		return UnReadImNum;
	}

	public void setUnReadImNum(int unReadImNum) {
		UnReadImNum = unReadImNum;
	}

	public int getOrderTelUnreadNum() {
		return OrderTelUnreadNum;
	}

	public void setOrderTelUnreadNum(int orderTelUnreadNum) {
		OrderTelUnreadNum = orderTelUnreadNum;
	}

	public int getOrderReferralUnreadNum() {
		return OrderReferralUnreadNum;
	}

	public void setOrderReferralUnreadNum(int orderReferralUnreadNum) {
		OrderReferralUnreadNum = orderReferralUnreadNum;
	}

	public int getOrderEmployUnreadNum() {
		return OrderEmployUnreadNum;
	}

	public void setOrderEmployUnreadNum(int orderEmployUnreadNum) {
		OrderEmployUnreadNum = orderEmployUnreadNum;
	}

	public int getWaitpassnum() {
		return Waitpassnum;
	}

	public void setWaitpassnum(int waitpassnum) {
		Waitpassnum = waitpassnum;
	}

	public int getNopassnum() {
		return Nopassnum;
	}

	public void setNopassnum(int nopassnum) {
		Nopassnum = nopassnum;
	}

	public int getAlreadnum() {
		return Alreadnum;
	}

	public void setAlreadnum(int alreadnum) {
		Alreadnum = alreadnum;
	}
}
