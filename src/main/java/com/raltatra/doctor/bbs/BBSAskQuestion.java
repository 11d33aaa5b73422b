/*
 * Screen for writing a new forum post with text, inline face icons, up to three photos and an
 * optional place name. Views are bound first, then the face pager is built and a reverse-geocode
 * lookup fills the place list. Photo picks from the album or camera go into mImageDetailList
 * through onActivityResult. Publishing uploads each photo in turn with UploadMyImage, which stores
 * the returned URLs on the same ImageDetail. It then sends the post with SubmitQuestionTask.
 * upLoadImageIndex is shared by these tasks and records how many photos are already uploaded.
 */
package com.raltatra.doctor.bbs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.adapter.HuanyouFaceAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.asntask.NurseHttpLocation;
import com.raltatra.doctor.a.model.bean.DataDetailDo;
import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.bbs.adapter.AddPhotoAdapter;
import com.raltatra.doctor.bbs.bean.BBSAddressDetail;
import com.raltatra.doctor.bbs.bean.BBSCurrentPositionListDetail;
import com.raltatra.doctor.bbs.bean.ForumDetail;
import com.raltatra.doctor.huanyou.chat.CirclePageIndicator;
import com.raltatra.doctor.huanyou.chat.FacePageAdeapter;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.FileUtil;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.LocationUtil;
import com.raltatra.doctor.util.StringUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;
import com.raltatra.doctor.widget.listener.ListClickListener;
import com.raltatra.doctor.widget.listener.LocationListener;
import com.raltatra.doctor.widget.tencent.selectphoto.AlbumActivity;
import com.raltatra.doctor.widget.tencent.selectphoto.BendiGalleryActivity;
import com.raltatra.doctor.widget.tencent.selectphoto.Bimp;
import com.raltatra.doctor.widget.tencent.selectphoto.ImageItem;
import com.raltatra.doctor.widget.tencent.selectphoto.SelectPhotoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to touches on the text area so the keyboard and face panel close together.
 */
public class BBSAskQuestion extends BaseActivity implements View.OnTouchListener{

