/*
 * Lets a user recover a password by phone. The phone field is checked, then GetcodeTask posts it
 * to the server to request a verification code. After that, onClick reads the phone and the typed
 * code again, and FindPasswordTask posts them for recovery. Both tasks share the phone and vercode
 * fields: onClick fills them on the UI thread before each task starts, and the background methods
 * read them later. Each task shows a progress dialog before its request, dismisses it afterwards,
 * and treats a "Msg" of "success" as the step having worked.
 */
package com.raltatra.doctor.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Top-bar views; the right button is set to GONE in setupView, so submission normally goes
	 * through the confirm button.
	 */
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	private Button getvercode_btn;
	private Button comfirm_btn;
	private EditText phone_edittext;
	private EditText verifi_edittext;

	/**
	 * Filled from the edit texts in onClick and read later by the background tasks; both stay null
	 * until a click fills them.
	 */
	private String phone;
	private String vercode;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		setupView();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		// The confirm button uses the login_btn id, which is why onClick matches R.id.login_btn
		// for submission.
		comfirm_btn = (Button) findViewById(R.id.login_btn);
		
		
		phone_edittext = (EditText) findViewById(R.id.bankname_editext);
		verifi_edittext = (EditText) findViewById(R.id.verifi_eiditext);
		getvercode_btn = (Button) findViewById(R.id.vercode_button);
		
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn.setOnClickListener(this);
		comfirm_btn.setOnClickListener(this);
		getvercode_btn.setOnClickListener(this);
		
		if (comm_top_bar_right_btn != null) {
			comm_top_bar_right_btn.setVisibility(View.GONE);
			comm_top_bar_right_btn.setText("提交");
		}
		if (comm_top_bar_mid_text != null) {
			comm_top_bar_mid_text.setText("找回密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		// This branch reuses the phone and vercode values from the last confirm or code click
		// instead of reading the fields again.
		case R.id.comm_top_bar_right_btn:
			if (checkInput()) {
				new FindPasswordTask().execute();
			}
			break;
		case R.id.login_btn:
			phone = phone_edittext.getText().toString().trim();
			vercode = verifi_edittext.getText().toString().trim();
			if (checkInput()) {
				new FindPasswordTask().execute();
			}
			break;
		case R.id.vercode_button:
			// Only the phone is needed to request a code. An empty value is rejected first, and
			// ConfigUtils.isMobileNO must accept the format before GetcodeTask runs.
			phone = phone_edittext.getText().toString().trim();
			if (phone.equals("")) {
				showToastMsg("手机号不能为空");
			}else {
				if (ConfigUtils.isMobileNO(phone)) {
					new GetcodeTask().execute();
				} else {
					showToastMsg("手机号格式不正确");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when neither phone nor vercode equals the empty string. The phone is
	 * tested first, so its toast hides an empty code. A null value is not equal to "" and so
	 * passes.
	 */
	public boolean checkInput(){
		boolean valid=false;
		if("".equals(phone)){
			showToastMsg("手机号不能为空");
		}else if ("".equals(vercode)) {
			showToastMsg("验证码不能为空");
		}else {
			valid=true;
		}
		return valid;
	}

	/**
	 * 提交找回密码
	 * 
	 */
	private class FindPasswordTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在提交信息...");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// Both values are URL-encoded through ConfigUtils before going into the payload,
				// and the request is built with getNameValueWithSign, unlike the code request.
				jsonObject.put("UserName", ConfigUtils.getStringURLEncoder(phone));
				jsonObject.put("ValideCode", ConfigUtils.getStringURLEncoder(vercode));
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context, "DoctorFindPwd",jsonObject).getNameValueWithSign());
				// Only JSON and parse errors are caught; on those the task returns null.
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
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String resultMsg = jsonObject.getString("Msg");

				// On "success" the toast tells the user the verification code is the password, and
				// the screen closes; any other Msg is shown as a long toast.
				if (resultMsg.equals("success")) {
					showToastMsg("验证码即是密码。请牢记！");
					finish();
				}else {
					Toast.makeText(FindPassWordActivity.this, resultMsg.toString(), Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取验证码 
	 * 
	 */
	private class GetcodeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在获取验证码...");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// Appending "" turns a null phone into the text "null". This request is unsigned
				// and the phone is not URL-encoded.
				jsonObject.put("Mobile", phone + "");//获取手机验证码
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context, "GetDoctorValideCode",jsonObject).getNameValuePairWithoutSign());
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
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String resultMsg = jsonObject.getString("Msg");

				// After a successful request the button is greyed and made non-focusable; its
				// click listener stays attached.
				if (resultMsg.equals("success")) {

					getvercode_btn.setBackgroundColor(getResources().getColor(R.color.gray));
					getvercode_btn.setFocusable(false);

				}else {
					showToastMsg(resultMsg.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   super.onActivityResult(requestCode, resultCode, data);   
		  // Only a result whose request code and result code are both 1004 is passed on to the
		  // caller, with the same code, before closing.
		  if(requestCode == 1004 && resultCode == 1004){
			  setResult(1004);
		      finish();       
		    } 
	}
	
	/**
	 * Posts a notification with the default sound and auto-cancel under id 100. A Handler on the
	 * calling thread cancels that same id 300 ms later. The PendingIntent wraps an empty Intent.
	 */
	public void notifyObtainCode() {
		Notification notification = new Notification(R.drawable.ic_launcher,
				"验证码已发送到你的手机,请查收", System.currentTimeMillis());
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent
				.getActivity(this, 10, intent, 0);
		notification.setLatestEventInfo(this, "", "", pendingIntent);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		final NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(100, notification);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				manager.cancel(100);
			}
		}, 300);

	}
}
