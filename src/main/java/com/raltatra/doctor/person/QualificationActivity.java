/*
 * Shows a doctor's professional qualification certificates as a column of thumbnails and lets the
 * user add one (camera or gallery) or view or delete an existing one. On creation a progress
 * dialog is shown and a background task loads the certificate list from the server and rebuilds
 * the thumbnail column. A picked image is compressed and encoded on a plain worker thread and
 * handed to a main-thread Handler, which starts the upload task; a successful upload reloads the
 * list. Uploads and deletions set a static flag on BasicInfoEditActivity so that screen refetches
 * later. The add tile is disabled whenever exactly two thumbnails are shown.
 */
package com.raltatra.doctor.person;

import android.annotation.SuppressLint;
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
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.onlinechat.ImageZoomActivity;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.StringUtils;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.FButton;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualificationActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera capture from a gallery pick.
	 */
	public final static int RESULT_CODE_GETIMAGE_BYCAMERA = 18;
	public final static int RESULT_CODE_GETIMAGE_BYSDCARD = 19;
	/**
	 * Evaluated once when the class loads; camera photos are written here, each under a
	 * timestamped name.
	 */
	private final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Raltatra/Portrait/";
	/**
	 * One LayoutParams instance shared by every thumbnail; its gravity and top margin are filled
	 * in onCreate before any thumbnail is added.
	 */
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn,comm_top_bar_mid_text;
	private LinearLayout qualification_container;
	private View add_cer_layout;
	/**
	 * Set by getCameraTempFile before the camera starts and read back after it returns, so it
	 * links the capture request to its result.
	 */
	private String photoPath;//证书绝对路径
	/**
	 * Shared by both bottom dialogs; each button clears it after dismissing, so at most one of
	 * them is referenced at a time.
	 */
	private Dialog  mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = 15;

		setContentView(R.layout.activity_quatification_edit);
		setupView();
		// Stays visible until ObtainQualificationTask.onPostExecute dismisses it.
		showProgressDialog("正在载入...");
		new ObtainQualificationTask().execute();
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("职业资格证");
		qualification_container = (LinearLayout) findViewById(R.id.qualification_container);
		add_cer_layout = findViewById(R.id.add_cer_layout);
		add_cer_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.add_cer_layout:
			showChooseDialog();
			break;
		default:
			break;
		}
	}

    /**
	 * 点击添加证书选择图块，调用本地相册
	 */
	private void chooseQualificationImage(int imageTypeRequestCode) {
		// The result returns to onActivityResult with the chosen image's content Uri in the Intent
		// data.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, imageTypeRequestCode);
	}

	/**
	 * 拍照获取图片
	 */
	public void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to this Uri instead of returning it; if storage is
		// not mounted a null Uri is passed.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,getCameraTempFile());
		startActivityForResult(intent, RESULT_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 获取保存图片的保存地址
	 * 
	 * @return 保存拍照图片的文件Uri，SD卡未挂载时为null
	 */
	private Uri getCameraTempFile() {
		// Creates the save directory on demand; mkdirs' result is not checked.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			showToastMsg("无法保存图像，请检查SD卡是否挂载");
			return null;
		}
		// 用当前时间给取得的图片命名
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = dateFormat.format(new Date());
		String cropFileName = "raltatra_camera_" + str + ".jpg";
		// Side effect: the path is kept for the camera branch of onActivityResult.
		photoPath = FILE_SAVEPATH + cropFileName;
		File photoFile = new File(photoPath);
		return Uri.fromFile(photoFile);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Cancelled or failed picks are ignored and leave no progress dialog, because it is only
		// shown inside the RESULT_OK branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_CODE_GETIMAGE_BYCAMERA:// 拍摄照片
				showProgressDialog("证书上传中...");
				// Created here on the main thread, so handleMessage runs on it and can start the
				// AsyncTask and touch the dialog; what 1 carries the encoded image, anything else
				// means the read failed.
				final Handler cameraHandler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							new UploadMyImageTask().execute((String)msg.obj);
						} else {
							dismissProgressDialog();
							showToastMsg("图片读取失败");
						}
					}
				};
				// Decoding and compressing a full photo is slow, so it runs off the main thread;
				// the two time logs bracket that work.
				new Thread(){
					@Override
					public void run() {
						LogUtil.e("StartTime===>>", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						// Reads the file the camera wrote to photoPath.
						Bitmap qualificationImage = ImageUtils.compressImageFromFile(context,photoPath,false);
						if (qualificationImage == null) {// 照片未写出或路径已丢失
							cameraHandler.sendEmptyMessage(0);
							return;
						}
						String  qualificationStr = ConfigUtils.BitmapToBytes(qualificationImage);

						LogUtil.e("EndTime===>>",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						Message msg = new Message();
						msg.what = 1;
						msg.obj = qualificationStr;
						cameraHandler.sendMessage(msg);
						// The bitmap is no longer needed once the string has been derived and
						// sent, so it is recycled to free its pixels.
						if (qualificationImage != null && qualificationImage.isRecycled() == false){
							qualificationImage.recycle();
							qualificationImage = null;
						}
					}
				}.start();
				break;
			case RESULT_CODE_GETIMAGE_BYSDCARD:// 选择本地相册
				showProgressDialog("证书上传中...");
				// Same pattern as the camera branch, but success is signalled with what 2.
				final Handler sdcardHandler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 2) {
							new UploadMyImageTask().execute((String)msg.obj);
						} else {
							dismissProgressDialog();
							showToastMsg("图片读取失败");
						}
					}
				};
				new Thread() {
					@Override
					public void run() {
						// Maps the gallery content Uri to a file path through the MediaStore DATA
						// column; if the query returns no cursor or no row, picturePath stays
						// null.
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						String picturePath = null;
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								picturePath = cursor.getString(columnIndex);
							}
							cursor.close();
						}
						Bitmap qualificationImage = ImageUtils.compressImageFromFile(context,picturePath,false);
						if (qualificationImage == null) {
							sdcardHandler.sendEmptyMessage(0);
							return;
						}
						String  qualificationStr = ConfigUtils.BitmapToBytes(qualificationImage);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = qualificationStr;
						sdcardHandler.sendMessage(msg);
						if (qualificationImage != null && qualificationImage.isRecycled() == false){
							qualificationImage.recycle();
							qualificationImage = null;
						}
					};
				}.start();
				break;
			}
		}
	}

	/**
	 * 底部弹窗中的两个button点击事件
	 * @function 用于显示图像的选择方式<拍照获取or从本地SD相册中获取>
	 */
	public void showChooseDialog() {
        // The dialog is shown first; its content, size, position and animation are configured
        // afterwards.
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCancelable(true);
        mDialog.show();

        DisplayMetrics  displayMetrics =  new  DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Window window = mDialog.getWindow();
		View  contentView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_protraits, null);
		((TextView) contentView.findViewById(R.id.dialog_title_text)).setText("选择上传资格证书(最大2M)");
        ((FButton) contentView.findViewById(R.id.btn_camera)).setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		startActionCamera();
        		mDialog.dismiss();
        		mDialog = null;
        	}
        });

        ((FButton) contentView.findViewById(R.id.btn_album)).setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				chooseQualificationImage(RESULT_CODE_GETIMAGE_BYSDCARD);
				mDialog.dismiss();
				mDialog = null;
			}
		});
        // Measuring with UNSPECIFIED specs yields the content's natural height, so the window is
        // sized to the full screen width and exactly that height, then pinned to the bottom.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		contentView.measure(w, h);
		window.setLayout(displayMetrics.widthPixels, contentView.getMeasuredHeight());
        mDialog.setContentView(contentView);
        window.setGravity(Gravity.BOTTOM);
        mDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.PopupAnimation);
    }

	/**
	 * 底部弹窗中的两个button点击事件
	 * @function 用于查看证书大图或删除证书
	 */
	public void showChooseEditDialog(final CerBean cerBean) {
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCancelable(true);
		mDialog.show();

		DisplayMetrics  displayMetrics =  new  DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Window window = mDialog.getWindow();
		View  contentView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_protraits, null);
		((TextView) contentView.findViewById(R.id.dialog_title_text)).setText("职业资格证");
		FButton btn_camera = (FButton) contentView.findViewById(R.id.btn_camera);
		btn_camera.setText("查看大图");
		btn_camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageZoomActivity.class);
				// Passes the full-size path, not the thumbnail path, to the zoom screen.
				intent.putExtra("img_url", cerBean.cerPath);
				startActivity(intent);
				mDialog.dismiss();
				mDialog = null;
			}
		});

		FButton btn_album = (FButton) contentView.findViewById(R.id.btn_album);
		btn_album.setText("删除");
		btn_album.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The progress dialog is dismissed by DeleteQualificationTask.onPostExecute
				// whatever the outcome.
				showProgressDialog("正在删除...");
					new DeleteQualificationTask().execute(cerBean);
				mDialog.dismiss();
				mDialog = null;
			}
		});
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		contentView.measure(w, h);
		window.setLayout(displayMetrics.widthPixels, contentView.getMeasuredHeight());
		mDialog.setContentView(contentView);
		window.setGravity(Gravity.BOTTOM);
		mDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	/**
	 * 上传证书图片
	 * */
	private class UploadMyImageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("FileBytes", params[0]);
				// Upload type 4 and a millisecond file name are sent with the user id read from
				// preferences at index 0.
				jsonObject.put("Type", String.valueOf(4));
				jsonObject.put("FileName", System.currentTimeMillis() + ".jpg");
				jsonObject.put("UserId", UserPreference.getUserInfo(0,context));
				return HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context,"UploadFile", jsonObject).getNameValueWithSign());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if (null != result) {
				try {
					JSONObject  resultJson = new JSONObject(result);
					// On Code "0" the progress dialog is left open on purpose: the follow-up
					// ObtainQualificationTask dismisses it after reloading, so the new thumbnail
					// appears. Every other outcome dismisses it here.
					if(resultJson.getString("Code").equals("0")){
						BasicInfoEditActivity.needObtainQualificationAgain = true;
						new ObtainQualificationTask().execute();
					}else{
						dismissProgressDialog();
						Toast.makeText(context, resultJson.getString("Msg"), Toast.LENGTH_LONG).show();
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

	//获取证书信息
	private class  ObtainQualificationTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId", UserPreference.getUserInfo(0,QualificationActivity.this));
				return HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context,"QueryDoctorCerPhoto",jsonObject).getNameValuePairWithoutSign());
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
			if(result != null){
				try {
					JSONObject  resultJson = new JSONObject(result);
					// Success is judged by Msg equal to "Success" here, whereas upload and delete
					// check Code "0".
					if(resultJson.getString("Msg").equals("Success")){
						JSONArray  jsonArray = resultJson.getJSONObject("Data").getJSONArray("List");
						// The container is cleared only after a successful response, so a failed
						// reload keeps the old thumbnails.
						qualification_container.removeAllViews();
						JSONObject jo;
						for (int i = 0; i < jsonArray.length(); i++) {
							jo = jsonArray.getJSONObject(i);
							// Only entries with CerType "1" become thumbnails; others are skipped.
							// A missing key throws, is caught below, and leaves the rows added so
							// far.
							if(jo.getString("CerType").equals("1")){
								CerBean cb = new CerBean();
								cb.cerId = jo.getString("CerId");
								cb.cerPath = jo.getString("CerPath");
								cb.cerPathMin = jo.getString("CerPathMin");
								ImageView  image = new ImageView(context);
								// The bean travels in the view tag; the click handler and
								// DeleteQualificationTask both read it back from there.
								image.setTag(cb);
								image.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CerBean cb = (CerBean)v.getTag();
										if (cb != null){
											showChooseEditDialog(cb);
										}
									}
								});
								// A thumbnail URL ending in portrait.gif, or an empty one, shows
								// the bundled default icon instead of loading anything.
								if(  cb.cerPathMin.endsWith("portrait.gif") || StringUtils.isEmpty(cb.cerPathMin)){
									image.setImageResource(R.drawable.item_icon_default);
								}else{
									ImageUtils.setImageFast(cb.cerPathMin,image,R.drawable.item_icon_default);
								}
								qualification_container.addView(image,lp);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs even when the request or parsing failed. With 0 or 1 thumbnails the add tile
			// stays enabled; at 2 it is disabled.
			add_cer_layout.setEnabled(qualification_container.getChildCount()!= 2);
		}
	}

	//删除资质证书
	private class DeleteQualificationTask extends AsyncTask<CerBean, Void, String>{
		/**
		 * Kept from doInBackground so onPostExecute knows which thumbnail to remove.
		 */
		private CerBean cerBean;

		@Override
		protected String doInBackground(CerBean... params) {
			cerBean = params[0];
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Id", cerBean.cerId);
				return HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context,"DelDoctorCerPhoto",jsonObject).getNameValueWithSign());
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
			try {
				if(result != null){
					JSONObject  resultJson = new JSONObject(result);
					if(resultJson.getString("Code").equals("0")){
						ImageView image;
						CerBean  temp;
						// Every child is an ImageView tagged with a CerBean, because
						// ObtainQualificationTask is the only place views are added; the match is
						// by cerId.
						for (int i = 0; i <qualification_container.getChildCount(); i++) {
							image = (ImageView)qualification_container.getChildAt(i);
							temp = (CerBean)image.getTag();
							if(temp.cerId.equals(cerBean.cerId)){
								qualification_container.removeViewAt(i);
							}
						}
						BasicInfoEditActivity.needObtainQualificationAgain = true;
						// Removing one of two thumbnails drops the count from 2 to 1, which
						// re-enables the add tile.
						add_cer_layout.setEnabled(qualification_container.getChildCount()!= 2);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds one certificate's id and its full-size and thumbnail paths as read from the list
	 * response; fields default to empty strings.
	 */
	private class CerBean{
		public String cerId = "";
		public String cerType ="";
		public String cerPath="";
		public String cerPathMin="";
	}
}