	private EditText question_edittext;
	private GridView image_gridview;
	private ImageView select_photo;
	private ImageView select_emoji;
	private TextView btn_right;
	private LinearLayout question_layout;
	private ViewPager mFaceViewPager;
	private LinearLayout mFaceRoot;
	private AddPhotoAdapter mAddPhotoAdapter;
	private ForumDetail mForumDetail;
	/**
	 * Holds the post's photos; the grid adapter, the upload chain and the submit task all read
	 * this same list, so changes must be followed by notifyDataSetChanged.
	 */
	private List<ImageDetail> mImageDetailList = new ArrayList<ImageDetail>();
	private Dialog mDialog;
	private RelativeLayout layout_location;
	private TextView text_location;
	/**
	 * Stays null until a location lookup succeeds; the location row uses this to choose between
	 * opening the picker and retrying the lookup.
	 */
	private BBSCurrentPositionListDetail bbsCurrentPositionListDetail = null;
    private BBSAddressDetail bbsAddressDetail;
	private NurseHttpLocation httpLocation;
	private List<PoiInfo>               mPoiInfos;
    /**
     * List of place entries handed to the picker; it is filled by the location callback.
     */
    private List<BBSAddressDetail> bbsAddressDetails = new ArrayList<BBSAddressDetail>();
    private LatLng mLatLng = null;
    /**
     * Counts photos already uploaded; it is not reset on failure, so a later publish resumes at
     * the photo that failed.
     */
    private int upLoadImageIndex = 0;
    /**
     * True while the face panel is visible; the emoji button uses it to toggle between panel and
     * keyboard.
     */
    private boolean  mIsFaceShow = false;
    /**
     * Current face page, kept in step by the indicator listener and used to turn a grid cell into
     * an index in the face map.
     */
    private int mCurrentPage = 0;
    private InputMethodManager mInputMethodManager;
    private List<String> mFaceMapKeys;
    /**
     * Target file for the camera shot; it is set before the camera starts and read when request
     * 1112 returns.
     */
    private Uri mSelectPhotoUri;
	/**
	 * Requires a serializable ForumDetail extra under "mForumDetail". initTitle must run first
	 * because the face pager and initData use views it finds. The input manager is fetched last,
	 * so touch and focus callbacks must not run before onCreate ends.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_ask_question);
		mForumDetail = (ForumDetail) getIntent().getExtras().getSerializable("mForumDetail");
		initTitle();
		initFacePage();
		initData();
		mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	}
	
	private boolean isFirstInit = true;
	
	/**
	 * Forces the keyboard open once, on the first focus change, while isFirstInit is set; later
	 * focus changes leave it alone.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(isFirstInit){
			mInputMethodManager.showSoftInput(question_edittext, InputMethodManager.SHOW_FORCED);
			isFirstInit = false;
		}
	}
	
	/**
	 * Binds every view and routes all clicks to clickEvent. The photo grid adapter shares
	 * mImageDetailList and reports taps through mListClickListener.
	 */
	private void initTitle() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(clickEvent);
		question_edittext = (EditText) findViewById(R.id.question_edittext);
		((TextView) findViewById(R.id.comm_top_bar_mid_text)).setText("发帖-"
				+ mForumDetail.getForumName());
		btn_right = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		image_gridview = (GridView) findViewById(R.id.image_gridview);
		select_photo = (ImageView) findViewById(R.id.select_photo);
		select_emoji = (ImageView) findViewById(R.id.select_emoji);
		mFaceViewPager  = (ViewPager) findViewById(R.id.vp_contains);
		mFaceRoot = (LinearLayout)findViewById(R.id.emojiLayout);
		question_layout = (LinearLayout) findViewById(R.id.question_layout);
		layout_location = (RelativeLayout) findViewById(R.id.layout_location);
		text_location = (TextView) findViewById(R.id.text_location);
		mAddPhotoAdapter = new AddPhotoAdapter(context, mImageDetailList, true,mListClickListener);
		image_gridview.setAdapter(mAddPhotoAdapter);
		btn_right.setText("发表");
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(clickEvent);
		select_photo.setOnClickListener(clickEvent);
		select_emoji.setOnClickListener(clickEvent);
		layout_location.setOnClickListener(clickEvent);
		question_layout.setOnTouchListener(this);
		question_edittext.setOnTouchListener(this);
	}
	
	/**
	 * Copies the face map keys into a list so they can be read by index. The same keySet order is
	 * later matched against values(), so the key at position n and the image id at position n
	 * belong together. The first location lookup starts only when the device is online.
	 */
	private void initData() {
		Set<String> keySet = MyApplication.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);
		httpLocation = new NurseHttpLocation(context, null,mLocationListener);
		if (DeviceInfo.isNetworkConnected(context)) {
			httpLocation.restartLoacation(false);
		} else {
			text_location.setText("定位失败，请检查你的网络后点击此处重新定位！");
		}
	}
	
	/**
	 * Builds two face grid pages, one per page index, and hides the panel until the emoji button
	 * opens it.
	 */
	private void initFacePage() {
		List<View> views = new ArrayList<View>();
        for(int i = 0;i<2;++i) {
            views.add(getGridView(i));
        }
        final FacePageAdeapter adapter =  new FacePageAdeapter(views);
        mFaceViewPager.setAdapter(adapter);
        mFaceViewPager.setCurrentItem(mCurrentPage);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        mFaceRoot.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Builds one page of six-column face cells. A tap on cell MyApplication.NUM acts as backspace.
	 * Any other cell inserts the face whose flat index is mCurrentPage * NUM + position; for
	 * example, page 1 cell 3 maps to index NUM + 3.
	 */
	private GridView getGridView(final int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(6);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(24);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new HuanyouFaceAdapter(this, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Backspace removes a whole face token when the text before the cursor ends with a
                // face key. For text "hi:ab:" with the cursor at 6, the last char is ':'. The
                // search before it finds the ':' at 2, and if ":ab:" is a key, characters 2 to 6
                // go. Otherwise only one character is deleted.
                if(position == MyApplication.NUM) {
                    int selection = question_edittext.getSelectionStart();
                    String text = question_edittext.getText().toString();
                    if(selection > 0) {
                        String lastChar = text.substring(selection - 1, selection);
                        if(":".equals(lastChar)) {
                            String textBeforeColon = text.substring(0, selection - 1);
                            int start = textBeforeColon.lastIndexOf(":");
                            int end = selection;
                            if(start < 0 || !mFaceMapKeys.contains(text.substring(start, end))) start = selection - 1;// 不是表情则只删一个字符
                            question_edittext.getText().delete(start, end);
                        }else {
                            question_edittext.getText().delete(selection-1, selection);
                        }
                    }
                }else {
                    int count = mCurrentPage * MyApplication.NUM + position;
                    
                    // Reads the image id at the same index as the key in mFaceMapKeys, since both
                    // views come from the same map.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getFaceMap().values().toArray()[count]);
                    if (bitmap != null) {  
                        // Scales the face image to 40x40 pixels. A 80x60 source gives widthScale
                        // 0.5 and heightScale about 0.667.
                        int rawHeigh = bitmap.getHeight();  
                        int rawWidth = bitmap.getWidth();  
                        int newHeight = 40;  
                        int newWidth = 40;  
                        // 计算缩放因子  
                        float heightScale = ((float) newHeight) / rawHeigh;  
                        float widthScale = ((float) newWidth) / rawWidth;  
                        // 新建立矩阵  
                        Matrix matrix = new Matrix();  
                        matrix.postScale(widthScale, heightScale);  
                        // 对图片进行缩放  
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                        
                        //下面这段代码是如何将一个图片显示在EditText上
                        ImageSpan imageSpan = new ImageSpan(context, newBitmap);  
                         // The key text is appended with an image span over it, so the text sent
                         // still holds the key while the field shows the picture.
                         String emojiStr = mFaceMapKeys.get(count);   
                         SpannableString spannableString = new SpannableString(  
                                   emojiStr);   
                         spannableString.setSpan(imageSpan,  
                                    emojiStr.indexOf(':'),  emojiStr.indexOf(':') + emojiStr.length(),  
                                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                         question_edittext.append(spannableString);
                    }else {
                    	   // When the resource cannot be decoded, the key text is inserted at the
                    	   // cursor and the cursor moves past it.
                    	   String ori = question_edittext.getText().toString();  
                          int index = question_edittext.getSelectionStart();  
                          StringBuilder stringBuilder = new StringBuilder(ori);  
                          stringBuilder.insert(index, mFaceMapKeys.get(count));  
                          question_edittext.setText(stringBuilder.toString());  
                          question_edittext.setSelection(index  
                                   + mFaceMapKeys.get(count).length());         }
                }
            }
        });
        return gv;
    }
	
	/**
	 * Swallows only ACTION_MOVE so a face grid never scrolls, while taps still reach the item
	 * listener.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}
	
	/**
	 * Returns false so the touched view still gets the event (the edit text still takes focus and
	 * moves its cursor) after the panels are closed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.question_layout:
		case R.id.question_edittext:
			hideView();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Closes the keyboard and face panel and restores both button icons; every path that leaves
	 * the face panel sets mIsFaceShow back to false.
	 */
	private void hideView() {
		mInputMethodManager.hideSoftInputFromWindow(question_edittext.getWindowToken(), 0);
		select_photo.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_camera_selector));
		mFaceRoot.setVisibility(View.GONE);
		select_emoji.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_emoji_selector));
		mIsFaceShow = false;
	}

	/**
	 * Messages 1219 and 1220 come after a photo is added; the progress dialog is dismissed for
	 * every message before the grid refreshes or the error shows.
	 */
	final Handler cameraHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 1219:
				mAddPhotoAdapter.notifyDataSetChanged();
				break;
			case 1220:
				ToastDialog.showToast(context, "图片加载出错");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 适配器回调接口
	 */
	ListClickListener mListClickListener = new ListClickListener() {

		// Flag 1222 previews a tapped photo, 1223 removes one and 1224 adds more. The
		// select_from_local button also uses 1224.
		@Override
		public void execute(int flag, int position, int subIndex, int type) {
			Intent intent;
			switch (flag) {
			// Copies the current paths into the static Bimp.tempSelectBitmap list that the gallery
			// reads; the position is passed as a 1-based string.
			case 1222:
				intent = new Intent(context, BendiGalleryActivity.class);
				for (int i = 0; i < mImageDetailList.size(); i++) {
					ImageItem mImageItem = new ImageItem();
					mImageItem.setImagePath(mImageDetailList.get(i).getPhotoDir()
							.toString());
					Bimp.tempSelectBitmap.add(mImageItem);
				}
				intent.putExtra("position", (position + 1) + "");
				startActivity(intent);
				break;
			case 1223:
				mImageDetailList.remove(position);
				mAddPhotoAdapter.notifyDataSetChanged();
				break;
			case 1224:
				// Caps the post at three photos; SelectPhotoUtils.num tells the album how many
				// more it may return, e.g. maxNum minus 1 when one is already attached.
				if (mImageDetailList.size() == 3) {
					ToastDialog.showToast(context,"目前图片限制为三张");
				} else {
					SelectPhotoUtils.num = SelectPhotoUtils.maxNum
							- mImageDetailList.size();
					startActivityForResult(new Intent(context, AlbumActivity.class),
							1111);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is RESULT_CANCELED, so a cancelled album, camera or picker changes
		// nothing.
		if (resultCode != 0) {
			switch (requestCode) {
			case 1111:
				// The album leaves its picks in the static Bimp.tempSelectBitmap; they are copied
				// in and the list cleared so the next pick does not add them again.
				if (Bimp.tempSelectBitmap.size() > 0) {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						ImageDetail mImageDetail = new ImageDetail();
						mImageDetail.setPhotoDir(Bimp.tempSelectBitmap.get(i).imagePath);
						mImageDetailList.add(mImageDetail);
					}
				}
				Bimp.tempSelectBitmap.clear();
				cameraHandler.sendEmptyMessage(1219);
				break;
			case 1112:
				// Relies on mSelectPhotoUri having been set by the take_photo click before the
				// camera started.
				mImageDetailList.add(ImageUtils.photoPathToImageDetail(context, mSelectPhotoUri.getPath()));
				cameraHandler.sendEmptyMessage(1219);
				break;
			case 1225: {
				// The picker returns the chosen place, which may be the "hide location" entry at
				// index 0 that submit later leaves out.
				bbsAddressDetail = (BBSAddressDetail) data.getSerializableExtra("BBSAddressDetail");
				text_location.setText(bbsAddressDetail.getName());
			}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 监听点击事件
	 */
	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:
				finish();
				break;
			// Publishing needs a network connection and non-empty text. The progress dialog opened
			// here is closed by SubmitQuestionTask or by a failed upload.
			case R.id.comm_top_bar_right_btn:
				if (!DeviceInfo.isNetworkConnected(context)) {
					ToastDialog.showToast(context,
							getString(R.string.network_error));
					return;
				}
				if (StringUtil.isEmpty(question_edittext.getText().toString())) {
					Toast.makeText(context, "请输入内容...", Toast.LENGTH_LONG).show();
				} else {
					showProgressDialog("正在提交...");
					submitQuestion();
				}
				break;
			case R.id.select_photo:
				hideView();
				if (mImageDetailList.size() == 3) {
					ToastDialog.showToast(context,"目前图片限制为三张");
				}else {
					// The photo dialog reports its buttons back to this same listener, so
					// take_photo, select_from_local and cancel all depend on mDialog having been
					// created here.
					mDialog = ConfigUtils.createPhotoDialog(context, clickEvent);
				}
				break;
			case R.id.select_emoji:
				// Toggles between face panel and keyboard; each branch sets the icons and
				// mIsFaceShow to match what is shown.
				if(!mIsFaceShow) {
					mInputMethodManager.hideSoftInputFromWindow(question_edittext.getWindowToken(), 0);
					      try {
			                    Thread.sleep(80);
			                } catch (InterruptedException e) {
			                    e.printStackTrace();
			                }
					mFaceRoot.setVisibility(View.VISIBLE);
					select_emoji.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.apk_all_keyboard_selector));
					mIsFaceShow = true;
				}else {
					mInputMethodManager.showSoftInput(question_edittext, InputMethodManager.RESULT_SHOWN);
					select_photo.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_camera_selector));
					mFaceRoot.setVisibility(View.GONE);
					select_emoji.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_emoji_selector));
					mIsFaceShow = false;
				}
				
				break;
			case R.id.layout_location:
				// Once a lookup has built the place list, the picker opens with request 1225;
				// before that, a tap retries the lookup if online.
				if (bbsCurrentPositionListDetail != null) {
					Intent location_Intent = new Intent(context,BBSCurrentPositionListActivity.class);
					location_Intent.putExtra("BBSCurrentPositionListDetail",bbsCurrentPositionListDetail);
					startActivityForResult(location_Intent, 1225);
				} else {
					if (DeviceInfo.isNetworkConnected(context)) {
						httpLocation.restartLoacation(false);
						ToastDialog.showToast(context,"正在重新定位.....");
					} else {
						ToastDialog.showToast(context,"定位失败，无法获取所在位置！");
						text_location.setText("定位失败，请检查你的网络后点击此处重新定位！");
					}
				}
				break;
			case R.id.take_photo:
				mDialog.dismiss();
				mSelectPhotoUri = FileUtil.getCameraTempFile(context);
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mSelectPhotoUri), 1112);
				break;
			case R.id.select_from_local:
				mDialog.dismiss();
				mListClickListener.execute(1224, mImageDetailList.size(), 0, 0);
				break;
			case R.id.cancel:
				mDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Accepts a reverse-geocode result only if its city maps to a location id and the POI list is
	 * not empty. The first POI then becomes the shown and chosen place, and the result is saved
	 * through LocationUtil.
	 */
	LocationListener mLocationListener = new LocationListener() {
		@SuppressLint("UseSparseArrays")
		@Override
		public void execute(int flag, ReverseGeoCodeResult res) {
			if(!StringUtil.isEmpty(LocationUtil.getLoactionId(context, res.getAddressDetail().city)) && res.getPoiList() != null && !res.getPoiList().isEmpty()) {
				// One specific city value is replaced with a fixed city name before it is stored.
				if (res.getAddressDetail().city
						.equals("海南省直辖县级行政单位")) {
					res.getAddressDetail().city = "琼海市";
				}
				text_location.setText(res.getPoiList().get(0).name);
				bbsAddressDetail = new BBSAddressDetail();
				bbsAddressDetail.setAddr(res.getPoiList().get(0).address);
				bbsAddressDetail.setCity(res.getAddressDetail().city);
				bbsAddressDetail.setName(res.getPoiList().get(0).name);
				mLatLng = res.getLocation();
				LocationUtil.saveLocationData(context, res);
				mPoiInfos = res.getPoiList();
				// Builds POI count + 1 entries: entry 0 is the "hide location" choice with zero
				// coordinates, and entry i is POI i-1. Entry 1 is preselected to match the text
				// shown; for example, 3 POIs give 4 entries.
				for (int i = 0; i < mPoiInfos.size() + 1; i++) {
					BBSAddressDetail bbsAddressDetail = new BBSAddressDetail();
					if (i == 0) {
						bbsAddressDetail.setAddr("");
						bbsAddressDetail.setCity("");
						bbsAddressDetail.setName("不显示位置");
						bbsAddressDetail.setLatitude(0);
						bbsAddressDetail.setLongitude(0);
						bbsAddressDetail.setSelected(false);
					} else {
						if (i == 1) {
							bbsAddressDetail.setSelected(true);
						} else {
							bbsAddressDetail.setSelected(false);
						}
						bbsAddressDetail.setAddr(mPoiInfos.get(i - 1).address);
						// Entry cities come from LocationUtil's stored city id, not from the
						// result, and are read after saveLocationData has run.
						bbsAddressDetail.setCity(LocationUtil.getLoactionName(context, LocationUtil.getCityID(context)));
						bbsAddressDetail.setName(mPoiInfos.get(i - 1).name);
						bbsAddressDetail.setLatitude(mPoiInfos.get(i - 1).location.latitude);
						bbsAddressDetail.setLongitude(mPoiInfos.get(i - 1).location.longitude);
					}
					bbsAddressDetails.add(bbsAddressDetail);
				}
				bbsCurrentPositionListDetail = new BBSCurrentPositionListDetail();
				bbsCurrentPositionListDetail.setBbsAddressDetails(bbsAddressDetails);
			} else {
				ToastDialog.showToast(context,"定位失败，无法获取所在位置！");
				text_location.setText("定位失败，请检查你的网络后点击此处重新定位！");
			}
		}
	};

	/**
	 * Uploads photos one at a time: each successful UploadMyImage advances upLoadImageIndex and
	 * calls this again. With two photos, the steps are index 0, then 1, then 2, and at 2 the post
	 * itself is sent.
	 */
	private void submitQuestion() {
		if(mImageDetailList.size() > upLoadImageIndex) {
			new UploadMyImage().execute();
		}else {
			new SubmitQuestionTask().execute();
		}
	}
	private class SubmitQuestionTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Builds the AddBBS request. Text and place are URL-encoded, the place is sent empty when
		 * none is chosen or the hide entry was picked, and image fields appear only when photos
		 * exist.
		 */
		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserId",UserPreference.getUserInfo(0,context).toString());
				jsonObject.put("Content",StringUtil.getStringURLEncoder(question_edittext.getText().toString()));
				jsonObject.put("ForumId",mForumDetail.getForumId());
				jsonObject.put("UserType", "1");
				if(bbsAddressDetail != null && !"不显示位置".equals(bbsAddressDetail.getName())) {
					jsonObject.put("LocationName",StringUtil.getStringURLEncoder(bbsAddressDetail.getName()));
					jsonObject.put("LocationCity", StringUtil.getStringURLEncoder(bbsAddressDetail.getCity()));
				} else {
					jsonObject.put("LocationName","");
					jsonObject.put("LocationCity", "");
				}
				if (mImageDetailList.size() > 0) {
					// Runs after every photo was uploaded, so each ImageDetail already carries the
					// URLs UploadMyImage stored.
					jsonObject.put("ImgMinUrl",StringUtil.getImagesMisString(mImageDetailList));
					jsonObject.put("ImgUrl",StringUtil.getImagesString(mImageDetailList));
					jsonObject.put("ImgNum",mImageDetailList.size() + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context,"AddBBS", jsonObject).getNameValueWithSign());
			return strResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// "doPostError" is the string doPost returns when the request fails; it is checked
			// before any JSON parsing.
			if (result.equals("doPostError")) {
				ToastDialog.showToast(context, getString(R.string.network_error));
				return;
			}
			DataDetailDo mResult = JsonUtil.Json2T(result, DataDetailDo.class);
			// Code "0" means the post was accepted: the screen clears its state, returns RESULT_OK
			// and closes. Other codes show the server message unless StringUtil.isNoData matches
			// them.
			if (mResult.getCode().equals("0")) {
				Toast.makeText(context, "发表成功", Toast.LENGTH_LONG).show();
				question_edittext.setText("");
				mImageDetailList.clear();
				setResult(RESULT_OK);
				finish();
			} else if (!StringUtil.isNoData(mResult.getCode())) {
				ToastDialog.showToast(context, mResult.getMsg());
			}
		}
	}

	private class UploadMyImage extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends the compressed bytes of the photo at upLoadImageIndex under type "8", with a file
		 * name made from the current time in milliseconds.
		 */
		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("FileBytes", ImageUtils.getByteByFileCompress(context,
								mImageDetailList.get(upLoadImageIndex)
										.getPhotoDir()));
				jsonObject.put("Type", "8");
				jsonObject.put("FileName", System.currentTimeMillis() + ".jpg");
				jsonObject.put("UserId", UserPreference.getUserInfo(0, context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute", new DataForApi(context,"UploadFile", jsonObject).getNameValueWithSign());
			return strResult.toString();
		}

		/**
		 * On code "0" the full and small image URLs are stored on the same photo and the chain
		 * moves on. Any other code stops the chain with the server message. A reply that is not
		 * JSON, such as "doPostError", lands in the catch and is shown as a network error.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonResult = new JSONObject(result);
				String resultCode = jsonResult.getString("Code");
				JSONObject mData = jsonResult.getJSONObject("Data");
				if (resultCode.equals("0")) {
					mImageDetailList.get(upLoadImageIndex).setPhotoPath(mData.getString("ImgUrl"));
					mImageDetailList.get(upLoadImageIndex).setPhotoPathMin(mData.getString("ImgUrlMin"));
					upLoadImageIndex++;
					submitQuestion();
				} else {
					dismissProgressDialog();
					ToastDialog.showToast(context, jsonResult.getString("Msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissProgressDialog();
				ToastDialog.showToast(context, getString(R.string.network_error));
			}
		}
	}

}
