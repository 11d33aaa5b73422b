/*
 * Subclass that adds nothing to FaceAdapter: the constructor passes the activity and page number
 * straight through.
 */
package com.raltatra.doctor.a.adapter;

import android.app.Activity;

import com.raltatra.doctor.huanyou.chat.FaceAdapter;

/**
 * Emoji grid page of the new-post form; the same grid as the chat's FaceAdapter.
 */
public class HuanyouFaceAdapter extends FaceAdapter {

	public HuanyouFaceAdapter(Activity context, int currentPage) {
		super(context, currentPage);
	}
}
