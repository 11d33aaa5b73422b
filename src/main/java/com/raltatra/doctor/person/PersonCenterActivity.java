/*
 * Shows the signed-in doctor's personal centre screen. onCreate builds the view and fills it from
 * values held in UserPreference. Every onResume starts ObtainDoctorInfoTask, which posts a
 * QueryDoctorInfo request and saves the returned doctor record through UserPreference.saveLogin;
 * on success it refills the view from those stored values and broadcasts an update intent. Row
 * taps open other screens, and the back key needs two presses within two seconds to finish the
 * activity.
 */
package com.raltatra.doctor.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DoctorBean;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtils;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {
	private MyApplication appContext;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	private View person_info_check_relativelayout;
	private ImageView user_portrait_img;
	private TextView person_info_username;
	private TextView person_info_state_describle;
	private TextView person_info_update_password;
	private TextView person_info_post;
	private TextView person_info_setting;
	/**
	 * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
	 * press fall far outside the two-second window.
	 */
	private long firstClickTime=0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext=(MyApplication) getApplication();
		setContentView(R.layout.activity_person_info);
		setupView();
		// Fills the screen from stored values at once, so it shows data before the network refresh
		// started in onResume completes.
		bindDataToView();
	}

	private void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setVisibility(View.GONE);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("我");
		person_info_check_relativelayout=findViewById(R.id.person_info_check_relativelayout);
		person_info_check_relativelayout.setOnClickListener(this);
		user_portrait_img=(ImageView) findViewById(R.id.user_protrait_img);
		user_portrait_img.setOnClickListener(this);
		person_info_username=(TextView) findViewById(R.id.person_info_username);
		person_info_state_describle=(TextView) findViewById(R.id.person_info_state_describle);
		person_info_update_password=(TextView) findViewById(R.id.person_info_update_password);
		person_info_post=(TextView) findViewById(R.id.person_info_post);
		person_info_setting=(TextView) findViewById(R.id.person_info_setting);
		person_info_update_password.setOnClickListener(this);
		person_info_post.setOnClickListener(this);
		person_info_setting.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each case starts another activity without finishing this one, so returning from it goes
		// through onResume and fetches the data again.
		switch (v.getId()) {
		case R.id.person_info_check_relativelayout:
			intent =new Intent(PersonCenterActivity.this, BasicInfoEditActivity.class);
			startActivity(intent);
			break;
		case R.id.person_info_post:
			intent =new Intent(PersonCenterActivity.this, AcademicTitleActivity.class);
			startActivity(intent);
			break;
		case R.id.person_info_update_password:
			intent =new Intent(PersonCenterActivity.this, UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.person_info_setting:
			intent =new Intent(PersonCenterActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh task instance is needed each time because an AsyncTask can be executed only
		// once.
		new ObtainDoctorInfoTask().execute();
	}

	
	public void bindDataToView(){
		// Stored status "0" shows pending review, "1" not approved and "3" approved; any other
		// value, "2" included, shows the changed-data-pending text. The stored value must be
		// non-null or equals throws.
		String doctorState=UserPreference.getUserInfo(44,context);
		if (doctorState.equals("0"))
			person_info_state_describle.setText("你的认证资料待审核...");
		else if (doctorState.equals("1"))
			person_info_state_describle.setText("你的认证资料还没通过审核");
		else if (doctorState.equals("3")) 
			person_info_state_describle.setText("你的认证资料已通过审核");
		else{
			person_info_state_describle.setText("你变更的认证资料待审核...");
		}
		// Selecting the TextView is what lets marquee ellipsizing scroll a long status line.
		person_info_state_describle.setSelected(true);
		
		try {
			
			person_info_username.setText(UserPreference.getUserInfo(1,context));
			String portrait=UserPreference.getUserInfo(2,context);
			// An empty value or one ending in portrait.gif shows doc_default; a null value throws
			// in endsWith first and is caught below, leaving the image as it was.
			if (portrait.endsWith("portrait.gif")||StringUtils.isEmpty(portrait)) {
				user_portrait_img.setImageResource(R.drawable.doc_default);
			}else {
				ImageUtils.setImageFast(portrait, user_portrait_img,R.drawable.doc_default);
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		
	}
	
	
	private class ObtainDoctorInfoTask extends AsyncTask<Void, Void,Boolean> {
		@Override
		protected Boolean doInBackground(Void... p) {
			String strResult;
			try {
				JSONObject json=new JSONObject();
				// The request body holds only DoctorId taken from stored user info; DataForApi
				// wraps it with the method name, and no signature is added.
				json.put("DoctorId", UserPreference.getUserInfo(0,PersonCenterActivity.this));
				strResult=HttpUtils.doPost("https://api.clinic.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context, "QueryDoctorInfo", json).getNameValuePairWithoutSign());
				JSONObject	jsonResult=new JSONObject(strResult);
					// Only a Msg of exactly "Success" counts. The Data object is then mapped to
					// DoctorBean and saved over the stored login info that bindDataToView reads.
					// Any other Msg, a missing key or a network error falls through to false.
					if(jsonResult.getString("Msg").equals("Success")){
						JSONObject dataJson=jsonResult.getJSONObject("Data");
						UserPreference.saveLogin(context, JsonUtil.Json2T(dataJson.toString(), DoctorBean.class));
						return true;
					}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On false nothing is redrawn and the view keeps its earlier stored values.
			if (result) {
				bindDataToView();
				// Tells registered receivers that the doctor data, including the portrait, may
				// have changed.
				sendBroadcast(new Intent("com.raltatra.doctor.UPDATEPORTRAITRECEIVER"));
			}
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret=false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {   
			 long secClickTime=System.currentTimeMillis();
			 // For example, a press at t=10000 shows the hint and records the time; a press at
			 // 11500 (1500 ≤ 2000) finishes, while one at 12500 would reset the time and show the
			 // hint again.
			 if ((secClickTime-firstClickTime)<=2000) {//少于2秒才算
				finish();
			}
			 else {
				 firstClickTime=System.currentTimeMillis();
				 ToastDialog.showToast(getApplicationContext(), "再按一次，退出程序");
			}
			// The back key is always consumed here, so the default back handling never runs.
			ret=true;
	    }else{
	    	ret=super.onKeyDown(keyCode, event);
	    }
		
		return ret; 
	 }
	  
}
