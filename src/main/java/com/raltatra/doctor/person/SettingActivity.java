/*
 * Shows the settings screen, where each row is handled by the single `clickEvent` listener:
 * checking for updates, clearing the app's file and cache folders, opening the feedback, about and
 * contact screens, logging out, and sharing the app through a dialog. `onCreate` must run first,
 * because it creates the WeChat handle `api` and the QQ objects that the share methods later use.
 * Clearing the cache runs on a worker thread and reports back through a `Handler`. `onResume`
 * recomputes the size label on every return to the screen. Logout posts a request in `LogoutTask`,
 * and only a "0" result code clears the login and returns to `LoginActivity`.
 */
package com.raltatra.doctor.person;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.AppManager;
import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.LoginActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.FileUtils;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.FButton;
import com.raltatra.doctor.widget.ToastDialog;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.api.sns.UMSnsService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	/**
	 * This field is static and is replaced each time `onCreate` runs; `mQQShare` is built from its
	 * token right after.
	 */
	public static QQAuth mQQAuth;
	private QQShare mQQShare = null;
	private MyApplication appContext;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn, comm_top_bar_mid_text;
	private TextView setting_check_update, version_code, setting_feedback,
			setting_about_us, setting_contact_us, setting_cache_size, share_app;
	private FButton logout_btn;
	private View clear_cache_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (MyApplication) getApplication();
		setContentView(R.layout.activity_setting);
		setupView();
		// The WeChat handle is created and registered here, before any click can reach `sendToWX`
		// or `sendToFriendsCircle`, which call it directly.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		mQQShare = new QQShare(this, mQQAuth.getQQToken());
		// The version label is filled here rather than in `setupView`, with the name from
		// `DeviceInfo.getVerName` after a "v" prefix.
		version_code.setText("当前版本v" + DeviceInfo.getVerName(this));
	}

	private void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		// The shared top bar's right button has no use on this screen, so it is hidden.
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("设置");
		setting_check_update = (TextView) findViewById(R.id.setting_check_update);
		setting_feedback = (TextView) findViewById(R.id.setting_feedback);
		setting_about_us = (TextView) findViewById(R.id.setting_about_us);
		setting_contact_us = (TextView) findViewById(R.id.setting_contact_us);
		share_app = (TextView) findViewById(R.id.share_app);
		logout_btn = (FButton) findViewById(R.id.logout_btn);
		clear_cache_layout = findViewById(R.id.clear_cache_layout);
		setting_cache_size = (TextView) findViewById(R.id.setting_cache_size);
		version_code = (TextView) findViewById(R.id.versioncode);

		// Every row uses the same `clickEvent` listener, which dispatches on the view id.
		comm_top_bar_left_btn.setOnClickListener(clickEvent);
		share_app.setOnClickListener(clickEvent);
		setting_check_update.setOnClickListener(clickEvent);
		setting_feedback.setOnClickListener(clickEvent);
		setting_about_us.setOnClickListener(clickEvent);
		setting_contact_us.setOnClickListener(clickEvent);
		logout_btn.setOnClickListener(clickEvent);
		clear_cache_layout.setOnClickListener(clickEvent);

	}

	/**
	 * Besides this screen's rows, this listener also receives clicks from the share dialog's
	 * buttons, because `showShareDialog` is given it. That is why `wechat_share`, `sina_share` and
	 * the other dialog ids appear in the same switch.
	 */
	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:
				finish();
				break;
			case R.id.setting_check_update:

				// The progress dialog opens before the check, and the listener below closes it
				// first for every status, so no result leaves it showing.
				showProgressDialog("正在检查版本...");
				// The check is allowed on any network, and the automatic popup is turned off so
				// the listener alone decides what to show.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								dismissProgressDialog();
								// Status 0 opens the update dialog, 1 shows a toast, and 2 and 3
								// show network messages; any other status only closes the progress
								// dialog.
								switch (updateStatus) {
								case 0: // has update
									UmengUpdateAgent
											.showUpdateDialog(
													getApplicationContext(),
													updateInfo);
									break;
								case 1: // has no update
									Toast.makeText(context, "已经是最新版本",
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									showToastMsg("没有网络");
									break;
								case 3: // time out
									showToastMsg("链接超时");
									break;
								}
							}
						});
				// The listener must be set before this call, since the check's result is delivered
				// only through it.
				UmengUpdateAgent.update(SettingActivity.this);
				break;
			case R.id.clear_cache_layout:
				clearAppCache();
				break;
			case R.id.share_app:
				// The dialog is kept in `mDialog` so the dialog-button cases below can dismiss it;
				// those cases rely on this branch having run first.
				mDialog = ConfigUtils.showShareDialog(SettingActivity.this,
						clickEvent);
				mDialog.show();
				break;
			case R.id.setting_feedback:
				startActivity(new Intent(SettingActivity.this,
						FeedBackActivity.class));
				break;
			case R.id.setting_about_us:
				startActivity(new Intent(SettingActivity.this,
						AboutUsActivity.class));
				break;
			case R.id.setting_contact_us:
				startActivity(new Intent(SettingActivity.this,
						ContactUsActivity.class));
				break;
			case R.id.logout_btn:
				// A network state of 0 is treated as no connection, and no request is sent.
				if (ConfigUtils.getNetworkState(SettingActivity.this) == 0) {
					ToastDialog.showToast(SettingActivity.this,
							getString(R.string.network_error));
				} else {
					new LogoutTask().execute();
				}

				break;
			// 分享到微信
			case R.id.wechat_share:
				// 微信
				if (ConfigUtils.hasInstallWechat(SettingActivity.this)) {
					sendToWX();
				} else {
					Toast.makeText(SettingActivity.this, "请安装微信",
							Toast.LENGTH_LONG).show();
				}
				// The dialog is closed whether or not WeChat is installed.
				mDialog.dismiss();
				break;
			case R.id.wxcircle_share:
				if (ConfigUtils.hasInstallWechat(SettingActivity.this)) {
					sendToFriendsCircle();
				} else {
					Toast.makeText(SettingActivity.this, "请安装微信",
							Toast.LENGTH_LONG).show();
				}
				mDialog.dismiss();
				break;
			// 分享到新浪
			case R.id.sina_share:
				shareToSinaWeibo();
				mDialog.dismiss();
				break;
			// 分享到qq
			case R.id.qq_share:
				shareToQQ();
				mDialog.dismiss();
				break;
			case R.id.dialog_cancel:
				mDialog.dismiss();
				break;
			}
		}
	};

	public void clearAppCache() {
		// The `Handler` is built on the thread that calls `clearAppCache`, which is the UI thread
		// when a click calls it. `handleMessage` therefore can update `setting_cache_size`: `what`
		// 1 sets it to "0KB", and any other value shows a failure toast.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showToastMsg("缓存清除成功");
					setting_cache_size.setText("0KB");
				} else {
					showToastMsg("缓存清除失败");
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Passing the current time as the cutoff means only entries last modified
					// before this moment are deleted.
					clearCacheFolder(getFilesDir(), System.currentTimeMillis());
					clearCacheFolder(getCacheDir(), System.currentTimeMillis());
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				// The message is sent on both paths, so the user always gets a toast.
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 清除数据缓存
	 */
	private int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		// A null or non-directory argument returns 0 without touching anything.
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// Subfolders are cleared first, so the `delete` call below can then remove the
					// now-empty folder. A folder that still has newer files fails to delete and is
					// not counted.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	private void logout() {
		// The stored login is cleared before every activity is finished and `LoginActivity` is
		// opened, so the login screen starts with no saved user.
		UserPreference.clearLogin(context);
		AppManager.getAppManager().finishAllActivity();
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label is recomputed on every resume, so it reflects changes made elsewhere. A total
		// of 0 keeps the literal "0KB" instead of formatting it.
		long fileSize = 0;
		String cacheSize = "0KB";
		File filesDir = getFilesDir();
		File cacheDir = getCacheDir();

		fileSize += FileUtils.getDirSize(filesDir);
		fileSize += FileUtils.getDirSize(cacheDir);
		if (fileSize > 0)
			cacheSize = FileUtils.formatFileSize(fileSize);
		setting_cache_size.setText(cacheSize);
	}

	/** 分享到新浪微博 */
	private void shareToSinaWeibo() {
		UMSnsService.shareToSina(this, getShareContent(), null);
	}

	/** 分享到腾讯微博 */
	private void shareToTxWeibo() {
		UMSnsService.shareToTenc(this, getShareContent(), null);
	}

	/** 分享到短信 */
	private void shareToSms() {
		try {
			// An empty "smsto:" URI opens the messaging app with no recipient; a device with no
			// such app shows a toast instead of crashing.
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", getShareContent());
			startActivity(it);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(SettingActivity.this, "没有短信功能", Toast.LENGTH_LONG)
					.show();
		}
	}

	/** 分享到QQ */
	private void shareToQQ() {

		Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// The title, image, link and summary go to `QQShare` as string keys, and the summary is
		// the same text used by every other share method.
		final Bundle params = new Bundle();
		params.putString("title", "分享应用【就医120医生版】：");
		params.putString(
				"imageUrl",
				"http://img1.ph.126.net/yRn3U5jHy0qIk0-spR-YmQ==/2846837914469309899.png");
		params.putString(
				"targetUrl",
				"http://a.app.qq.com/o/simple.jsp?pkgname=com.raltatra.doctor");
		params.putString("summary", getShareContent());
		mQQShare.shareToQQ(this, params, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				Toast.makeText(SettingActivity.this, "分享完成", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(SettingActivity.this, "发生错误，请稍候重试",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/** 微信相关 */
	private IWXAPI api;

	private void sendToWX() {

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		// The same text fills both the text object and the description, and `msg.description` is
		// set again with a second call.
		textObj.text = getShareContent();

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = getShareContent();

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = StringUtil.buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// The session scene sends to a single chat, and this is the only difference from
		// `sendToFriendsCircle`.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	private void sendToFriendsCircle() {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = getShareContent();
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = getShareContent();
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = StringUtil.buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// The timeline scene posts to Moments instead of a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * The share text joins two string resources with no separator.
	 */
	private String getShareContent() {
		return getResources().getString(
				R.string.app_share_content)
				+ getResources().getString(R.string.app_share_content2);
	}

	private Dialog mDialog;

	/**
	 * Posts a `DoctorLogout` request with the doctor id and the device token. The local logout
	 * runs only after the server answers with code "0".
	 */
	private class LogoutTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId",
						UserPreference.getUserInfo(0, context));
				jsonObject.put("DeviceToken", UserPreference.getDevice_tokens(SettingActivity.this));
				return HttpUtils
						.doPost(
								"https://api.service.example/WebServiceMobileClientApi.asmx/Excute",
								new DataForApi(context,
										"DoctorLogout",
										jsonObject).getNameValueWithSign());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Any JSON or parse failure ends up returning null here.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String resultCode = json.getString("Code");
				// Code "0" logs out locally. Codes "-2" and "300" do nothing, and any other code
				// shows the server's `Msg` as a toast.
				if (resultCode.equals("0")) {
					logout();
				} else if (resultCode.equals("-2") || resultCode.equals("300")) {

				} else {
					Toast.makeText(SettingActivity.this,
							json.getString("Msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
