/*
 * Lets the doctor edit their bank-card details. setupView prefills three fields from
 * UserPreference entries 47, 10 and 45, and confirming with all fields filled starts ModifyTask.
 * The task shows a progress dialog, posts the trimmed, URL-encoded values as UpdateDoctorBank,
 * then dismisses the dialog. On a "success" reply it writes the same values back to those entries
 * and closes the screen.
 */
package com.raltatra.doctor.suo;

import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.util.UserPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBankMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn, comm_top_bar_mid_text;
	private EditText banknumber, bankname_edittext, bankusername_edittext;
	private Button comfirm_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_bankmessage);
		setupView();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		bankusername_edittext = (EditText) findViewById(R.id.bank_username_edit);
		bankname_edittext = (EditText) findViewById(R.id.bankname_editext);
		banknumber = (EditText) findViewById(R.id.banknumber_editext);
		// The confirm button is the view with id login_btn.
		comfirm_btn = (Button) findViewById(R.id.login_btn);
		comfirm_btn.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		// A listener is attached, but the button is hidden below and onClick has no case for it.
		comm_top_bar_right_btn.setOnClickListener(this);
		bankusername_edittext.setText(UserPreference.getUserInfo(47, context));
		bankname_edittext.setText(UserPreference.getUserInfo(10, context));
		banknumber.setText(UserPreference.getUserInfo(45, context));
		if (comm_top_bar_right_btn != null) {
			comm_top_bar_right_btn.setVisibility(View.GONE);
			comm_top_bar_right_btn.setText("提交");
		}
		if (comm_top_bar_mid_text != null) {
			comm_top_bar_mid_text.setText("修改银行卡信息");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.login_btn:
			// All three fields must be non-empty. If any is empty, a toast is shown and no request
			// is sent.
			if (bankusername_edittext.getText().toString().equals("")
					|| bankname_edittext.getText().toString().equals("")
					|| banknumber.getText().toString().equals("")) {
				showToastMsg("银行卡信息不能为空");
				return;
			}
			new ModifyTask().execute();
			break;
		}
	}

	private class ModifyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在提交信息...");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// Each value is trimmed, then URL-encoded by ConfigUtils, before DataForApi signs
				// the request.
				jsonObject.put("DoctorId",
						ConfigUtils.getStringURLEncoder(UserPreference.getUserInfo(0,
								context)));
				jsonObject.put("BankUserName",
						ConfigUtils.getStringURLEncoder(bankusername_edittext.getText()
								.toString().trim()));
				jsonObject.put("BankName", ConfigUtils.getStringURLEncoder(bankname_edittext
						.getText().toString().trim()));
				jsonObject.put("BankAccount", ConfigUtils.getStringURLEncoder(banknumber
						.getText().toString().trim()));
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
						new DataForApi(context, "UpdateDoctorBank",
								jsonObject).getNameValueWithSign());
				return strResult.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			try {
				JSONObject jo = new JSONObject(result);
				// Success is decided by the Msg text matching "success" ignoring case, not by a
				// code. Any other Msg is shown and the screen stays open for another attempt.
				String resultMsg = jo.getString("Msg");
				if (resultMsg.equalsIgnoreCase("success")) {
					// The local copies are updated only after the server accepts, and under the
					// same entries setupView reads, so reopening the screen shows the new values.
					UserPreference.saveUserInfo(47, context,
							bankusername_edittext.getText().toString().trim());
					UserPreference.saveUserInfo(10, context, bankname_edittext
							.getText().toString().trim());
					UserPreference.saveUserInfo(45, context, banknumber
							.getText().toString().trim());
					Intent intent = new Intent();
					// The result is RESULT_CANCELED with an empty intent even on success, so a
					// caller cannot tell the outcome from the result code.
					setResult(RESULT_CANCELED, intent);
					showToastMsg("修改成功");
					finish();
				} else {
					showToastMsg(resultMsg.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
