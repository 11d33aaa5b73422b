/*
 * Lets the doctor edit four profile texts (title, expertise, welcome message and introduction),
 * prefilled from locally stored user info. onCreate wires the top bar and edit fields, then
 * bindDataToViews copies the stored values in. The save button checks connectivity and calls
 * updateAcademicTitleInfo, which starts UpdateAcademicTitleTask only when a doctor ID is stored.
 * The task posts the URL-encoded texts to the remote API in the background. On success it writes
 * the same trimmed texts back to local storage and closes the screen, so the stored values change
 * only after the server accepts them.
 */
package com.raltatra.doctor.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;

import org.json.JSONObject;

/**
 * 我的--职称信息
 */
public class AcademicTitleActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Top bar controls; setupView relabels the right-hand one as the save action.
	 */
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private TextView comm_top_bar_right_btn;

	private EditText academic_title_edit;//职称或学术头衔
	private EditText be_good_at_edit;//擅长
	private EditText welcome_words_edit;//欢迎语
	private EditText person_introduce_edit;//个人介绍

	private MyApplication appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (MyApplication) getApplication();
		
		setContentView(R.layout.activity_academictitle);
		setupView();
		// bindDataToViews must run after setupView, because it writes into the edit fields that
		// setupView looks up.
		bindDataToViews();
	}
	
	private void setupView(){
		comm_top_bar_left_btn = (Button) this.findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		
		comm_top_bar_right_btn = (TextView) this.findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setText("保存");
		comm_top_bar_right_btn.setOnClickListener(this);
		
		comm_top_bar_mid_text = (TextView) this.findViewById(R.id.comm_top_bar_mid_text);	
		comm_top_bar_mid_text.setText("职称信息");

		academic_title_edit = (EditText) findViewById(R.id.academic_title_edit);
		be_good_at_edit = (EditText) findViewById(R.id.be_good_at_edit);
		welcome_words_edit = (EditText) findViewById(R.id.welcome_words_edit);
		person_introduce_edit = (EditText) findViewById(R.id.person_introduce_edit);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;			
		case R.id.comm_top_bar_right_btn:
			// Without a network the request is never started; only the error toast is shown.
			if(ConfigUtils.isNetworkConnected(context))
			{
				updateAcademicTitleInfo();
			}
			else
			{
				ToastDialog.showToast(context, getResources().getString(R.string.net_error));
			}			
			break;
		}

	}
	
    protected void onResume() {
    	super.onResume();
    	
    }
    
    // 用户信息键：37 职称，25 擅长，38 欢迎语，28 个人介绍
    private void bindDataToViews()
    {
        academic_title_edit.setText(UserPreference.getUserInfo(37, context));	
        be_good_at_edit.setText(UserPreference.getUserInfo(25, context));
        welcome_words_edit.setText(UserPreference.getUserInfo(38, context));
        person_introduce_edit.setText(UserPreference.getUserInfo(28, context));
    }
         
    public void updateAcademicTitleInfo()
    {
    	// 键 0：医生 ID
    	if(!UserPreference.getUserInfo(0, AcademicTitleActivity.this).equals("")) 
		{
    		new UpdateAcademicTitleTask().execute();		
		}
    }
    
    protected void onDestroy() {
    	super.onDestroy();	
    	// Stores the string "false" under user-info key 67 whenever this screen is destroyed,
    	// whether or not a save happened.
    	UserPreference.saveUserInfo(67, getApplicationContext(), "false");
    }
    
	/**
	 * Submits the edits off the UI thread. The result is true only when the reply parses and its
	 * Code is "0"; any exception, such as a network or JSON failure, is printed and gives false.
	 */
	private class UpdateAcademicTitleTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute() {
			showProgressDialog("提交更新...");
		}

		@Override
		protected Boolean doInBackground(Void... parms) {
			try {  
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId", UserPreference.getUserInfo(0, AcademicTitleActivity.this));
				// Each field is trimmed and then passed through ConfigUtils.getStringURLEncoder
				// before going into the request JSON, while the local copy saved on success keeps
				// the trimmed, unencoded text.
				jsonObject.put("Post", ConfigUtils.getStringURLEncoder(academic_title_edit.getText().toString().trim()));
				jsonObject.put("Expertise", ConfigUtils.getStringURLEncoder(be_good_at_edit.getText().toString().trim()));
				jsonObject.put("Desc", ConfigUtils.getStringURLEncoder(welcome_words_edit.getText().toString().trim()));
				jsonObject.put("Summary", ConfigUtils.getStringURLEncoder(person_introduce_edit.getText().toString().trim()));
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
						new DataForApi(context,"UpdateDoctorDescInfo", jsonObject).getNameValueWithSign());
                JSONObject jsonResult = new JSONObject(strResult);  
                if(jsonResult.getString("Code").equals("0"))
                {
                	return true;  
                }  
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed first, on both outcomes.
			dismissProgressDialog();
			
			if(result)
			{
				ToastDialog.showToast(context, "更新成功");
				// Local values are overwritten only after success, by reading the fields again;
				// the activity then finishes. A failed save leaves the screen open with the edits
				// intact.
				UserPreference.saveUserInfo(37, AcademicTitleActivity.this.context,academic_title_edit.getText().toString().trim());
				UserPreference.saveUserInfo(25,AcademicTitleActivity.this.context,be_good_at_edit.getText().toString().trim());
				UserPreference.saveUserInfo(38,AcademicTitleActivity.this.context,welcome_words_edit.getText().toString().trim());
				UserPreference.saveUserInfo(28,AcademicTitleActivity.this.context,person_introduce_edit.getText().toString().trim());

				finish();
			}
			else
			{
				ToastDialog.showToast(context, "更新失败");
			}
		}
	 }
}
