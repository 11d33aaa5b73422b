/*
 * Base for screens. Each instance registers itself with AppManager in onCreate and unregisters in
 * onDestroy, and it owns at most one progress dialog at a time. onClick is an empty default for
 * subclasses to override.
 */
package com.raltatra.doctor.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.raltatra.doctor.AppManager;
import com.raltatra.doctor.R;
import com.raltatra.doctor.widget.CustomProgressDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：进度框、提示，并把界面加入AppManager
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	/** 需要一起关闭的界面（相册选择） */
	public static List<Activity> activityList = new ArrayList<Activity>();
	protected Activity context;
	private CustomProgressDlg progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so it is not left attached to
		// a window that is going away.
		dismissProgressDialog();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public void showProgressDialog(String msg) {
		// Any dialog already showing is closed first, so repeated calls never stack dialogs.
		dismissProgressDialog();
		progressDialog = new CustomProgressDlg(this, R.style.MyDialog, msg);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the next show always
		// builds a fresh dialog.
		progressDialog = null;
	}

	public void showToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
