/*
 * Lets a doctor list, add and delete the time ranges of the phone consultation service. Every
 * server call goes through postData: it shows a progress dialog, posts the method name and JSON
 * with the stored DoctorId on a background thread, and reports back through mHandler. The handler
 * always hides the dialog first. Then it redraws the list, reloads it after a save or delete, or
 * shows the error in a toast. A subclass reuses the whole flow by swapping the three method-name
 * fields.
 */
package com.raltatra.doctor.suo.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DoctorTelWorkTime;
import com.raltatra.doctor.util.GsonUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomProgressDlg;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:电话咨询服务时间设置
 * 
 */
public class AskServiceTimeFragment extends Fragment implements View.OnClickListener {

	//宿主Activity
	private Activity mainActivity;
	//父布局
	private View mainView;
	//Layout加载器
	private LayoutInflater mainInflater;
	//服务时间布局
	private LinearLayout serviceTimeLay;
	//PopWindow View
	private PopupWindow popWd;
	/**
	 * These are set each time the popup is built, and saveTimeAction reads them, so saving is
	 * reachable only from the save button inside that popup.
	 */
	private TimePicker startPicker, endPicker;
	//医生ID
	private String doctorId;
	//服务时间列表
	protected List<DoctorTelWorkTime> timeList;
	/**
	 * Holds the dialog shown by the latest postData call; hideProgressDialog clears it.
	 */
	private CustomProgressDlg mCustomDialog;
	//接口名
	protected String queryMethod = "QueryDoctorTelWorkTime";
	/**
	 * The method names are protected and non-final, so a subclass constructor can point this
	 * screen at other server methods.
	 */
	protected String addMethod = "AddDoctorTelWorkTime";
	protected String delMethod = "DelDoctorTelWorkTime";
	//状态
	private static final int LOAD_DATA_SUCCESS = 201;
	/**
	 * REQUEST_FAIL is sent for a non-zero server Code, with the server's Msg as obj, or on a JSON
	 * error, with the net_error string.
	 */
	private static final int REQUEST_FAIL = 202;
	private static final int SUBMIT_DATA_SUCCESS = 203;
	private static final int DELETE_TIME_SUCCESS = 205;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mainInflater = inflater;
		mainView = inflater.inflate(R.layout.ask_service_time_frg, null);
		serviceTimeLay = (LinearLayout)mainView.findViewById(R.id.service_time_lay);
		mainView.findViewById(R.id.service_time_add).setOnClickListener(this);
		// Read each time the view is created; postData adds it as DoctorId to every request.
		doctorId = UserPreference.getUserInfo(0, getActivity());
		loadDataInfo();
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.service_time_add:
			showTimeSetView(v);
			break;
		case R.id.service_time_delete_img:
			JSONObject delObject = new JSONObject();
			try{
				// The id is the one showTimeList stored on this delete icon under the
				// ask_service_time_work_id tag key.
				delObject.put("Id", String.valueOf(v.getTag(R.id.ask_service_time_work_id)));
			}catch(JSONException e){
			}
			postData(delMethod, delObject, DELETE_TIME_SUCCESS, "正在删除...");
			break;
		case R.id.save_btn_time:
			saveTimeAction();
			break;
		}
	}

	//加载数据
	private void loadDataInfo(){
		// The query body starts empty; postData adds DoctorId before sending.
		postData(queryMethod, new JSONObject(), LOAD_DATA_SUCCESS, "正在加载...");
	}

	//提交请求，Code为0时发送successWhat
	private void postData(final String method, final JSONObject jsonObject, final int successWhat, String tip){
		showProgressDialog(tip);
		new Thread(){
			public void run(){
				Message msg = mHandler.obtainMessage();
				try{
					// Putting DoctorId changes the caller's object, and every caller passes a
					// fresh one.
					jsonObject.put("DoctorId", doctorId);
					// The signed parameter list comes from DataForApi, built from the method name
					// and this JSON.
					String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(mainActivity, method, jsonObject).getNameValueWithSign());
					JSONObject mJs = new JSONObject(strResult);
					// Code is compared as a string, so only "0" succeeds. Any other value goes to
					// REQUEST_FAIL with Msg, and a missing Code throws into the catch, which gives
					// net_error.
					if("0".equals(mJs.getString("Code"))){//0成功
						// Only a query carries data. Data holds a JSON string whose List field is
						// parsed into DoctorTelWorkTime items; save and delete replies only signal
						// success.
						if(successWhat == LOAD_DATA_SUCCESS){
							JSONObject jsDt = new JSONObject(mJs.getString("Data"));
							// timeList is written on this worker thread, and showTimeList reads it
							// on the handler's thread only after the message below arrives.
							timeList = GsonUtil.jsonArrayToList(jsDt.getString("List"), DoctorTelWorkTime.class);
						}
						msg.what = successWhat;
					}else{//失败
						msg.what = REQUEST_FAIL;
						msg.obj = mJs.getString("Msg");
					}
				}catch(JSONException e){
					msg.what = REQUEST_FAIL;
					msg.obj = mainActivity.getString(R.string.net_error);
				}
				// The message goes out on both success and failure, so the handler always gets to
				// hide the progress dialog.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	//显示进度框
	private void showProgressDialog(String msg){
		mCustomDialog = new CustomProgressDlg(mainActivity, R.style.MyDialog, msg);
		mCustomDialog.show();
	}

	//关闭进度框
	private void hideProgressDialog(){
		// The null and isShowing checks let every handler message call this even when no dialog is
		// open.
		if(mCustomDialog!=null&&mCustomDialog.isShowing()){
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the fragment,
	 * and handleMessage touches views, so that must be the UI thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			hideProgressDialog();
			switch(msg.what){
			case LOAD_DATA_SUCCESS:
				showTimeList();
				break;
			case SUBMIT_DATA_SUCCESS:
				ToastDialog.showToast(mainActivity, "设置服务时间成功");
				// After a save, the popup is closed and the list is reloaded from the server
				// rather than patched locally.
				if(popWd!=null&&popWd.isShowing()){
					popWd.dismiss();
				}
				loadDataInfo();
				break;
			case DELETE_TIME_SUCCESS:
				ToastDialog.showToast(mainActivity, "删除服务时间成功");
				// A delete also reloads the whole list, so the removed row goes away only once the
				// query returns.
				loadDataInfo();
				break;
			case REQUEST_FAIL:
				ToastDialog.showToast(mainActivity, msg.obj.toString());
				break;
			}
		}
	};

	//加载服务时间条目
	protected void showTimeList(){
		// Rows are rebuilt from scratch, so a reload never duplicates entries, and a null timeList
		// leaves the list empty.
		serviceTimeLay.removeAllViews();
		for(int i=0; timeList!=null&&i<timeList.size(); i++){
			View itemView = mainInflater.inflate(R.layout.ask_service_time_frg_item, null);
			((TextView)itemView.findViewById(R.id.service_time_range)).setText(timeList.get(i).getTimeRange());
			View itemImg = itemView.findViewById(R.id.service_time_delete_img);
			// The server id rides on the delete icon as a keyed tag, which onClick reads back to
			// build the delete request.
			itemImg.setTag(R.id.ask_service_time_work_id, timeList.get(i).getId());
			itemImg.setOnClickListener(this);
			serviceTimeLay.addView(itemView);
		}
	}

	//显示时间设置窗口
	private void showTimeSetView(View view){
		View contentView = mainInflater.inflate(R.layout.ask_service_time_set_layout, null);
		// MATCH_PARENT width and WRAP_CONTENT height make a full-width sheet, which showAtLocation
		// below pins to the bottom centre.
		popWd = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popWd.setAnimationStyle(R.style.askServiceTimePopAnima);
		// The popup gets a background drawable and is made focusable before it is shown.
		popWd.setBackgroundDrawable(new BitmapDrawable());
		popWd.setFocusable(true);
		startPicker = (TimePicker)contentView.findViewById(R.id.start_time_picker);
		endPicker = (TimePicker)contentView.findViewById(R.id.end_time_picker);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		contentView.findViewById(R.id.save_btn_time).setOnClickListener(this);
		popWd.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	//保存服务时间
	private void saveTimeAction(){
		// Both ends become minutes since midnight: 08:30 gives 8*60+30 = 510 and 09:00 gives 540,
		// so 08:30–09:00 passes. An equal or earlier end is rejected before any request is made.
		int start = startPicker.getCurrentHour()*60 + startPicker.getCurrentMinute();
		int end = endPicker.getCurrentHour()*60 + endPicker.getCurrentMinute();
		if(end <= start){
			ToastDialog.showToast(mainActivity, "结束时间须晚于开始时间");
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try{
			// Each field is sent as two-digit text, so hour 8 becomes "08".
			jsonObject.put("StartHour", String.format("%02d", startPicker.getCurrentHour()));
			jsonObject.put("StartMinute", String.format("%02d", startPicker.getCurrentMinute()));
			jsonObject.put("EndHour", String.format("%02d", endPicker.getCurrentHour()));
			jsonObject.put("EndMinute", String.format("%02d", endPicker.getCurrentMinute()));
		}catch(JSONException e){
		}
		// On success the handler closes the popup and reloads the list.
		postData(addMethod, jsonObject, SUBMIT_DATA_SUCCESS, "正在保存...");
	}
}
