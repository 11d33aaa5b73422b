/*
 * Behaves exactly like MyViewPagerAdapter. It only declares a constructor that passes both
 * arguments through.
 */
package com.raltatra.doctor.a.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class OrderManageAdapter extends MyViewPagerAdapter {

	public OrderManageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}

}
