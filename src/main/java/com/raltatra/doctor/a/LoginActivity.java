/*
 * Signs a doctor in with a username and password, or through Sina Weibo or QQ authorization, and
 * routes to the next screen by the returned state. Password login runs LoginTask, which posts the
 * credentials and stores the remembered credentials and doctor data in UserPreference. It then
 * opens MainTabActivity for states "2" and "3", or BasicInfoEditActivity otherwise. The
 * third-party listeners wrap the uid and token in a Holder and post it through mHandler, which
 * starts WeiboLoginTask to exchange them with the server. onCreate also starts the push agent and
 * stores its registration id when it differs from the saved one.
 */
package com.raltatra.doctor.a;

import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DoctorBean;
import com.raltatra.doctor.person.BasicInfoEditActivity;
import com.raltatra.doctor.util.FileUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.AutoClearEditText;
import com.raltatra.doctor.widget.FButton;
import com.raltatra.doctor.widget.sina.AccessTokenKeeper;
import com.raltatra.doctor.widget.tencent.QQUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private AutoClearEditText user_editext;
	private AutoClearEditText password_editext;
	private CheckBox login_record_password_checkbox;
	private TextView login_forget_password_text;
	private TextView login_registe_text;
	private boolean isper;
	/**
	 * Loaded in onCreate and played on whichever field checkInput finds empty.
	 */
	private Animation shake;
	private FButton login_fbtn;
	////////////////////////////微博登录////////////
	private FButton login_by_doctorjob_fbtn;//登录丁香园
	private FButton login_by_sina_fbtn;//登录新浪微博
	private FButton login_by_qq_fbtn;//登录QQ
	
	
	/** 新浪微博 **/
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	/** 腾讯QQ **/
	public static QQAuth mQQAuth;
	public static String mAppid;
	private Tencent mTencent;
	/**
	 * Both codes reach the same handler branch; the platform travels in Holder.type, which is "0"
	 * for Sina and "1" for QQ.
	 */
	private static final int LOGIN_BY_QQ = 80;
	private static final int LOGIN_BY_SINA = 81;
	
	private PushAgent mPushAgent;

	/**
	 * A non-null obj is cast to Holder and passed to a new WeiboLoginTask. A null obj, as left by
	 * a failed QQ parse, is ignored, and any exception from the cast or start is swallowed.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case LOGIN_BY_QQ:
			case LOGIN_BY_SINA:
				if(msg.obj != null){
					try{
						Holder holder = (Holder)msg.obj;
						new WeiboLoginTask().execute(holder);
					}catch(Exception e){}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Sina and Tencent clients are created before setupView, so mSsoHandler, mQQAuth and
		// mTencent exist before any button can be clicked.
		initSinaWeibo();
		initTencentInfo();
		shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		setContentView(R.layout.activity_login); 
		setupView();
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		
		mPushAgent.getRegistrationId();
		// The registration id is stored only when it is non-empty and differs from the saved
		// device token, so repeated launches with the same id write nothing.
		if(!ConfigUtils.isEmpty(mPushAgent.getRegistrationId()) && !(UserPreference.getDevice_tokens(this)).equals(mPushAgent.getRegistrationId())){ 
			UserPreference.saveDevice_tokens(this, mPushAgent.getRegistrationId());
		}
	}

	public void setupView(){
		user_editext=(AutoClearEditText)findViewById(R.id.username_edit);
		password_editext=(AutoClearEditText)findViewById(R.id.password_editext);
		login_record_password_checkbox=(CheckBox)findViewById(R.id.login_record_password_checkbox);
		login_forget_password_text=(TextView)findViewById(R.id.login_forget_password_text);
		login_forget_password_text.setOnClickListener(this);
		login_registe_text=(TextView)findViewById(R.id.login_registe_text);
		login_registe_text.setOnClickListener(this);
		login_fbtn=(FButton)findViewById(R.id.login_fbtn);
		login_by_doctorjob_fbtn=(FButton)findViewById(R.id.login_by_doctorjob_fbtn);
		login_by_sina_fbtn=(FButton)findViewById(R.id.login_by_sina_fbtn);
		login_by_qq_fbtn=(FButton)findViewById(R.id.login_by_qq_fbtn);
		
		
		login_fbtn.setOnClickListener(this);
		login_by_doctorjob_fbtn.setOnClickListener(this);
		login_by_sina_fbtn.setOnClickListener(this);
		login_by_qq_fbtn.setOnClickListener(this);
		
		// The remember box starts checked on every launch. Saved credentials fill both fields only
		// when a username is stored; otherwise both fields are cleared.
		login_record_password_checkbox.setChecked(true);
		if (!UserPreference.getUsername(context).equals("")) {
			user_editext.setText(UserPreference.getUsername(context));
			password_editext.setText(UserPreference.getPassword(context));
		}else {
			user_editext.setText("");
			password_editext.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_password_text:
			startActivity(new Intent(this,FindPassWordActivity.class));
			break;
		case R.id.login_fbtn:
			if (checkInput()) {
				// The network check runs only after input passes, so empty fields are always
				// reported first.
				if (ConfigUtils.isNetworkConnected(context)) {
					new LoginTask().execute();
				}else {
					showToastMsg("网络不给力，请重试");
				}
			}
			break;
		case R.id.login_registe_text:
			startActivity(new Intent(this,RegisteActivity.class));
			break;
		case R.id.login_by_doctorjob_fbtn://丁香园登录
			startActivity(new Intent(this,DoctorJobLoginActivity.class));
			break;
		////////////////////////////////////////////微博登录////////////////////////
		case R.id.login_by_sina_fbtn://新浪登录
			// The SSO result comes back through onActivityResult, which must forward it to
			// authorizeCallBack for AuthListener to be called.
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.login_by_qq_fbtn://腾讯登录
			onLoginQQ();
			break;
		}
	}
	
	/**
	 * Returns true only when both trimmed fields are non-empty. The first empty field gets a toast
	 * and the shake; the password is not checked while the username is empty.
	 */
	public boolean checkInput(){
		boolean valid=false;
		if(user_editext.getText().toString().trim().equals("")){
			showToastMsg("用户名不能为空");
			user_editext.startAnimation(shake);
		}else if(password_editext.getText().toString().trim().equals("")){
			showToastMsg("密码不能为空");
			password_editext.startAnimation(shake);
		}else{
			valid=true;
		}
		return valid;
	}
	
	/**
	 * Carries one third-party login from its listener to WeiboLoginTask: type "0" is Sina, "1" is
	 * QQ, and uid and token are the platform's values.
	 */
	private class Holder{
		public String type,uid,token;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			// The Sina authorization reaches AuthListener through this forwarding; the null check
			// skips it before initSinaWeibo has run.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 初始化 sina 微博 信息
	 */
	public void initSinaWeibo() {

		// 创建微博实例
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
	}
	
	/**
	 * 初始化 QQ 信息
	 */
	public void initTencentInfo(){
		mAppid = "YOUR_QQ_APP_ID";
		mQQAuth = QQAuth.createInstance(mAppid, this);
		mTencent = Tencent.createInstance(mAppid, this);
	}
	
	class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,mAccessToken);
				// The uid and token are also written to two files in the app's files directory; a
				// failure there is only logged and the login continues.
				try {
					FileUtils.saveToFilesDir(LoginActivity.this, "raltatra_sina_uid.txt", mAccessToken.getUid());
					FileUtils.saveToFilesDir(LoginActivity.this, "raltatra_sina_access_token.txt", mAccessToken.getToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The Holder goes through mHandler, so WeiboLoginTask is created and started in
				// handleMessage rather than here.
				Message message = mHandler.obtainMessage(LOGIN_BY_SINA);
				Holder holder = new Holder();
				holder.uid = mAccessToken.getUid();
				holder.type = "0";
				holder.token = mAccessToken.getToken();
				message.obj=holder;
				mHandler.sendMessage(message);
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				showToastMsg(message);
			}
		}

		@Override
		public void onCancel() {
			showToastMsg("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToastMsg( e.getMessage());
		}
	}
	
	/**
	 * Treats expires_in as an absolute time in milliseconds and compares it with now. An expiry
	 * 2000 ms after now gives 2000/1000 = 2 > 0, so false; an equal or earlier time gives true. A
	 * non-numeric string throws NumberFormatException.
	 */
	public boolean isExpiresed(String expires_in){
		float expires = Float.parseFloat(expires_in);
		float now_time = System.currentTimeMillis();
		
		if((expires - now_time)/1000 > 0){
			return false;
		}else{
			return true;
		}
	}
	
	public void saveInfo( JSONObject values){
		
	}
	
	/* --------------- Tencent Login ----------------------- */
	
	private void onLoginQQ() {
		// QQ login starts only when no QQ session is valid; otherwise the click does nothing.
		if (!mQQAuth.isSessionValid()) {
			mTencent.loginWithOEM(LoginActivity.this, "all",
					new BaseUiListener(), "10000144", "10000144", "xxxx");
		}
	}
	
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// The message is obtained before parsing and sent in finally, so it always goes out.
			// If openid or access_token is missing, obj stays null and handleMessage ignores it.
			// The QQ session is logged out after every completion.
			Message message = mHandler.obtainMessage(LOGIN_BY_QQ);

			JSONObject jo;
			try {
				jo = (JSONObject) response;
				Holder holder = new Holder();
				holder.uid = jo.getString("openid");
				holder.type = "1";
				holder.token = jo.getString("access_token");
				message.obj = holder;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				mHandler.sendMessage(message);
				mQQAuth.logout(LoginActivity.this);
			}
		} 

		@Override
		public void onError(UiError e) {
			QQUtil.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
			QQUtil.dismissDialog();
		}

		@Override
		public void onCancel() {
			QQUtil.dismissDialog();
		}
	}
	private class WeiboLoginTask extends AsyncTask<Holder, Void, String> {

		@Override
		protected String doInBackground(Holder... params) {
			String resultText = null;
			try {
				// Only the first Holder is used.
				Holder holder = params[0];
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Uid", holder.uid);
				jsonObject.put("Type", holder.type);
				jsonObject.put("Token", holder.token);

				// Any failure, including a null response, is caught and leaves resultText null,
				// which onPostExecute skips.
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(LoginActivity.this.context,"DoctorWeiBoLogin",jsonObject).getNameValuePairWithoutSign());
				resultText = strResult.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultText;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Success here means Code "0", whereas LoginTask tests Msg. Slot 67 gets
					// "true", slot 0 the DoctorId and slot 44 the State, then
					// BasicInfoEditActivity opens without finishing this screen.
					if(jsonObject.getString("Code").equals("0")){
						
						UserPreference.saveUserInfo(67,getApplicationContext(), "true");//登陆成功
						UserPreference.saveUserInfo(0, getApplicationContext(), jsonObject.getJSONObject("Data").getString("DoctorId"));	//用户id
						UserPreference.saveUserInfo(44,LoginActivity.this.context, jsonObject.getJSONObject("Data").getString("State"));
						
						Intent intent = new Intent(LoginActivity.this,BasicInfoEditActivity.class);
						LoginActivity.this.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private class LoginTask extends AsyncTask<String, Integer, String> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在登录...");
		}
	
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// The untrimmed text is sent, although checkInput trims before testing.
				jsonObject.put("UserName", user_editext.getText().toString()+"");
				jsonObject.put("Password", password_editext.getText().toString()+"");
				String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context, "DoctorLogin",jsonObject).getNameValuePairWithoutSign());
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
				JSONObject jsonObject = new JSONObject(result);
				String resultMsg = jsonObject.getString("Msg");
				if (resultMsg.equals("success")){      //登陆成功
					// With the box checked, the typed username and password are saved for
					// prefilling. Unchecked, both are overwritten with empty strings, so setupView
					// clears the fields next time.
					if (login_record_password_checkbox.isChecked()) {
						UserPreference.saveusename(context, user_editext.getText().toString());
						UserPreference.savepassword(context, password_editext.getText().toString());
					}else {
						UserPreference.saveusename(context, "");
						UserPreference.savepassword(context, "");
					}
					UserPreference.saveAddTokenId(LoginActivity.this, 2);
					UserPreference.isNeedAddToken(LoginActivity.this);
					// Slot 67 is set to "false" here, the opposite of the "true" that
					// WeiboLoginTask stores.
					UserPreference.saveUserInfo(67, getApplicationContext(), "false");
					UserPreference.saveLogin(LoginActivity.this,JsonUtil.Json2T(jsonObject.getJSONObject("Data").toString(), DoctorBean.class));
					String state = jsonObject.getJSONObject("Data").getString("State");
					UserPreference.saveUserInfo(44, LoginActivity.this, state);
					// State "2" or "3" opens MainTabActivity with the parsed DoctorBean in the
					// extras under "doctorbean"; any other state opens BasicInfoEditActivity. Both
					// paths finish this activity.
					if(state.equals("3") || state.equals("2")){
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						Bundle budle = new Bundle();
						budle.putSerializable("doctorbean",JsonUtil.Json2T(jsonObject.getJSONObject("Data").toString(), DoctorBean.class));
						intent.putExtras(budle); 
						
						startActivity(intent);
						finish();
					}else{
						startActivity(new Intent(LoginActivity.this,BasicInfoEditActivity.class));
						finish();
					}
				}else {
					showToastMsg(resultMsg.toString());
				}
			} catch (JSONException e) {
				showToastMsg("登录失败");
				e.printStackTrace();
			}	
		}
	}
}
