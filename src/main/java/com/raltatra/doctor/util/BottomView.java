/*
 * Wraps a themed Dialog whose content is a layout inflated once in the constructor. show sizes the
 * window to full width and content height and docks it at the bottom before showing it. Callers
 * reach the inflated view through getView to find and wire its children.
 */
package com.raltatra.doctor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

/**
 * 从底部弹出的对话框
 */
public class BottomView {
	private Dialog dialog;
	private View view;

	public BottomView(Context context, int theme, int layoutId) {
		dialog = new Dialog(context, theme);
		view = LayoutInflater.from(context).inflate(layoutId, null);
		dialog.setContentView(view);
	}

	public void setAnimation(int animationStyle) {
		dialog.getWindow().setWindowAnimations(animationStyle);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show() {
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	public View getView() {
		return view;
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
