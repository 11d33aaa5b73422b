/*
 * Lets a doctor view and edit a profile together with certificate photos. onCreate fills the form
 * from values cached in UserPreference. It then starts two background tasks: one fetches the
 * latest profile, re-caches it and rebinds the views, and the other fetches the certificate photo
 * list. Department, city, portrait and work-certificate choices go out through
 * startActivityForResult, and onActivityResult writes them into fields such as mDeptId, mCityId or
 * protraitPath, which later tasks read. The top-right button either switches view mode to edit
 * mode or validates and submits the text fields through UpdateBasicInfoTask. Image uploads and
 * certificate deletion run in their own tasks, which share one progress dialog that the final task
 * in each chain dismisses.
 */
package com.raltatra.doctor.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.DoctorBean;
import com.raltatra.doctor.onlinechat.ImageZoomActivity;
import com.raltatra.doctor.util.BottomView;
import com.raltatra.doctor.util.FileUtil;
import com.raltatra.doctor.util.FileUtils;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.StringUtils;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.AutoClearEditText;
import com.raltatra.doctor.widget.CircleImageView;
import com.raltatra.doctor.widget.FButton;
import com.raltatra.doctor.widget.ToastDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: BasicInfoEditActivity
 * @Description: 编辑基本资料
 * 
 */
public class BasicInfoEditActivity extends BaseActivity implements OnClickListener {

	/**
	 * Same object as this, kept so anonymous listeners and inner tasks can pass the activity as a
	 * Context or dialog owner.
	 */
	private Activity activity;

	/**
	 * File URI of the newest target built by getCameraTempFile or getUploadTempFile; each call
	 * overwrites it.
	 */
	private Uri cropUri;
	/**
	 * External-storage folder for camera shots and cropped portraits; evaluated once when the
	 * class loads and created on demand by the two temp-file methods.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Raltatra/Portrait/";

	/**
	 * One slot shared by the sex, portrait and work-certificate dialogs; every button handler
	 * dismisses it and sets it to null, so only the most recently opened of these dialogs is
	 * tracked.
	 */
	private Dialog dialog;

	/* 顶部按钮 */
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	/**
	 * Used only to hide the soft keyboard when the fixed-telephone sheet is confirmed.
	 */
	private InputMethodManager imm;

	private AutoClearEditText basic_info_name_edit, basic_info_email_edit, basic_info_mobile_edit;
	private AutoClearEditText basic_info_hospital_edit, basic_info_hospital_addr_edit;

	private View basic_info_portrait_rel, basic_info_qualification_rel, basic_info_job_rel;
	private CircleImageView basic_info_portrait_img;
	private ImageView basic_info_qualification_img, basic_info_job_img;

	private View basic_info_choose_sex_rel, basic_info_fixed_tel_rel, basic_info_keshi_rel, basic_info_province_city_rel;
	private TextView basic_info_sex_text, basic_info_fixed_tel_text, basic_info_keshi_text, basic_info_province_city_text;

	private TextView basic_info_check_state_des;

	/**
	 * 科室选择Intent
	 */
	private static final int REQUEST_CODE_DEP = 100;

	/**
	 * 城市选择Intent
	 */
	private static final int REQUEST_CODE_CITY = 102;
	/**
	 * Names returned by ChooseCityActivity; they serve only to build the province/city label,
	 * while the ids are what gets submitted.
	 */
	private String mCityName, mDeptName, mProvinceName;
	/**
	 * An empty string means no department is chosen, and checkInputLegal blocks saving until
	 * bindDataToViews or a department result fills it.
	 */
	private String mDeptId = "";
	/**
	 * Filled from the cache or the city result; must be non-empty, together with mCityId, for
	 * checkInputLegal to pass.
	 */
	private String mProvinceId = "";
	private String mCityId = "";

	/**
	 * 上传头像相关
	 */
	private static final int CROP = 200;
	/**
	 * Absolute path of the last camera or crop target. Both the crop result (1115) and the
	 * work-certificate camera result read it, so whichever temp-file method ran last decides which
	 * file is loaded.
	 */
	private String protraitPath;
	/**
	 * String produced by ConfigUtils.BitmapToBytes from the cropped portrait; UploadMyImageTask
	 * sends it as the FileBytes field.
	 */
	private String fileBytes;
	private Bitmap protraitBitmap;
	/**
	 * File for protraitPath; the crop result checks exists() on it before loading, so a cancelled
	 * or failed crop uploads nothing.
	 */
	private File protraitFile;
	/**
	 * Camera output URI kept apart from cropUri, because startActionCrop calls getUploadTempFile,
	 * which replaces cropUri; the 1116 result crops from this copy.
	 */
	private Uri origUri;

	/**
	 * 上传工作认证相关
	 */
	private static final int RESULT_LOAD_WORKIMAGE = 4098;
	/**
	 * Request code for a work certificate taken with the camera; the photo is read back from
	 * protraitPath.
	 */
	private static final int RESULT_WORKIMAGE_BYCAMERA = 4099;

	private MyApplication appContext;
	/**
	 * Held in a field so the submit listener inside showFixedTelDialog can dismiss its own sheet;
	 * each call replaces it.
	 */
	private BottomView bottomView;


	/**
	 * The two modes are only compared for equality; setCurrentState applies the matching button
	 * text, colours and enabled flags.
	 */
	private static final int EDIT_STATE = 0x0000010;
	private static final int SCAN_STATE = 0x0000011;

	/**
	 * Starts in edit mode, then bindDataToViews sets it from the cached value; onClick reads it to
	 * decide what the right button does.
	 */
	private int currentState = EDIT_STATE;

