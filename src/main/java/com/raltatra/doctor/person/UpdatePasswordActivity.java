/*
 * Lets a logged-in doctor change their password. `checkInputLegal` runs on submit and requires all
 * three fields, with the new password matching its confirmation. `UpdatePasswordTask` then posts
 * the old, new and repeated values to the `UpdateDoctorPassword` API. On a "0" code the screen
 * closes, otherwise the server's message is shown.
 */
package com.raltatra.doctor.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.AutoClearEditText;
import com.raltatra.doctor.widget.FButton;

import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn, comm_top_bar_mid_text;
	private AutoClearEditText update_pwd_original_edit, update_pwd_new_edit,
			update_pwd_again_edit;
	private FButton fbtn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		setupView();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		// The top bar's right button has no use here, so it is hidden.
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("修改密码");
		update_pwd_original_edit = (AutoClearEditText) findViewById(R.id.update_pwd_original_edit);
		update_pwd_new_edit = (AutoClearEditText) findViewById(R.id.update_pwd_new_edit);
		update_pwd_again_edit = (AutoClearEditText) findViewById(R.id.update_pwd_again_edit);
		fbtn_submit = (FButton) findViewById(R.id.fbtn_submit);
		fbtn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.fbtn_submit:
			// The progress dialog opens only after validation passes, and `onPostExecute` closes
			// it whatever the outcome.
			if (checkInputLegal()) {
				showProgressDialog("提交中...");
				new UpdatePasswordTask().execute();
			}
			break;
		}
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, so only one toast appears.
	 * Values are trimmed before comparing, so "abc " and "abc" count as matching.
	 */
	public boolean checkInputLegal() {
		boolean valid = true;
		if (update_pwd_original_edit.getText().toString().trim().equals("")) {
			valid = false;
			showToastMsg("原始密码为空");
		} else if (update_pwd_new_edit.getText().toString().trim().equals("")) {
			valid = false;
			showToastMsg("新密码为空");
		} else if (update_pwd_again_edit.getText().toString().trim()
				.equals("")) {
			valid = false;
			showToastMsg("确认密码为空");
		} else if (!update_pwd_new_edit.getText().toString().trim()
				.equals(update_pwd_again_edit.getText().toString().trim())) {
			valid = false;
			showToastMsg("两次输入密码不一致");
		} else {
			valid = true;
		}
		return valid;
	}

	private class UpdatePasswordTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// `response` stays null on any exception, and `onPostExecute` treats null as no reply.
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject
						.put("DoctorId", UserPreference.getUserInfo(0, UpdatePasswordActivity.this));
				jsonObject.put("OldPassword", update_pwd_original_edit
						.getText().toString().trim());
				jsonObject.put("NewPassword", update_pwd_new_edit.getText()
						.toString().trim());
				jsonObject.put("RePassword", update_pwd_again_edit.getText()
						.toString().trim());
				response = HttpUtils
						.doPost(
								"https://api.service.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(context, "UpdateDoctorPassword",
										jsonObject).getNameValueWithSign());
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the result is examined, so a null or unparseable
			// response still removes it.
			dismissProgressDialog();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// Only code "0" closes the screen; any other code shows `Msg` and leaves the
					// fields for another try.
					if (json.getString("Code").equals("0")) {
						finish();
					} else {
						showToastMsg(json.getString("Msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
