/*
 * Lets the user write a text reply to a question and attach up to three images, then sends it. The
 * question id comes from the launching intent. Images picked from the album or taken with the
 * camera are kept in mImageDetailList and shown as a grid ending in an "add" tile. Tapping a tile
 * opens a dialog whose buttons are handled by clickEvent. On send, submitQuestion runs one
 * UploadImage per image in list order, each storing the server URLs it gets back. Then UploadReply
 * posts the text with those URLs and finishes with result 0; the back key finishes with result 1.
 */
package com.raltatra.doctor.onlinechat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.FileUtil;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.tencent.selectphoto.AlbumActivity;
import com.raltatra.doctor.widget.tencent.selectphoto.Bimp;
import com.raltatra.doctor.widget.tencent.selectphoto.SelectPhotoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuWenActivity extends BaseActivity {	
	/** 拍摄照片的URI */
	private Uri mSelectPhotoUri;
	/** 待上传图片路径 */
	private List<ImageDetail> mImageDetailList = new ArrayList<ImageDetail>();
	/** 提问问题ID */
	private String questionId;
	/** 上传图片索引 */
	private int upLoadImageIndex = 0;
	private Dialog mDialog;
	/** 当前选中的图片索引 */
	private int mCurSelectIndex = 0; 
	private RelativeLayout image_layout;
	private EditText message_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendpicture);
		// The caller must pass "questionId"; UploadReply sends it as QuestionId.
		questionId = this.getIntent().getExtras().getString("questionId");
		setupView();
		// The list is empty at this point, so the grid holds only the add tile.
		initImageView();
	}

	public void setupView() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(clickEvent);
		findViewById(R.id.comm_top_bar_right_btn)
				.setOnClickListener(clickEvent);
		((TextView) findViewById(R.id.comm_top_bar_right_btn)).setText("发送");
		image_layout = (RelativeLayout) findViewById(R.id.image_layout);
		message_text = (EditText) findViewById(R.id.messageedit);
		((TextView) findViewById(R.id.comm_top_bar_mid_text)).setText("图文消息");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event sets result 1, which lets the caller tell a cancelled screen
		// from a sent reply (result 0). Repeated back events go to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&event.getRepeatCount() == 0){
			Intent intent=new Intent();
			setResult(1, intent);
			finish();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Rebuilds the whole grid from mImageDetailList. The loop runs size()+1 times, and the last
	 * tile is always the add tile. Tile side is (screen width - 100) / 4; for example, a 1080 px
	 * wide screen gives 245 px tiles.
	 */
	public void initImageView() {
		image_layout.removeAllViews();
		int absoulateIndex = 0;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		int width = wm.getDefaultDisplay().getWidth();
		for (int i = 0; i <= mImageDetailList.size(); i++) {
			LayoutParams layoutParams = new LayoutParams((width-100)/4, (width-100)/4);
			layoutParams.leftMargin = 20;
			layoutParams.topMargin = 20;
			// Every tile that starts a new row after the first gets a right margin too.
			if ((i % 4 == 0)&&(i!=0)) {
				layoutParams.rightMargin = 20;
			}
			ImageView image = new ImageView(this);
			image.setBackgroundResource(R.drawable.activity_shape_white_bkg);
			if (i == 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				// A tile whose index is a multiple of 4 starts a new row. It is placed below the
				// previous row-start tile (absoulateIndex) and becomes the new row start. For
				// example, tile 4 goes below tile 0. Other tiles sit to the right of tile i-1 and
				// align to its bottom.
				if (i % 4 == 0) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams.addRule(RelativeLayout.BELOW,
							image_layout.getChildAt(absoulateIndex).getId());
					absoulateIndex = i;
				} else {
					layoutParams.addRule(RelativeLayout.RIGHT_OF,
							image_layout.getChildAt(i - 1).getId());
					layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
							image_layout.getChildAt(i - 1).getId());
				}
			}
			if (i == (mImageDetailList.size())) {
				image.setImageDrawable(getResources().getDrawable(R.drawable.add_pic));
			} else {
				ImageUtils.setImageFast("file://"+mImageDetailList.get(i).getPhotoDir(), image, R.drawable.item_icon_default);
				image.setScaleType(ScaleType.FIT_XY);
			}
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tile ids are index + 1, so id - 1 gives the list index. When that equals
					// size(), the add tile was tapped. The add tile refuses at three images; any
					// other tile records its index for the view and remove actions in clickEvent.
					if (v.getId() - 1 == mImageDetailList.size()) {
						if(mImageDetailList.size()==3){
							ToastDialog.showToast(context, "目前图片限制为三张");
							return;
						}
						else{
							mDialog = ConfigUtils.createPhotoDialog(context, clickEvent);
						}
						
					} else {
						mCurSelectIndex = v.getId() - 1;
						mDialog = ConfigUtils.showChooseEditDialog(context, clickEvent);
					}
				}
			});
			image.setLayoutParams(layoutParams);
			// The id is set before addView so later tiles can find this one through
			// getChildAt(...).getId() when building their layout rules.
			image.setId(i + 1);
			image_layout.addView(image);
		}
	}

	/**
	 * 提交问题
	 */
	private void submitQuestion() {
		// Called once by the send button and again after every successful UploadImage. With two
		// images the order is UploadImage(0), UploadImage(1), then UploadReply.
		if (mImageDetailList.size() > upLoadImageIndex) {
			new UploadImage().execute();
		} else {
			new UploadReply().execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// resultCode 0 is RESULT_CANCELED, so a cancelled picker or camera changes nothing.
		if(resultCode!=0)
		{
		switch (requestCode) {
		// 从相册选择返回
		case 1111:
			// Album return. The selected paths are copied out of the static Bimp.tempSelectBitmap,
			// which is then cleared so the next album visit starts empty.
			mDialog.dismiss();
			if(Bimp.tempSelectBitmap.size()>0)
			{
				for(int i=0;i<Bimp.tempSelectBitmap.size();i++)
				{
					ImageDetail mImageDetail=new ImageDetail();
					mImageDetail.setPhotoDir(Bimp.tempSelectBitmap.get(i).imagePath);
					mImageDetailList.add(mImageDetail);
				}
			}
			Bimp.tempSelectBitmap.clear();	
			cameraHandler.sendEmptyMessage(1219);
			break;
		/**
		 * 拍照返回
		 */
		case 1112:
			if (Environment.getExternalStorageState().equals(
			        Environment.MEDIA_MOUNTED)) {
				// Turning the camera file into an ImageDetail runs on a worker thread. The result
				// comes back through cameraHandler as 1219 (refresh the grid) or 1220 (load
				// error).
				new Thread(){

					@Override
					public void run() {
						try {
							mImageDetailList.add(ImageUtils.photoPathToImageDetail(context, mSelectPhotoUri.getPath().toString()));
							cameraHandler.sendEmptyMessage(1219);
						} catch (Exception e) {
							cameraHandler.sendEmptyMessage(1220);
							e.printStackTrace();
						}
						
					}
				}.start();
				
			} else {
			    Toast.makeText(context, "未找到存储卡，无法存储照片！",Toast.LENGTH_LONG).show();
			}
			break;
		}
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created on the UI thread, so the grid is rebuilt on the thread that owns image_layout. Every
	 * message also dismisses any progress dialog.
	 */
	final Handler cameraHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 1219:// 图片列表刷新
				initImageView();
				break;
			case 1220:// 图片加载错误
				ToastDialog.showToast(context, "图片加载出错");
				break;
			}			
		};
	};

	View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the top-bar buttons and by the buttons of the dialogs from ConfigUtils.
			// Each branch dismisses mDialog, so the matching dialog must be showing.
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:// 后退
				finish();
				break;
			case R.id.comm_top_bar_right_btn:// 发送
				if (StringUtil.isEmpty(message_text.getText().toString())) {
					Toast.makeText(context, "请输入内容", Toast.LENGTH_LONG).show();
					return;
				}
				if (!DeviceInfo.isNetworkConnected(context)) {
					ToastDialog.showToast(context,getString(R.string.network_error));
					return;
				}
				showProgressDialog("正在提交...");
				submitQuestion();
				break;
			// Opens the image at mCurSelectIndex in ImageZoomActivity.
			case R.id.btn_camera:
			    // 查看大图
			    Intent intent = new Intent(context,ImageZoomActivity.class);
			    intent.putExtra("img_url",mImageDetailList.get(mCurSelectIndex).getPhotoDir());
			    startActivity(intent);
			    mDialog.dismiss();
			    mDialog = null;
				break;
			case R.id.btn_album:
				// Removes the image chosen in initImageView, then redraws the grid so the tile ids
				// match the list indexes again.
				mImageDetailList.remove(mCurSelectIndex);
				initImageView();
				mDialog.dismiss();
				mDialog = null;
				break;
			case R.id.take_photo:
				// The URI is kept in a field because the camera writes to it and the 1112 branch
				// of onActivityResult reads its path afterwards.
				mSelectPhotoUri = FileUtil.getCameraTempFile(context);
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(
						MediaStore.EXTRA_OUTPUT, mSelectPhotoUri);
				startActivityForResult(intentFromCapture,1112);
				mDialog.dismiss();
				break;
			/** 从相册选择 */
			case R.id.select_from_local:
				// Tells the album screen how many more images it may return: maxNum minus those
				// already attached.
				SelectPhotoUtils.num = SelectPhotoUtils.maxNum
						- mImageDetailList.size();
				startActivityForResult(new Intent(context, AlbumActivity.class),1111);
				mDialog.dismiss();
				break;
			/** 取消按钮 */
			case R.id.cancel:
				mDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Uploads the image at upLoadImageIndex as compressed bytes, with a file name made from the
	 * current time in milliseconds.
	 */
	private class UploadImage extends AsyncTask<String, Integer, String> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("FileBytes", ImageUtils.getByteByFileCompress(TuWenActivity.this, mImageDetailList.get(upLoadImageIndex).getPhotoDir()));
				jsonObject.put("Type", "7");
				jsonObject.put("FileName", System.currentTimeMillis() + ".jpg");
				jsonObject.put("UserId", UserPreference.getUserInfo(0, TuWenActivity.this));
				
				String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context, "UploadFile",jsonObject).getNameValueWithSign());//UploadFile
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
            try {
                JSONObject jsonResult = new JSONObject(result);
                String resultCode = jsonResult.getString("Code");
                JSONObject dataJson = jsonResult.getJSONObject("Data");
                // On Code "0" the full-size and thumbnail URLs are stored on the ImageDetail for
                // UploadReply, and the index moves on. Any other code ends the chain and shows the
                // server's Msg.
                if (resultCode.equals("0")) {
                    mImageDetailList.get(upLoadImageIndex).setPhotoPath(dataJson.getString("ImgUrl"));
                    mImageDetailList.get(upLoadImageIndex).setPhotoPathMin(dataJson.getString("ImgUrlMin"));
                    upLoadImageIndex++;
                    submitQuestion();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(TuWenActivity.this, jsonResult.getString("Msg"), Toast.LENGTH_LONG).show();
                }
                
            } catch (JSONException e) {
                dismissProgressDialog();
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Posts the reply text and the image URLs collected by UploadImage.
	 */
	private class UploadReply extends AsyncTask<String, Integer, String> {
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DoctorId", UserPreference.getUserInfo(0, context));
				jsonObject.put("QuestionId", questionId);
				jsonObject.put("Content", ConfigUtils.getStringURLEncoder(message_text.getText().toString()));
			
				// The image fields are added only when images are attached. The audio fields are
				// always sent with an empty URL and a time of "0".
				if (mImageDetailList.size()>0) {
					jsonObject.put("ImgMinUrl", StringUtil.getImagesMisString(mImageDetailList));
					jsonObject.put("ImgUrl", StringUtil.getImagesString(mImageDetailList));
					jsonObject.put("ImgNum", mImageDetailList.size()+"");
				}
				jsonObject.put("AudioUrl", "");
				jsonObject.put("AudioTime", "0");
				String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",new DataForApi(context, "AddQuestionReply",jsonObject).getNameValueWithSign());
				System.out.println("图文消息"+strResult);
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
			// The progress dialog is dismissed before parsing, so it is cleared on success and on
			// failure alike.
			dismissProgressDialog();
            try {
                JSONObject jsonResult = new JSONObject(result);
                String resultCode = jsonResult.getString("Code");
                if (resultCode.equals("0")) {
					Toast.makeText(TuWenActivity.this, "发送成功", Toast.LENGTH_LONG)
							.show();
			       Intent intent=new Intent();
			       // Result 0 marks a sent reply, in contrast to the 1 set by the back key.
			       setResult(0, intent);
                   finish();
                } else {
                    Toast.makeText(TuWenActivity.this, jsonResult.getString("Msg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
}
