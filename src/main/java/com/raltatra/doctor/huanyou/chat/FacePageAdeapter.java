/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per list entry. The view itself
 * is both the page and its key, so nothing is inflated or recycled here.
 */
package com.raltatra.doctor.huanyou.chat;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the emoji panel, one ready-made view (a face grid) per page.
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> lv;

	public FacePageAdeapter(List<View> lv) {
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return lv.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A page matches its key only by identity, which holds because instantiateItem returns the
		// very view it added.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(lv.get(position));
		return lv.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(lv.get(position));
	}
}
