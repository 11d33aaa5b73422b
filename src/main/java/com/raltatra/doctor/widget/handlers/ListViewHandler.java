/*
 * Runs on the given looper and switches a list screen among four states that exclude each other.
 * Each handled message shows exactly one of the list, network-error, no-data and loading views and
 * sets the other three to GONE.
 */
package com.raltatra.doctor.widget.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltatra.doctor.widget.CustomListView;

/**
 * 列表界面的状态切换：1101 网络错误，1103 显示列表，1105 无数据，1106 加载中
 */
public class ListViewHandler extends Handler {
	private CustomListView listView;
	private RelativeLayout networkError;
	private LinearLayout noData;
	private LinearLayout loading;

	public ListViewHandler(Looper looper, CustomListView listView, RelativeLayout networkError,
			LinearLayout noData, LinearLayout loading) {
		super(looper);
		this.listView = listView;
		this.networkError = networkError;
		this.noData = noData;
		this.loading = loading;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other code matches no case and changes nothing, so whatever view was showing stays
		// visible.
		switch (msg.what) {
		case 1101:
			show(networkError);
			break;
		case 1103:
			show(listView);
			break;
		case 1105:
			show(noData);
			break;
		case 1106:
			show(loading);
			break;
		}
	}

	/**
	 * Views are compared by reference, so the argument must be one of the four stored views; any
	 * other view hides all four.
	 */
	private void show(View view) {
		listView.setVisibility(view == listView ? View.VISIBLE : View.GONE);
		networkError.setVisibility(view == networkError ? View.VISIBLE : View.GONE);
		noData.setVisibility(view == noData ? View.VISIBLE : View.GONE);
		loading.setVisibility(view == loading ? View.VISIBLE : View.GONE);
	}
}
