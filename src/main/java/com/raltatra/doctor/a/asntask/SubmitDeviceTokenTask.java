/*
 * Posts the doctor id and the stored device token as a signed request in the background. Then, on
 * the main thread, it saves that id and sets the submitted flag to 1, but only when the reply's
 * Code is "0".
 */
package com.raltatra.doctor.a.asntask;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatra.doctor.util.UserPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交友盟推送的device_tokens；成功后记下对应的医生id，标记为已提交(1)
 */
public class SubmitDeviceTokenTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private String doctorId;

	/**
	 * @param type 0：首次提交，2：登录后按当前医生重新提交
	 */
	public SubmitDeviceTokenTask(Context context, int type) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// The id is kept in a field so that onPostExecute saves the same id that was sent, even if
		// the stored user info changes in between.
		doctorId = UserPreference.getUserInfo(0, context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("DoctorId", doctorId);
			jsonObject.put("DeviceToken", UserPreference.getDevice_tokens(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
				new DataForApi(context, "SubmitDeviceToken", jsonObject).getNameValueWithSign());
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The failure marker or any other non-JSON reply throws JSONException, which leaves
			// the saved id and flag untouched.
			if (new JSONObject(result).getString("Code").equals("0")) {
				UserPreference.saveDeviceUserId(context, doctorId);
				UserPreference.saveAddTokenId(context, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
