/*
 * Builds a confirm/cancel dialog from a fixed layout, whose title, message and button labels are
 * filled in by setters. The four text views are looked up in onCreate, so the setters work only
 * after the dialog has been created, for example after show() or showDialog(). showDialog sets the
 * window's animation style and x/y offset before showing it.
 */
package com.raltatra.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltatra.doctor.R;

/**
 * 对话框
 *
 */
public class ConfirmDialog extends Dialog {

	private TextView dlg_title;
	private TextView dlg_content;
	private TextView dlg_cancel;
	private TextView dlg_confirm;
	private Window window = null ;
	
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setMTitle(String mTitle){
		dlg_title.setText(mTitle);
		dlg_title.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both buttons share one listener, so it must tell them apart by view id (dlg_cancel or
	 * dlg_confirm); nothing here dismisses the dialog on a click.
	 */
	public void setmOnClickListener(View.OnClickListener clickEvent) {
		dlg_cancel.setOnClickListener(clickEvent);
		dlg_confirm.setOnClickListener(clickEvent);
	}
	
	public void setContent(String mContent) {
		dlg_content.setText(mContent);
		dlg_content.setVisibility(View.VISIBLE);
	}
	
	public void setPosContent(String mContent){
		dlg_confirm.setText(mContent);
	}
	
	public void setDisContent(String mContent){
		dlg_cancel.setText(mContent);
	}
	
	public void setTouchOutside(boolean isClickable){
		this.setCanceledOnTouchOutside(isClickable);
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden cancel button takes no space in the layout.
	 */
	public void setCancelShow(boolean isShow){
		dlg_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zice_tag_dlg);
		dlg_title =  (TextView) findViewById(R.id.choose_focus_label_title);
		dlg_content =  (TextView) findViewById(R.id.result_textView);
		dlg_cancel = (TextView) findViewById(R.id.dlg_cancel);
		dlg_confirm = (TextView) findViewById(R.id.dlg_confirm);
	}
	
	public void showDialog(int layoutResID,int x ,int y,int rId){
		window = getWindow();
		window.setWindowAnimations(rId); 
		WindowManager.LayoutParams wl = window.getAttributes();  
		// x and y are offsets measured from the window's gravity, not absolute screen positions;
		// with centered gravity, y=100 moves the dialog 100 px below centre.
		wl.x = x;  
		wl.y = y; 
		window.setAttributes(wl);
		show();
	}
}