	/**
	 * One certificate row from the QueryDoctorCerPhoto response. It is stored as the tag of
	 * basic_info_job_img, so the job-row click and DeleteQualificationTask can reach the
	 * certificate id and the full-size path. Fields start as "" rather than null, so string checks
	 * on them do not throw.
	 */
	private class CerEntity {
		public String cerId = "";
		public String cerType = "";
		public String cerPath = "";
		public String cerPathMin = "";

		public CerEntity() {
		}
	}

	/** 是否需要重新获取分行业 **/
	public static boolean needObtainQualificationAgain = false;

	/**
	 * True only while the last fetched list had a CerType "2" entry that has not been deleted
	 * since; it decides whether tapping the job row offers an upload or a view/delete choice.
	 */
	private boolean hadUploadWorkCer;

	/**
	 * The three parts of the fixed-line number. They are bound from the cache, replaced only by a
	 * valid submit in showFixedTelDialog, and sent by UpdateBasicInfoTask only when TelFix is
	 * non-empty.
	 */
	private String TelFix = "", Tel = "", TelExt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (MyApplication) getApplication();
		activity = this;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 初始化软键盘
		setContentView(R.layout.activity_basicinfo_edit);
		// setupView must run before bindDataToViews, because binding writes into the views and
		// setCurrentState enables or disables them.
		setupView();
		bindDataToViews();
		// The flag is cleared because the certificate fetch starts right below; a leftover true
		// would make the following onResume start a second fetch.
		needObtainQualificationAgain = false;
		/* 获取其他资料 */
		new ObtainDoctorInfoTask().execute();
		/* 获取认证资料 */
		new ObtainQualificationTask().execute();
	}



	/**
	 * 
	 * @Title: setupView
	 * @Description: 初始化界面控件
	 * @return void
	 */
	private void setupView() {
		/* 顶部按钮 */
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		// Every clickable row and both top-bar buttons route to this activity's onClick, which
		// dispatches on the view id.
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("认证资料");

		basic_info_check_state_des = (TextView) findViewById(R.id.basic_info_check_state_des);

		basic_info_portrait_rel = findViewById(R.id.basic_info_portrait_rel);
		basic_info_qualification_rel = findViewById(R.id.basic_info_qualification_rel);
		basic_info_job_rel = findViewById(R.id.basic_info_job_rel);
		basic_info_portrait_rel.setOnClickListener(this);
		basic_info_qualification_rel.setOnClickListener(this);
		basic_info_job_rel.setOnClickListener(this);

		basic_info_portrait_img = (CircleImageView) findViewById(R.id.basic_info_portrait_img);
		basic_info_qualification_img = (ImageView) findViewById(R.id.basic_info_qualification_img);
		basic_info_job_img = (ImageView) findViewById(R.id.basic_info_job_img);

		basic_info_choose_sex_rel = findViewById(R.id.basic_info_choose_sex_rel);
		basic_info_fixed_tel_rel = findViewById(R.id.basic_info_fixed_tel_rel);
		basic_info_keshi_rel = findViewById(R.id.basic_info_keshi_rel);
		basic_info_province_city_rel = findViewById(R.id.basic_info_province_city_rel);
		basic_info_choose_sex_rel.setOnClickListener(this);
		basic_info_fixed_tel_rel.setOnClickListener(this);
		basic_info_keshi_rel.setOnClickListener(this);
		basic_info_province_city_rel.setOnClickListener(this);

		basic_info_sex_text = (TextView) findViewById(R.id.basic_info_sex_text);
		basic_info_fixed_tel_text = (TextView) findViewById(R.id.basic_info_fixed_tel_text);
		basic_info_keshi_text = (TextView) findViewById(R.id.basic_info_keshi_text);
		basic_info_province_city_text = (TextView) findViewById(R.id.basic_info_province_city_text);

		basic_info_name_edit = (AutoClearEditText) findViewById(R.id.basic_info_name_edit);
		basic_info_email_edit = (AutoClearEditText) findViewById(R.id.basic_info_email_edit);
		basic_info_mobile_edit = (AutoClearEditText) findViewById(R.id.basic_info_mobile_edit);

		basic_info_hospital_edit = (AutoClearEditText) findViewById(R.id.basic_info_hospital_edit);
		basic_info_hospital_addr_edit = (AutoClearEditText) findViewById(R.id.basic_info_hospital_addr_edit);
	}

	/**
	 * Checks only email, department and province/city, in that order; it toasts the first failure
	 * and returns true only when all pass. Example: an email that passes ConfigUtils.isEmail while
	 * mDeptId is "" gives the department toast and false. Name, mobile and hospital fields are not
	 * checked here.
	 */
	public boolean checkInputLegal() {
		boolean checkLegal = false;

		if (basic_info_email_edit.getText().toString().trim().equals("")) {
			showToastMsg("邮箱不能为空");
		} else if (ConfigUtils.isEmail(basic_info_email_edit.getText().toString().trim()) == false) {
			showToastMsg("邮箱格式不正确");
		} else if (mDeptId.equals("")) {
			showToastMsg("请选择科室");
		} else if (mProvinceId.equals("") || mCityId.equals("")) {
			showToastMsg("请选择省市");
		} else {
			checkLegal = true;
		}

		return checkLegal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basic_info_portrait_rel:
			showChooseDialog();
			break;
		case R.id.basic_info_qualification_rel: {
			Intent intent = new Intent(context, QualificationActivity.class);
			startActivity(intent);
		}
			break;
		// Without an uploaded certificate this offers camera or gallery. Otherwise the CerEntity
		// comes from the image tag, and a null tag makes the tap do nothing.
		case R.id.basic_info_job_rel:
			if (!hadUploadWorkCer) {
				showWorkCerDialog();
			} else {
				CerEntity cerEntity = (CerEntity) basic_info_job_img.getTag();
				if (cerEntity != null) {
					showChooseEditDialog(cerEntity);
				}
			}
			break;
		case R.id.basic_info_choose_sex_rel:
			showChooseSexDialog();
			break;
		case R.id.basic_info_fixed_tel_rel: {
			showFixedTelDialog();
		}
			break;
		case R.id.basic_info_keshi_rel:
			gotoDept();
			break;
		case R.id.basic_info_province_city_rel:
			gotoArea();
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;

		// In view mode the tap only switches to edit mode, with no network needed. In edit mode it
		// needs a connection, then a passing checkInputLegal, before submitting.
		case R.id.comm_top_bar_right_btn:
			if (currentState == SCAN_STATE) {
				setCurrentState(EDIT_STATE);
			} else {
				if (ConfigUtils.isNetworkConnected(context)) {
					if (currentState == EDIT_STATE) {
						if (checkInputLegal()) {
							/* 更新基本资料 */
							new UpdateBasicInfoTask().execute();
						}
					}
				} else {
					ToastDialog.showToast(context, getResources().getString(R.string.net_error));
				}
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Opens a bottom sheet filled with the current three parts. Closing it by touching outside
	 * keeps the old values, because the fields change only on a valid submit.
	 */
	public void showFixedTelDialog() {
		bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut, R.layout.dialog_fixed_tel_edit);
		bottomView.setAnimation(R.style.BottomToTopAnim);
		bottomView.setCanceledOnTouchOutside(true);
		bottomView.show();

		final View view = bottomView.getView();

		final EditText fixed_area_num, fixed_tel_num, fixed_fenji_num;

		fixed_area_num = (EditText) view.findViewById(R.id.fixed_area_num);
		fixed_tel_num = (EditText) view.findViewById(R.id.fixed_tel_num);
		fixed_fenji_num = (EditText) view.findViewById(R.id.fixed_fenji_num);

		fixed_area_num.setText(TelFix);
		fixed_tel_num.setText(Tel);
		fixed_fenji_num.setText(TelExt);

		FButton fixed_fbtn_submit = (FButton) view.findViewById(R.id.fixed_fbtn_submit);

		fixed_fbtn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The area code needs at least 3 characters and the number at least 7. The
				// extension may be empty but otherwise needs at least 3, so "88" is rejected.
				if (fixed_area_num.getText().toString().length() < 3) {
					showToastMsg("区号不正确");
				} else if (fixed_tel_num.getText().toString().length() < 7) {
					showToastMsg("电话号码不正确");
				} else if (fixed_fenji_num.getText().toString().length() > 0 && fixed_fenji_num.getText().toString().length() < 3) {
					showToastMsg("分机号不正确");
				} else {
					TelFix = fixed_area_num.getText().toString();
					Tel = fixed_tel_num.getText().toString();
					TelExt = fixed_fenji_num.getText().toString();

					// Example: "010", "1234567" and an empty extension give the label
					// "010-1234567"; the dash before the extension is added only when one exists.
					StringBuilder sb = new StringBuilder();
					sb.append(TelFix).append("-").append(Tel);
					if (TelExt.length() > 0) {
						sb.append("-").append(TelExt);
					}

					basic_info_fixed_tel_text.setText(sb.toString());
					// The keyboard is hidden through the sheet view's window token before the
					// sheet is dismissed.
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					bottomView.dismiss();
				}
			}
		});
	}

	/**
	 * ACTION_PICK on the external MediaStore images collection returns a content URI. The
	 * RESULT_LOAD_WORKIMAGE handler queries that URI for its DATA column to find the file path.
	 */
	private void chooseQualificationImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is public static so other screens can raise it; when it is true, the
		// certificate list is fetched again on return, and ObtainQualificationTask clears it.
		if (needObtainQualificationAgain) {
			new ObtainQualificationTask().execute();
		}
		// Analytics session calls; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 
	 * @Title: bindDataToViews
	 * @Description: 装填数据
	 * @return void
	 */
	private void bindDataToViews() {
		// Everything is read from UserPreference by numeric key. Any exception stops the rest of
		// the binding silently, leaving later fields as they were.
		try {
			// When the value under key 44 is "3", the screen opens read-only; every other value
			// opens it editable.
			if (UserPreference.getUserInfo(44, context).equals("3")) {
				setCurrentState(SCAN_STATE);// 查看状态
			} else {
				setCurrentState(EDIT_STATE);
			}

			// The same value also chooses the status line, and any value outside "0", "1" and "3"
			// gets the last message.
			String checkStateStr = UserPreference.getUserInfo(44, context);
			if (checkStateStr.equals("0")) {
				basic_info_check_state_des.setText("你的认证资料待审核...");
			} else if (checkStateStr.equals("1")) {
				basic_info_check_state_des.setText("你的认证资料还未通过审核");
			} else if (checkStateStr.equals("3")) {
				basic_info_check_state_des.setText("你的认证资料已通过审核");
			} else {// 变更待审核
				basic_info_check_state_des.setText("你变更的认证资料待审核...");
			}

			String portraitUrl = UserPreference.getUserInfo(2, context);
			// An empty URL or one ending in "portrait.gif" shows the bundled default drawable
			// instead of loading from the network.
			if (!portraitUrl.endsWith("portrait.gif") && !StringUtils.isEmpty(portraitUrl)) {
				ImageUtils.setImageFast(portraitUrl, basic_info_portrait_img, R.drawable.doc_default);
			} else {
				basic_info_portrait_img.setImageResource(R.drawable.doc_default);
			}
			
			basic_info_name_edit.setText(UserPreference.getUserInfo(1, context));
			basic_info_sex_text.setText(UserPreference.getUserInfo(18, context));

			basic_info_keshi_text.setText(UserPreference.getUserInfo(29, context));
			mDeptId = UserPreference.getUserInfo(21, context);

			// Province and city labels are joined with no separator, matching the label the city
			// result builds.
			basic_info_province_city_text.setText(UserPreference.getUserInfo(15, context) + UserPreference.getUserInfo(34, context));
			mProvinceId = UserPreference.getUserInfo(9, context);
			mCityId = UserPreference.getUserInfo(32, context);

			basic_info_email_edit.setText(UserPreference.getUserInfo(30, context));

			TelFix = UserPreference.getUserInfo(12, context);
			Tel = UserPreference.getUserInfo(17, context);
			TelExt = UserPreference.getUserInfo(8, context);
			
			// Always joins the parts with two dashes, so an empty extension leaves a trailing dash
			// here, unlike the label built in showFixedTelDialog.
			basic_info_fixed_tel_text.setText(TelFix+"-"+Tel+"-"+TelExt);

			basic_info_mobile_edit.setText(UserPreference.getUserInfo(4, context));
			basic_info_hospital_edit.setText(UserPreference.getUserInfo(24, context));
			basic_info_hospital_addr_edit.setText(UserPreference.getUserInfo(36, context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the right button to "保存" for edit mode or "申请修改" for view mode and colours the labels
	 * black or gray. In view mode, tapping the button calls back here with EDIT_STATE.
	 */
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
		if (this.currentState == EDIT_STATE) {
			comm_top_bar_right_btn.setText("保存");
			basic_info_sex_text.setTextColor(getResources().getColor(R.color.black));
			basic_info_fixed_tel_text.setTextColor(getResources().getColor(R.color.black));

			basic_info_keshi_text.setTextColor(getResources().getColor(R.color.black));
			basic_info_province_city_text.setTextColor(getResources().getColor(R.color.black));
		} else {
			comm_top_bar_right_btn.setText("申请修改");
			basic_info_sex_text.setTextColor(getResources().getColor(R.color.tab_text_color_gray));
			basic_info_fixed_tel_text.setTextColor(getResources().getColor(R.color.tab_text_color_gray));

			basic_info_keshi_text.setTextColor(getResources().getColor(R.color.tab_text_color_gray));
			basic_info_province_city_text.setTextColor(getResources().getColor(R.color.tab_text_color_gray));
		}

		// One flag enables or disables every input row, so in view mode none of the pickers or
		// dialogs can be opened.
		boolean editState = this.currentState == EDIT_STATE;

		basic_info_portrait_rel.setEnabled(editState);
		basic_info_qualification_rel.setEnabled(editState);
		basic_info_choose_sex_rel.setEnabled(editState);
		basic_info_keshi_rel.setEnabled(editState);
		basic_info_province_city_rel.setEnabled(editState);

		basic_info_name_edit.setEnabled(editState);
		basic_info_email_edit.setEnabled(editState);
		basic_info_fixed_tel_rel.setEnabled(editState);
		basic_info_mobile_edit.setEnabled(editState);
		basic_info_hospital_edit.setEnabled(editState);
		basic_info_hospital_addr_edit.setEnabled(editState);

		basic_info_qualification_img.setEnabled(editState);
		basic_info_job_img.setEnabled(editState);
		basic_info_job_rel.setEnabled(editState);

	}

	/**
	 * 
	 * @Title: showChooseSexDialog
	 * @Description: 选择性别
	 * @return void
	 */
	public void showChooseSexDialog() {
		// Built as a bottom sheet: the window spans the full display width, its height is the
		// content's measured height, and gravity is bottom.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_sex_choose, null);
		FButton fbtn_male = (FButton) contentView.findViewById(R.id.fbtn_male);
		fbtn_male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the label changes; UpdateBasicInfoTask later turns "男" into "1" and any
				// other label into "0".
				basic_info_sex_text.setText("男");
				dialog.dismiss();
				dialog = null;
			}
		});
		FButton fbtn_female = (FButton) contentView.findViewById(R.id.fbtn_female);
		fbtn_female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				basic_info_sex_text.setText("女");
				dialog.dismiss();
				dialog = null;
			}
		});
		FButton fbtn_cancel = (FButton) contentView.findViewById(R.id.fbtn_cancel);

		fbtn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});

		// Measuring with UNSPECIFIED makes the content report its natural height, which is then
		// used as the window height.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(width, height);
		window.setLayout(dm.widthPixels, contentView.getMeasuredHeight());
		dialog.setContentView(contentView);
		window.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	/**
	 * 
	 * @Title: gotoArea
	 * @Description: 选择城市
	 * @return void
	 */
	private void gotoArea() {
		// Opens the city chooser with the DOC_REGIST extra; the result returns under
		// REQUEST_CODE_CITY with ProvinceId, CityId, ProvinceName and CityName.
		Intent intent = new Intent();
		intent.setClass(this, ChooseCityActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("DOC_REGIST", ChooseCityActivity.DOC_REGIST);

		startActivityForResult(intent, REQUEST_CODE_CITY);
	}

	/**
	 * 
	 * @Title: gotoDept
	 * @Description: 选择科室
	 * @return void
	 */
	public void gotoDept() {
		// Opens the department chooser; the result returns under REQUEST_CODE_DEP with DeptId and
		// DeptName.
		Intent intent = new Intent();
		intent.setClass(this, ChooseDepActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("DOC_REGIST", ChooseDepActivity.DOC_REGIST);

		startActivityForResult(intent, REQUEST_CODE_DEP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes "false" under key 67, which UpdateBasicInfoTask checks after a save to decide
		// whether to open AcademicTitleActivity.
		UserPreference.saveUserInfo(67, getApplicationContext(), "false");
		// Clears the static flag, so leftover state cannot trigger a refetch in the onResume of a
		// later instance.
		needObtainQualificationAgain = false;
	}

	/**
	 * 
	 * @Title: showChooseDialog
	 * @Description:设置头像对话框
	 * @return void
	 */
	public void showChooseDialog() {
		// Camera goes through startActionCamera (result 1116) and album through startImagePick
		// (result 1117). Both lead to startActionCrop, then result 1115, which shows and uploads
		// the portrait.
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(true);
		dialog.show();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_protraits, null);
		FButton btn_camera = (FButton) contentView.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActionCamera();
				dialog.dismiss();
				dialog = null;
			}
		});

		FButton btn_album = (FButton) contentView.findViewById(R.id.btn_album);
		btn_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startImagePick();
				dialog.dismiss();
				dialog = null;
			}
		});

		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(width, height);
		window.setLayout(dm.widthPixels, contentView.getMeasuredHeight());
		dialog.setContentView(contentView);
		window.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	/**
	 * 
	 * @Title: showWorkCerDialog
	 * @Description: 上传工作证对话框
	 * @return void
	 */
	public void showWorkCerDialog() {
		// Reuses the portrait layout with a new title. Camera returns under
		// RESULT_WORKIMAGE_BYCAMERA and gallery under RESULT_LOAD_WORKIMAGE, and neither path
		// crops.
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(true);
		dialog.show();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = dialog.getWindow();
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_protraits, null);
		TextView title = (TextView) contentView.findViewById(R.id.dialog_title_text);
		title.setText("选择上传工作证(最大2M)");
		FButton btn_camera = (FButton) contentView.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// getCameraTempFile also sets protraitPath, which the camera result handler reads;
				// it returns null when external storage is not mounted, and that null is passed on
				// as the output.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
				startActivityForResult(intent, RESULT_WORKIMAGE_BYCAMERA);
				dialog.dismiss();
				dialog = null;
			}
		});

		FButton btn_album = (FButton) contentView.findViewById(R.id.btn_album);
		btn_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseQualificationImage(RESULT_LOAD_WORKIMAGE);
				dialog.dismiss();
				dialog = null;
			}
		});

		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(width, height);
		window.setLayout(dm.widthPixels, contentView.getMeasuredHeight());
		dialog.setContentView(contentView);
		window.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	/**
	 * GET_CONTENT through a chooser, limited to openable images; the URI from result 1117 goes
	 * straight to the crop step.
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 1117);
	}

	/**
	 * The camera writes to the temp file named by getCameraTempFile, and result 1116 starts the
	 * crop from origUri.
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.getCameraTempFile());
		startActivityForResult(intent, 1116);
	}

	private Uri getCameraTempFile() {
		// 检查sd卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The folder is created only when external storage is mounted; otherwise the method
			// returns null before touching any field.
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			return null;
		}

		// 用当前时间给取得的图片命名
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");

		// The stamp has one-second resolution, so the name looks like raltatra_camera_<14
		// digits>.jpg, and two shots in the same second get the same file.
		String t = sf.format(new Date());

		String cutFileName = "raltatra_camera_" + t + ".jpg";
		protraitPath = FILE_SAVEPATH + cutFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);

		// Copied because cropUri is replaced when the crop target is built, while the crop still
		// needs this source.
		origUri = this.cropUri;

		return cropUri;
	}

	private void startActionCrop(Uri data) {
		// Asks for a 1:1 crop scaled to CROP pixels on each side and written to the
		// getUploadTempFile target; the result returns as 1115.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出X方向的像素
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 1115);
	}

	/**
	 * 
	 * @Title: getUploadTempFile
	 * @Description: 生成裁剪后图片的保存路径
	 * @param uri
	 * @return Uri
	 */
	private Uri getUploadTempFile(Uri uri) {
		// 检查SD卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Same storage check as getCameraTempFile; returns null when no external storage is
			// mounted.
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			return null;
		}

		// 用当前时间给取得的图片命名
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		String t = sf.format(new Date());
		// The extension comes from the source image's path. The path is found first through
		// FileUtil's non-standard lookup, then through the content provider, and "jpg" is used
		// when no format comes back.
		String path = FileUtil.getAbsolutePathFromNoStandardUri(uri);// 普通获取URI的方法无法取得真实路径
		String file = "";
		if (StringUtils.isEmpty(path))
			path = FileUtil.getAbsoluteImagePath(activity, uri);// 通过内容提供者的方式获取
		file = FileUtils.getFileFormat(path);// 获取文件格式
		if (StringUtils.isEmpty(file))
			file = "jpg";
		String cutFileName = "raltatra_crop_" + t + "." + file;

		// Overwrites protraitPath, so result 1115 loads the cropped file and not the camera shot.
		this.protraitPath = FILE_SAVEPATH + cutFileName;

		protraitFile = new File(protraitPath);

		this.cropUri = Uri.fromFile(protraitFile);

		return cropUri;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK is ignored, so a cancelled pick or crop leaves every
		// field as it was.
		if (resultCode == RESULT_OK) {/* success */
			switch (requestCode) {

			case REQUEST_CODE_DEP:
				try {
					if (intent != null) {
						// Any exception while reading the extras is swallowed and the old
						// department stays.
						mDeptId = intent.getStringExtra("DeptId");

						basic_info_keshi_text.setText(intent.getStringExtra("DeptName"));
					}
				} catch (Exception e) {

				}
				break;

			case REQUEST_CODE_CITY:
				try {
					if (intent != null) {
						mProvinceId = intent.getStringExtra("ProvinceId");
						mCityId = intent.getStringExtra("CityId");

						mProvinceName = intent.getStringExtra("ProvinceName");
						mCityName = intent.getStringExtra("CityName");

						// When province and city names match, the name is shown once. Example:
						// both equal "X" gives "X"; otherwise the two are joined, as in
						// bindDataToViews.
						if (mProvinceName.equals(mCityName)) {// 直辖市
							basic_info_province_city_text.setText(mProvinceName);
						} else {
							basic_info_province_city_text.setText(mProvinceName + mCityName);
						}
					}
				} catch (Exception e) {

				}
				break;
			case 1115:// 裁剪返回
				// Loads a thumbnail bounded by 200x200, shows it at once and converts it with
				// BitmapToBytes for a HEAD_IMAGE upload; UploadMyImageTask dismisses the progress
				// dialog.
				if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
					basic_info_portrait_img.setImageBitmap(protraitBitmap);
					fileBytes = ConfigUtils.BitmapToBytes(protraitBitmap);
					showProgressDialog("头像上传中...");// 显示进度
					new UploadMyImageTask(UploadMyImageTask.HEAD_IMAGE).execute(fileBytes);// 上传头像
				}
				break;
			case 1116:// 拍照
				// Crops the photo the camera wrote to origUri.
				startActionCrop(origUri);
				break;
			case 1117:// 图片选择
				// The chooser returns the picked image's URI in the intent data, which goes
				// directly to the crop step.
				Uri uri = intent.getData();
				startActionCrop(uri);
				break;

			case RESULT_LOAD_WORKIMAGE: {
				showProgressDialog("工作证上传中...");
				// This Handler is created on the main thread, so handleMessage runs there, and the
				// UploadMyImageTask is started from the UI thread. what 2 means success; any other
				// value means failure.
				final Handler sdcardHandler = new Handler() {
					@Override
					public void handleMessage(Message m) {
						if (m.what == 2) {
							new UploadMyImageTask(UploadMyImageTask.WORK_IMAGE).execute((String) m.obj);
						} else {
							dismissProgressDialog();
							showToastMsg("图片读取失败");
						}
					}
				};

				if (null != intent) {

					// Resolving the path and compressing the image run on a plain thread, keeping
					// the work off the UI thread.
					new Thread() {

						@Override
						public void run() {
							// called when image was loaded from SD card
							Uri selectedImage = intent.getData();
							String[] filePathColumn = { MediaStore.Images.Media.DATA };

							Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
							String picturePath = null;
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
									picturePath = cursor.getString(columnIndex);
								}
								cursor.close();
							}

							// A null bitmap sends the failure message 0, which closes the progress
							// dialog and toasts.
							Bitmap image = ImageUtils.compressImageFromFile(context, picturePath, false);
							if (image == null) {
								sdcardHandler.sendEmptyMessage(0);
								return;
							}
							String workCertificateBase64Str = ConfigUtils.BitmapToBytes(image);

							Message m = new Message();
							m.what = 2;
							m.obj = workCertificateBase64Str;
							sdcardHandler.sendMessage(m);

							// Only the string is sent on, so the bitmap is recycled after
							// conversion.
							if (image != null && !image.isRecycled()) {
								image.recycle();
							}
						}
					}.start();

				}
			}
				break;
			case RESULT_WORKIMAGE_BYCAMERA: {
				showProgressDialog("工作证上传中...");
				// Same pattern as the gallery branch, but success uses what 1.
				final Handler cameraHandler = new Handler() {
					@Override
					public void handleMessage(Message m) {
						if (m.what == 1) {
							new UploadMyImageTask(UploadMyImageTask.WORK_IMAGE).execute((String) m.obj);
						} else {
							dismissProgressDialog();
							showToastMsg("图片读取失败");
						}
					}
				};
				new Thread() {

					@Override
					public void run() {

						// Reads protraitPath, set by getCameraTempFile when the camera button was
						// tapped.
						Bitmap image = ImageUtils.compressImageFromFile(context, protraitPath, false);
						if (image == null) {// 照片未写出或路径已丢失
							cameraHandler.sendEmptyMessage(0);
							return;
						}

						String base64ImageStr = ConfigUtils.BitmapToBytes(image);

						Message m = new Message();
						m.what = 1;
						m.obj = base64ImageStr;
						cameraHandler.sendMessage(m);

						if (image != null && !image.isRecycled()) {
							image.recycle();
						}
					}
				}.start();

			}
				break;

			default:
				break;
			}
		}
	}

	/** 工作证查看/删除对话框 */
	private Dialog mDialog;

	/**
	 * Same layout with the buttons relabelled: the first opens ImageZoomActivity with the
	 * full-size cerPath, and the second starts deletion, whose progress dialog
	 * DeleteQualificationTask dismisses.
	 */
	public void showChooseEditDialog(final CerEntity cerBean) {
		mDialog = new AlertDialog.Builder(BasicInfoEditActivity.this).create();
		mDialog.setCancelable(true);
		mDialog.show();
		DisplayMetrics dm = new DisplayMetrics();
		BasicInfoEditActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = mDialog.getWindow();
		View contentView = LayoutInflater.from(BasicInfoEditActivity.this).inflate(R.layout.dialog_edit_protraits, null);

		TextView title = (TextView) contentView.findViewById(R.id.dialog_title_text);
		title.setText("工作证");

		final FButton btn_camera = (FButton) contentView.findViewById(R.id.btn_camera);
		btn_camera.setText("查看大图");
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ImageZoomActivity.class);
				i.putExtra("img_url", cerBean.cerPath);
				startActivity(i);
				mDialog.dismiss();
				mDialog = null;
			}
		});

		/* 删除工作证 */
		FButton btn_album = (FButton) contentView.findViewById(R.id.btn_album);
		btn_album.setText("删除");
		btn_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog("正在删除...");
				/* 删除工作证 */
				new DeleteQualificationTask().execute(cerBean);

				mDialog.dismiss();
				mDialog = null;
			}
		});

		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(width, height);
		window.setLayout(dm.widthPixels, contentView.getMeasuredHeight());
		mDialog.setContentView(contentView);
		window.setGravity(Gravity.BOTTOM);
		mDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	/**
	 * 
	 * @ClassName: ObtainDoctorInfoTask
	 * @Description: 获取医生资料
	 */
	private class ObtainDoctorInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONObject jsonObject = new JSONObject();

				// Key 0 supplies the id for every request in this class; this query goes out
				// through the unsigned parameter set.
				jsonObject.put("DoctorId", UserPreference.getUserInfo(0, BasicInfoEditActivity.this));

				DataForApi dataForApi = new DataForApi(context, "QueryDoctorInfo", jsonObject);
				String strResult = HttpUtils.doPost("https://svrapi.service.example/WebServiceMobileClientApi.asmx/Excute", dataForApi.getNameValuePairWithoutSign());
				JSONObject resultJson = new JSONObject(strResult);

				// On Msg "Success", Data is parsed into a DoctorBean and saved with saveLogin,
				// refreshing the cache that bindDataToViews reads. Any exception returns false,
				// and the views keep the cached values.
				if (resultJson.getString("Msg").equals("Success")) {
					JSONObject resultDataJson = resultJson.getJSONObject("Data");
					UserPreference.saveLogin(context, JsonUtil.Json2T(resultDataJson.toString(), DoctorBean.class));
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
			if (result) {
				// Rebinding overwrites any edits typed before the response arrived and sets the
				// mode again from the refreshed cache.
				bindDataToViews();
			}
		}
	}

	/**
	 * 
	 * @ClassName: ObtainQualificationTask
	 * @Description: 获取认证资料
	 */
	private class ObtainQualificationTask extends AsyncTask<String, Void, String> {

		/**
		 * Set from the CerType "1" entry; if several exist, the last one wins.
		 */
		private String qualificationImageMinUrl = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("DoctorId", UserPreference.getUserInfo(0, BasicInfoEditActivity.this));

				DataForApi dataForApi = new DataForApi(activity, "QueryDoctorCerPhoto", jsonObject);
				// Returns the raw response string, or null on any exception; parsing happens on
				// the UI thread in onPostExecute.
				return HttpUtils.doPost("https://svrapi.service.example/WebServiceMobileClientApi.asmx/Excute", dataForApi.getNameValuePairWithoutSign());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed here because this task ends the work-image upload chain,
			// where UploadMyImageTask leaves the dialog open after a success.
			dismissProgressDialog();
			needObtainQualificationAgain = false;
			try {
				if (result != null) {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.getString("Msg").equals("Success")) {
						JSONObject dataJson = resultJson.getJSONObject("Data");
						JSONArray listJson = dataJson.getJSONArray("List");

						/*
						 * 初始化
						 */
						hadUploadWorkCer = false;

						for (int i = 0; i < listJson.length(); i++) {// 循环各种证件
							JSONObject cerJson = listJson.getJSONObject(i);

							if (cerJson.getString("CerType").equals("1")) {// 分行业
								qualificationImageMinUrl = cerJson.getString("CerPathMin");
							} else if (cerJson.getString("CerType").equals("2")) {// 工作证
								hadUploadWorkCer = true;

								CerEntity cerEntity = new CerEntity();
								cerEntity.cerId = cerJson.getString("CerId");
								cerEntity.cerPath = cerJson.getString("CerPath");
								cerEntity.cerPathMin = cerJson.getString("CerPathMin");

								// The tag is what onClick reads and hands to showChooseEditDialog.
								basic_info_job_img.setTag(cerEntity);

								if (cerEntity.cerPathMin.endsWith("portrait.gif") || StringUtils.isEmpty(cerEntity.cerPathMin)) {
									/* 工作证图片 */
									ImageUtils.setImageFast("", basic_info_job_img, R.drawable.banner);
								} else {
									// Made visible again because DeleteQualificationTask hides the
									// image after a deletion.
									basic_info_job_img.setVisibility(View.VISIBLE);// 显示
									ImageUtils.setImageFast(cerEntity.cerPathMin, basic_info_job_img, R.drawable.banner);
								}

							}
						}

						/* 分行业图片 */
						if (qualificationImageMinUrl.endsWith("portrait.gif") || StringUtils.isEmpty(qualificationImageMinUrl)) {
							// An empty URL or one ending in "portrait.gif" shows the banner
							// placeholder.
							ImageUtils.setImageFast("", basic_info_qualification_img, R.drawable.banner);
						} else {
							ImageUtils.setImageFast(qualificationImageMinUrl, basic_info_qualification_img, R.drawable.banner);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @ClassName: UpdateBasicInfoTask
	 * @Description: 更新基本资料(包含文本)
	 */
	private class UpdateBasicInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is up before the request
			// starts.
			showProgressDialog("提交更新...");
		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("DoctorId", UserPreference.getUserInfo(0, BasicInfoEditActivity.this));
				jsonObject.put("DoctorName", ConfigUtils.getStringURLEncoder(basic_info_name_edit.getText().toString().trim()));

				// 性别
				String sex = basic_info_sex_text.getText().equals("男") ? "1" : "0";
				jsonObject.put("Sex", ConfigUtils.getStringURLEncoder(sex));

				// Email is sent as typed and trimmed, without the URL encoding used for the other
				// fields.
				jsonObject.put("Email", basic_info_email_edit.getText().toString().trim());
				jsonObject.put("Hospital", ConfigUtils.getStringURLEncoder(basic_info_hospital_edit.getText().toString().trim()));
				jsonObject.put("DeptId", ConfigUtils.getStringURLEncoder(mDeptId));

				// Telephone parts are sent only when the area code is non-empty, and the extension
				// only when it is also non-empty.
				if(!TelFix.equals("")){
					jsonObject.put("TelFix", ConfigUtils.getStringURLEncoder(TelFix));
					jsonObject.put("Tel", ConfigUtils.getStringURLEncoder(Tel));
					if(!TelExt.equals("")){
						jsonObject.put("TelExt", ConfigUtils.getStringURLEncoder(TelExt));
					}
				}
				
				// 手机号有变更时才提交
				if (!basic_info_mobile_edit.getText().toString().equals(UserPreference.getUserInfo(4, BasicInfoEditActivity.this))) {
					jsonObject.put("Phone", ConfigUtils.getStringURLEncoder(basic_info_mobile_edit.getText().toString().trim()));
				}
				jsonObject.put("ProvinceId", ConfigUtils.getStringURLEncoder(mProvinceId));
				jsonObject.put("CityId", ConfigUtils.getStringURLEncoder(mCityId));
				jsonObject.put("HospitalAddress", ConfigUtils.getStringURLEncoder(basic_info_hospital_addr_edit.getText().toString().trim()));
				
				DataForApi dataForApi = new DataForApi(context, "UpdateDoctorBaseInfo", jsonObject);

				// Writes use the signed parameter set, while the read queries above use the
				// unsigned one.
				return HttpUtils.doPost("https://svrapi.service.example/WebServiceMobileClientApi.asmx/Excute", dataForApi.getNameValueWithSign());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (result != null) {
				try {
					JSONObject resultJson = new JSONObject(result);
					// Code "0" means success. If key 67 holds "true", AcademicTitleActivity opens
					// next; otherwise a "3" under key 44 closes this screen, and any other value
					// shows a toast. A non-zero Code toasts the server's Msg.
					if (resultJson.getString("Code").equals("0")) {
						if (UserPreference.getUserInfo(67, BasicInfoEditActivity.this.context).equals("true")) {
							/* 跳转职称页面 */
							startActivity(new Intent(BasicInfoEditActivity.this.getApplicationContext(), AcademicTitleActivity.class));
						} else {
							if (UserPreference.getUserInfo(44, BasicInfoEditActivity.this.context).equals("3")) {
								// 变更信息
								finish();
							} else {
								showToastMsg("保存成功");
							}
						}
					} else {
						showToastMsg(resultJson.getString("Msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @ClassName: DeleteQualificationTask
	 * @Description: 删除工作证
	 */
	private class DeleteQualificationTask extends AsyncTask<CerEntity, Void, String> {

		private CerEntity cerBean;

		@Override
		protected String doInBackground(CerEntity... params) {
			// Keeps the entity passed to execute; the request sends only its cerId.
			cerBean = params[0];
			try {

				JSONObject json = new JSONObject();
				json.put("Id", cerBean.cerId);

				DataForApi dataForApi = new DataForApi(context, "DelDoctorCerPhoto", json);
				return HttpUtils.doPost("https://svrapi.service.example/WebServiceMobileClientApi.asmx/Excute", dataForApi.getNameValueWithSign());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (result != null) {
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.getString("Code").equals("0")) {
						// On success the image is hidden, its tag cleared and the flag reset, so
						// the next tap on the job row offers an upload.
						basic_info_job_img.setVisibility(View.INVISIBLE);
						basic_info_job_img.setTag(null);
						hadUploadWorkCer = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 上传图片
	 */
	private class UploadMyImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * These values go out as the Type field and also choose what onPostExecute does after a
		 * success.
		 */
		private static final int HEAD_IMAGE = 2;
		private static final int WORK_IMAGE = 5;
		private int type;

		/**
		 * Leaves type at 0, which matches neither case after a success, so only the failure
		 * branches close the dialog.
		 */
		public UploadMyImageTask() {
		}

		public UploadMyImageTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				JSONObject jsonObject = new JSONObject();

				// The FileName is the current time in milliseconds plus ".jpg"; the user id is
				// read from key 0, like DoctorId elsewhere.
				jsonObject.put("FileBytes", params[0]);
				jsonObject.put("Type", String.valueOf(type));
				jsonObject.put("FileName", System.currentTimeMillis() + ".jpg");
				jsonObject.put("UserId", UserPreference.getUserInfo(0, activity));

				DataForApi dataForApi = new DataForApi(context, "UploadFile", jsonObject);
				return HttpUtils.doPost("https://svrapi.service.example/WebServiceMobileClientApi.asmx/Excute", dataForApi.getNameValueWithSign());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A HEAD_IMAGE success closes the dialog here. A WORK_IMAGE success leaves it open for
			// the ObtainQualificationTask it starts. An error code closes it and toasts Msg, and a
			// null result closes it silently.
			if (result != null) {
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.getString("Code").equals("0")) {
						switch (type) {
						case HEAD_IMAGE: {
							dismissProgressDialog();
						}
							break;
						case WORK_IMAGE: {
							new ObtainQualificationTask().execute();
						}
							break;
						default:
							break;
						}
					} else {
						dismissProgressDialog();
						Toast.makeText(activity, resultJson.getString("Msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					dismissProgressDialog();
					e.printStackTrace();
				}
			} else {
				dismissProgressDialog();
			}
		}

	}
}
