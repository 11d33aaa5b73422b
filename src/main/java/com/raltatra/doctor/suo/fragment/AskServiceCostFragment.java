/*
 * A fragment that lets a doctor list, add and delete the fees charged for a phone consultation.
 * Each server call (QueryDoctorBilling, AddDoctorBilling, DelDoctorBilling) runs on a new worker
 * thread while a progress dialog shows, and reports back with one Message to mHandler. mHandler
 * hides the dialog, then either builds fee rows through showBillList and addBillItem, or refreshes
 * the list, or removes one row. The bottom bar opens a popup with a duration spinner and an amount
 * field, whose save button starts the add request. A successful add dismisses the popup and calls
 * reloadDataInfo, which clears all rows, refetches them and scrolls to the bottom.
 */
package com.raltatra.doctor.suo.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DoctorBilling;
import com.raltatra.doctor.util.GsonUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomProgressDlg;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.FragmentSelectedListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:电话咨询服务计费设置
 * 
 */
public class AskServiceCostFragment extends Fragment implements View.OnClickListener,
FragmentSelectedListener{
	
	private MyApplication myApplication;
	//宿主Activity
	private Activity mainActivity;
	//父布局
	private View mainView;
	//Layout加载器
	private LayoutInflater mainInflater;
	//服务计费布局
	private LinearLayout serviceCostLay;
	//设置按钮布局
	private LinearLayout setCostLay;
	//计费条目布局
	private View itemView;
	//服务计费
	private TextView itemBill;
	//删除图片
	private ImageView itemImg;
	//计费条目外层布局
	private LinearLayout itemLay;
	//PopWindow View
	private PopupWindow popWd;
	//医生ID
	private String doctorId;
	//计费列表
	private List<DoctorBilling> billList;
	//状态
	private static final int NET_ERROR = 200;
	/**
	 * Together with NET_ERROR, these are the what codes that the worker threads set and mHandler
	 * switches on; NET_ERROR is shared by all three requests.
	 */
	private static final int LOAD_DATA_SUCCESS = 201;
	private static final int LOAD_DATA_FAIL = 202;
	private static final int SUBMIT_DATA_SUCCESS = 203;
	private static final int SUBMIT_DATA_FAILURE = 204;
	private static final int DELETE_FEE_SUCCESS = 205;
	private static final int DELETE_FEE_FAILURE = 206;
	//时间单位自定义
	private static final String[] dur_type = { 
        "10分钟", "20分钟", "30分钟", "40分钟","50分钟", "60分钟"};
	/**
	 * Parallel to dur_type: index i gives both the label shown and the value sent as ServiceTime,
	 * e.g. index 2 shows "30分钟" and sends "30".
	 */
	private static final String[] dur_time = {"10","20","30","40","50","60"};
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private String mDur_time;
	private EditText mFeeNumEdit;
	private Button mFeeSaveBtn;
	private TextView mRemarkText;
	/**
	 * Written by the spinner listener and read by saveFeeAction; the default 0 maps to "10".
	 */
	private int dur_time_index = 0;
	private CustomProgressDlg mCustomDialog ;
	private ScrollView scrollView;
	/**
	 * Set true only by reloadDataInfo; showBillList consumes it to scroll to the bottom once, then
	 * resets it.
	 */
	private boolean isReload = false;//记录是否重新加载数据
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used as the context for dialogs, toasts, row inflation and requests, including from
		// worker threads.
		mainActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mainInflater = inflater;
		mainView = inflater.inflate(R.layout.ask_service_cost_frg, null);
		myApplication = MyApplication.getInstance();
		// No data is fetched here; the first load waits for fragmentSelected.
		initView();
		initData();
		return mainView;
	}
    
	
	private void initView(){
		serviceCostLay = (LinearLayout)mainView.findViewById(R.id.service_cost_lay);
		setCostLay = (LinearLayout)mainView.findViewById(R.id.bottom_view);
		setCostLay.setOnClickListener(this);
		scrollView = (ScrollView)mainView.findViewById(R.id.service_cost_scrollView);
	}
	
	private void initData(){
		isReload = false;
		// The doctor id comes from user preferences with argument 0 and is sent as DoctorId in
		// every request.
		doctorId = UserPreference.getUserInfo(0, getActivity());
	}
	
	@Override
	public void onClick(View v) {
		// There are three click sources: the bottom bar, each row's delete icon (wired in
		// addBillItem) and the popup's save button (wired in initPopWdItems).
		switch(v.getId()){
		case R.id.bottom_view:
			showCostSetView(v);
			break;
		case R.id.service_delete_img:
			try{
				// Both tags are set in addBillItem. If reading or casting them throws, the
				// exception is swallowed and no delete request is made.
				deleteWorkFee(String.valueOf(v.getTag(R.id.ask_service_time_work_id)), 
						(Integer)v.getTag(R.id.ask_service_time_work_pos));
			}catch(Exception e){
				
			}
			break;
		case R.id.save_btn_fee:
			saveFeeAction();//保存费用
			break;
		}
	}
	
	//加载数据
	private void loadDataInfo(){
		// Every path of the thread below sends exactly one message, and the handler always hides
		// this dialog first.
		showProgressDialog("正在加载...");
		new Thread(){
			public void run(){
				Message msg = mHandler.obtainMessage();
				// The old list is emptied before the request, so a failed load leaves nothing to
				// show.
				if(billList!=null){
					billList.clear();
				}
				try{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("DoctorId", doctorId);
					String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(mainActivity, "QueryDoctorBilling", jsonObject).getNameValueWithSign());
					// A reply of "0" from doPost means the network failed; any other reply is
					// parsed as a JSON envelope with Code, Msg and Data.
					if("0".equals(strResult)){//网络异常
						msg.what = NET_ERROR;
					}else{
						JSONObject mJs = new JSONObject(strResult);
						String resultCode = mJs.getString("Code");
						String resultMsg = mJs.getString("Msg");
						if("0".equals(resultCode)){//0成功
							msg.what = LOAD_DATA_SUCCESS;
							// Data holds a JSON string whose List array GsonUtil turns into
							// DoctorBilling objects.
							JSONObject jsDt = new JSONObject(mJs.getString("Data"));
							billList = GsonUtil.jsonArrayToList(jsDt.getString("List"), DoctorBilling.class);
						}else{//失败
							msg.what = LOAD_DATA_FAIL;
							msg.obj = resultMsg;
						}
					} 
				}catch(JSONException e){
					msg.what = LOAD_DATA_FAIL;
					msg.obj = "数据加载失败";
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	//显示进度框
	private void showProgressDialog(String msg){
		// A new dialog is built on each call and replaces the previous reference.
		mCustomDialog = new CustomProgressDlg(mainActivity, R.style.MyDialog, msg);
		if(mCustomDialog!=null){
			mCustomDialog.show();
		}
	}
		
	//关闭进度框
	private void hideProgressDialog(){
			if(mCustomDialog!=null&&mCustomDialog.isShowing()){
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
	}
	
	/**
	 * The Handler binds to the looper of the thread that builds the fragment. Worker threads post
	 * here so that views and toasts are touched only on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			hideProgressDialog();
			switch(msg.what){
			case NET_ERROR:
				ToastDialog.showToast(mainActivity, mainActivity.getString(R.string.net_error));
				break;
			case LOAD_DATA_SUCCESS:
				showBillList();
				break;
			case LOAD_DATA_FAIL:
				ToastDialog.showToast(mainActivity, msg.obj.toString());
				break;
			case SUBMIT_DATA_SUCCESS:
				ToastDialog.showToast(mainActivity, mainActivity.getString(R.string.phone_ask_set_fee_success));
				// The popup is closed only on success, so after a failed save the typed amount
				// stays for a retry.
				if(popWd!=null&&popWd.isShowing()){
					popWd.dismiss();
					popWd = null;
				}
				reloadDataInfo();
				break;
			case SUBMIT_DATA_FAILURE:
				ToastDialog.showToast(mainActivity, msg.obj.toString());
				break;
			case DELETE_FEE_SUCCESS:
				ToastDialog.showToast(mainActivity, mainActivity.getString(R.string.phone_ask_delete_fee_success));
				if(serviceCostLay!=null){//移除已删除的计费条目
					try{
						// Rows are matched by their position tag, not by child index, because
						// earlier removals shift indices. For rows tagged 0,1,2, deleting tag 1
						// leaves tags 0,2 at indices 0,1. A later delete of tag 2 then scans and
						// finds it at index 1.
						int count = serviceCostLay.getChildCount();
						int tag = (Integer)msg.obj;
						for(int i = 0; i<count; i++){
							int pos = (Integer)(serviceCostLay.getChildAt(i).
								findViewById(R.id.service_delete_img).getTag(R.id.ask_service_time_work_pos));
							if(tag==pos){
								serviceCostLay.removeViewAt(i);
								break;
							}
						}
					}catch(Exception e){}
				}
				break;
			case DELETE_FEE_FAILURE:
				ToastDialog.showToast(mainActivity, msg.obj.toString());
				break;
			}
		}
	};
	
	//加载数据到界面
	private void showBillList(){
		// Each entry becomes one appended row; a null or empty list adds none.
		if(billList!=null&&billList.size()>0){
			for(int i=0; i<billList.size(); i++){
				addBillItem(billList.get(i));
			}
		}
		// Posting defers the scroll until the newly added rows have been laid out.
		if(isReload){// 当重新加载数据时，将滚动条一直撑到底部
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					isReload = false;
				}
			});
		}
	}
	
	//加载计费条目
	private void addBillItem(DoctorBilling doctorBill){
		if(doctorBill!=null){
			// The item fields below serve only as temporaries for building this one row.
			itemView = mainInflater.inflate(R.layout.ask_service_cost_frg_item, null);
			itemBill = (TextView)itemView.findViewById(R.id.service_bill_bill);//计费
			itemImg = (ImageView)itemView.findViewById(R.id.service_delete_img);//删除
			// With ServiceTime 30 and charge 50, the label reads 30, the minute string, "/", 50
			// and the yuan string.
			itemBill.setText(doctorBill.getServiceTime()+mainActivity.getString(R.string.minute)+"/"+doctorBill.getServiceCharge() + mainActivity.getString(R.string.yuan));
			//将计费条目布局包裹起来
			itemLay = new LinearLayout(mainActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Each row is wrapped so it gets a 10dp top margin converted to pixels.
			params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, 
							mainActivity.getResources().getDisplayMetrics());
			itemLay.setLayoutParams(params);
			itemLay.addView(itemView);
			serviceCostLay.addView(itemLay);
			itemImg.setOnClickListener(this);
			//设置删除图片的Tag
			int count = serviceCostLay.getChildCount();
			// The tag equals the wrapper's child index at the moment it is added, e.g. the third
			// row gets 2. Tags are not renumbered after a deletion.
			itemImg.setTag(R.id.ask_service_time_work_pos, count-1);
			itemImg.setTag(R.id.ask_service_time_work_id, doctorBill.getId());
			
			//释放空间
			itemView = null;
			itemBill = null;
			itemLay = null;
			itemImg = null;
		}
	}
	
	//显示费用设置窗口
	private void showCostSetView(View view) {
		// Because popWd is cleared right after, a fresh popup with fresh views is built on every
		// open.
		if(popWd!=null&&popWd.isShowing()){
			popWd.dismiss();
		}
		popWd = null;
		if (popWd == null) {
			View contentView = mainInflater.inflate(R.layout.ask_service_cost_set_layout, null);
			popWd = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popWd.setAnimationStyle(R.style.askServiceTimePopAnima);
			popWd.setBackgroundDrawable(new BitmapDrawable());
			// A non-null background plus focus lets the popup take keyboard input for the amount
			// field and close on an outside touch.
			popWd.setFocusable(true);
			initPopWdItems(contentView);
			// Resize mode keeps the amount field above the soft keyboard.
			popWd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popWd.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	//初始化PopWindow内容并监听事件
	private void initPopWdItems(View view){
		mRemarkText = (TextView)view.findViewById(R.id.remark_txt);
		mFeeNumEdit = (EditText)view.findViewById(R.id.fee_num_edit);
		mFeeSaveBtn = (Button)view.findViewById(R.id.save_btn_fee);
		mFeeSaveBtn.setOnClickListener(this);
		spinner = (Spinner) view.findViewById(R.id.spinner_05);  
		adapter = new ArrayAdapter<String>(mainActivity,
				R.layout.simple_spinner_dropdown_item, dur_type);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectListener());
		
	}
	
	private class SpinnerSelectListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// This assumes the spinner's item view is a TextView.
			TextView tv = (TextView) view;
            tv.setTextColor(getResources().getColor(R.color.black));
            // Only this popup's spinner updates the chosen index and the remark line, e.g.
            // position 3 puts "40分钟" into the remark.
            if (parent == spinner) {
        		dur_time_index = position;
        		String org = "（每次电话咨询，最长%）";
        		mRemarkText.setText(org.replace("%", dur_type[position]));
				mDur_time = dur_type[position];
			} 
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	//保存费用
	private void saveFeeAction(){
		// The only check is for an empty amount; the trimmed text is otherwise sent to the server
		// as typed.
		final String feeStr = mFeeNumEdit.getText().toString().trim();
		if("".equals(feeStr)){
			ToastDialog.showToast(mainActivity, "请输入收费金额");
		}else{//计费
			// The duration is read on the UI thread before the worker starts, so later spinner
			// changes do not affect this request.
			final String serviceTime = dur_time[dur_time_index];
			showProgressDialog("正在保存...");
			new Thread(){
				public void run(){
					Message msg = mHandler.obtainMessage();
					try{
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("DoctorId", doctorId);
						jsonObject.put("ServiceCharge", feeStr);
						jsonObject.put("Desc", "");
						jsonObject.put("ServiceTime", serviceTime);
						jsonObject.put("TimeUnit", "0");
						String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(mainActivity, "AddDoctorBilling", jsonObject).getNameValueWithSign());
						if("0".equals(strResult)){//网络异常
							msg.what = NET_ERROR;
						}else{
							JSONObject mJS = new JSONObject(strResult);
							String resultCode = mJS.getString("Code");
							String resultMsg = mJS.getString("Msg");
							if("0".equals(resultCode)){//0成功
								msg.what = SUBMIT_DATA_SUCCESS;
								// On success the handler shows a string resource rather than this
								// server text.
								msg.obj = resultMsg;
							}else{//失败
								msg.what = SUBMIT_DATA_FAILURE;
								msg.obj = resultMsg;
							}
						}
					}catch(JSONException e){
						msg.what = SUBMIT_DATA_FAILURE;
						msg.obj = "保存失败";
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * 重新加载数据
	 */
	private void reloadDataInfo(){
		// The list is rebuilt from scratch rather than updated, and isReload makes showBillList
		// scroll to the bottom afterwards.
		if(serviceCostLay!=null){
			serviceCostLay.removeAllViews();
			serviceCostLay.invalidate();
			isReload = true;
			// When offline, only a toast shows and the list stays cleared.
			if(ConfigUtils.isNetworkConnected(mainActivity)){
				loadDataInfo();
			}else{
				ToastDialog.showToast(mainActivity, getString(R.string.network_error));
			}
		}
	}
	
	//删除计费
	private void deleteWorkFee(final String workFeeId, final int feePos){
		showProgressDialog("正在删除...");
		new Thread(){
			public void run(){
				// Unlike the other requests this is a plain Message, but sendMessage still sets
				// mHandler as its target.
				Message msg = new Message();
				try{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("DoctorId", doctorId);
					jsonObject.put("Id", ""+workFeeId);
					String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(mainActivity, "DelDoctorBilling", 
									jsonObject).getNameValueWithSign());
					if("0".equals(strResult)){//网络异常
						msg.what = NET_ERROR;
					}else{
						JSONObject mJs = new JSONObject(strResult);
						String resultCode = mJs.getString("Code");
						String resultMsg = mJs.getString("Msg");
						if("0".equals(resultCode)){//0成功
							msg.what = DELETE_FEE_SUCCESS;
							// The row's position goes back to the handler so it can find the row
							// by its tag.
							msg.obj = feePos;
						}else{//失败
							msg.what = DELETE_FEE_FAILURE;
							msg.obj = resultMsg;
						}
					}
				}catch(JSONException e){
					msg.what = DELETE_FEE_FAILURE;
					msg.obj = "删除失败";
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void fragmentSelected() {
		// Data is fetched only when no rows are shown, so returning to this fragment does not
		// refetch; once every row has been deleted, the next selection loads again.
		if(serviceCostLay!=null&&serviceCostLay.getChildCount()>0){
			
		}else{
			if(ConfigUtils.isNetworkConnected(mainActivity)){
				loadDataInfo();
			}else{
				ToastDialog.showToast(mainActivity, getString(R.string.network_error));
			}
		}
	}


}
