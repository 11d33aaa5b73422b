/*
 * Runs one of two lookups off the main thread, chosen by type, and hands the result to a listener
 * on the main thread. Type 1 posts the department-list call and parses the XML inside the reply's
 * Data field. Type 2 loads the city list through the same parser class. onPostExecute casts
 * listener to the interface for that type, so a listener that does not implement it causes a
 * ClassCastException.
 */
package com.raltatra.doctor.a.asntask;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatra.doctor.a.model.bean.GetCityInfoListResult;
import com.raltatra.doctor.a.model.bean.GetDeptAllListResult;
import com.raltatra.doctor.util.SecondXmlParseUtil;
import com.raltatra.doctor.widget.listener.GetCityInfoListListener;
import com.raltatra.doctor.widget.listener.GetDeptAllListListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 通用异步请求：类型 1 获取科室列表，类型 2 获取城市列表，结果回调给对应的监听
 */
public class MyAsynaTask extends AsyncTask<String, Integer, Object> {
	private Context context;
	private Object listener;
	private int type;

	public MyAsynaTask(Context context, Object listener, int type, List<?> params) {
		this.context = context;
		this.listener = listener;
		this.type = type;
	}

	@Override
	protected Object doInBackground(String... params) {
		switch (type) {
		case 1:// 科室列表，Data中是XML文本
			String result = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
					new DataForApi(context, "GetDeptAllList", new JSONObject()).getNameValuePairWithoutSign());
			try {
				// A failed request returns the failure marker, which is not JSON, so it lands in
				// the catch and the listener receives null.
				return SecondXmlParseUtil.getDeptAllList(new JSONObject(result).getString("Data"));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		case 2:// 城市列表
			return SecondXmlParseUtil.getCityInfoList(context, null);
		}
		// Any other type produces null here, and onPostExecute then calls no listener.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		switch (type) {
		case 1:
			((GetDeptAllListListener) listener).getDeptAllList((GetDeptAllListResult) result);
			break;
		case 2:
			((GetCityInfoListListener) listener).GetCityInfoList((GetCityInfoListResult) result);
			break;
		}
	}
}
