/*
 * Renders the reply thread in model.mtranferList as chat rows, using a left or right layout per
 * reply. Each row shows either text or a voice bubble, plus up to three thumbnails that open a
 * gallery. Tapping a voice bubble either pauses the reply already playing or fetches its audio
 * into a cache file on a worker thread, then prepares the shared MediaPlayer and starts it once
 * prepared. Playback changes travel as message codes to BubbleHandler, which swaps the icon and
 * animation on the bubble held in noeplayview. curpostion, curvoice and curreplyId tie those
 * updates and the read-status request to the last tapped reply.
 */
package com.raltatra.doctor.a.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.AnimationHandler;
import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.QueryquestionDetailModel;
import com.raltatra.doctor.a.model.bean.DeptReplyDetail;
import com.raltatra.doctor.util.FileUtils;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.StringUtils;
import com.raltatra.doctor.widget.gallery.GalleryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 名称：DoctorAnswerListAdapter 描述：问题回复详情列表数据适配器类
 */
public class DoctorAnswerListAdapter extends BaseAdapter {
	
	/**
	 * Cached audio files are named by this path followed directly by the URL's hashCode, so the
	 * same URL always maps to the same file.
	 */
	private static final String FILE_PATH = FileUtils.VOICE;
	private Context mContext;
	private Handler mHandler;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	private AnimationDrawable mAnimationDrawable;
	private MediaPlayer mediaPlayer;
	
	/**
	 * Codes sent to mHandler from the click listener, the player callbacks and the download
	 * thread; BubbleHandler maps each to a view update and also treats 1007 as a stop.
	 */
	private static final int PREPARE_VIEW = 110;
	private static final int START_VIEW = 111;
	private static final int STOP_VIEW = 112;
	private static final int ERROR_VIEW = 113;
	/**
	 * Set on each tap: SetReplyRead posts curreplyId, and setPlayingView picks the animation from
	 * curvoice ("1" or "0").
	 */
	private  String curreplyId;
	private String curvoice;
	private  int  playposition;
	private QueryquestionDetailModel model;
	
	/**
	 * Stays set while a download runs, so tapping another uncached reply during it returns without
	 * playing anything.
	 */
	private boolean isDownloading;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public final class ViewHolder {
		
		private TextView doctor_name;
		private ImageView doctor_imageview;
		private ImageView isreadview;
		private RelativeLayout image_layout;
		private TextView reply_content;
		private TextView user_time_textview;
		private TextView audiotime;
		private ImageView audioplayview;
		private LinearLayout contentlayout;
	}
	/**
	 * The bubble image last tapped and the index of its reply. curpostion starts at 0 and decides
	 * which idle icon is restored when playback stops or fails.
	 */
	private ImageView  noeplayview;
	private int curpostion;
	private AnimationHandler animationHandler = new AnimationHandler();
	/**
	 * Shared between getView and initImageView: initImageView fills the holder that the latest
	 * getView assigned, so it must run inside that call.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater mInflater;
	/*构造函数*/
	public DoctorAnswerListAdapter(Context context,QueryquestionDetailModel mmodel,MediaPlayer mediaplayer) {
		// The handler is created here, so its messages are delivered on the thread that builds the
		// adapter; that must be the UI thread for the view updates to work.
		super();
		mContext = context;
		this.model = mmodel;
		mediaPlayer=mediaplayer;	
		mHandler = new BubbleHandler();
		AnimationHandler.setStopAnimation(mHandler);
		mImageLoader = ImageLoader.getInstance();
		// Images load through the shared ImageLoader with a default icon while loading, for an
		// empty URI and on failure, cached in memory and on disk; a corner radius of 0 keeps them
		// square.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.item_icon_default)
		.showImageForEmptyUri(R.drawable.item_icon_default)
		.showImageOnFail(R.drawable.item_icon_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		 mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return model.mtranferList.size();
	}

	@Override
	public Object getItem(int position) {
		return model.mtranferList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeptReplyDetail replyDetail = model.mtranferList.get(position);
		boolean isComMsg = replyDetail.getMsgType();
		// Each side uses its own tag key: the base key plus 0 for left rows and plus 1 for right
		// rows. A recycled view of the other side therefore carries no holder under this key and
		// is inflated afresh.
		int index = (isComMsg) ? 0 : 1;
		if (convertView == null || convertView.getTag(2130837752 + (index)) == null) {
			System.out.println("convertView == null");
			viewHolder = new ViewHolder();			
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.question_item_left_layout, null);
			} else {
				convertView = mInflater.inflate(R.layout.question_item__right_layout, null);
			}
			viewHolder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
			viewHolder.doctor_imageview = (ImageView) convertView.findViewById(R.id.doctor_imageview);
			viewHolder.image_layout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
			viewHolder.reply_content = (TextView) convertView.findViewById(R.id.replycontent);
			viewHolder.user_time_textview = (TextView) convertView.findViewById(R.id.user_time_textview);
			viewHolder.audiotime = (TextView) convertView.findViewById(R.id.audiotimes);
			viewHolder.isreadview = (ImageView) convertView.findViewById(R.id.isreadview);
			viewHolder.audioplayview =  (ImageView) convertView.findViewById(R.id.img_bubble_wave);
			viewHolder.contentlayout =  (LinearLayout) convertView.findViewById(R.id.reply_layout);
			convertView.setTag(2130837752 + (index), viewHolder);
		} else {
			System.out.println("convertView != null");
			viewHolder = (ViewHolder) convertView.getTag(2130837752 + (index));
		}
		// A non-empty audio URL marks a voice reply, which shows the duration and the play bubble
		// and hides the text; otherwise only the text shows.
		if(!model.mtranferList.get(position).getAudioUrl().equals("")){
			viewHolder.audiotime.setVisibility(View.VISIBLE);
			viewHolder.reply_content.setVisibility(View.GONE);
			viewHolder.audioplayview.setVisibility(View.VISIBLE);
			viewHolder.audiotime.setText((model.mtranferList.get(position).getAudioTime())+"''");
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// The bubble widens 10 px per second of audio plus 25, capped at half the screen
			// width. For example, 12 seconds gives 145 px, while 40 seconds gives 425, which a 720
			// px screen cuts to 360. The audio time must parse as an integer.
			int curwith=Integer.parseInt(model.mtranferList.get(position).getAudioTime())*10+25;
			if(curwith>(width*0.5)){
				viewHolder.contentlayout.setMinimumWidth((int) (width*0.5));
			}else{
				viewHolder.contentlayout.setMinimumWidth(curwith);
			}
			viewHolder.contentlayout.setMinimumHeight(35);
		}else{
			viewHolder.audiotime.setVisibility(View.GONE);
			viewHolder.audioplayview.setVisibility(View.GONE);
			viewHolder.reply_content.setVisibility(View.VISIBLE);
			viewHolder.reply_content.setText(model.mtranferList.get(position).getContent().toString());
		}
		// Text is set for every row, but it is visible only for text replies.
		viewHolder.reply_content.setText(replyDetail.getContent().toString());
		viewHolder.user_time_textview.setText(ConfigUtils.getDateFromtime(model.mtranferList.get(position).getReplyTime().toString()));
		
		// Left rows show the unread dot only for voice replies whose read flag is "0"; a flag of
		// "1" hides it, and any other value leaves it unchanged.
		if(isComMsg) {
			if( replyDetail.getIsRead().equals("0")){
				if(replyDetail.getAudioUrl().equals("")){
					viewHolder.isreadview.setVisibility(View.GONE);
				}else{
					viewHolder.isreadview.setVisibility(View.VISIBLE);
				}
				
			}else if(replyDetail.getIsRead().equals("1")){
				viewHolder.isreadview.setVisibility(View.GONE);
			}
			viewHolder.doctor_name.setText(replyDetail.getNickName());
			final String faceURL = replyDetail.getUserPhoto();
			// An empty photo URL, or one ending in portrait.gif, shows the bundled default avatar
			// instead of loading an image.
			if (faceURL.endsWith("portrait.gif") || StringUtils.isEmpty(faceURL)) {
				viewHolder.doctor_imageview.setImageResource(R.drawable.user_default);
			} else {
				ImageUtils.setImageFast(faceURL, viewHolder.doctor_imageview, R.drawable.user_default);
			}
		} else {				
			// Errors while filling the doctor name or photo are printed and swallowed, so the row
			// is still returned.
			try{
				viewHolder.doctor_name.setText(replyDetail.getDoctorName());
				final String faceURL = replyDetail.getDoctorPhoto();
				if (faceURL.endsWith("portrait.gif") || StringUtils.isEmpty(faceURL)) {
					viewHolder.doctor_imageview.setImageResource(R.drawable.doc_default);
				} else {
					ImageUtils.setImageFast(faceURL, viewHolder.doctor_imageview, R.drawable.doc_default);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Must follow the holder assignment above, because initImageView reads the shared
		// viewHolder field.
		initImageView(position);
		/*语音播放监听*/
		viewHolder.audioplayview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Restores the idle icon on the previously tapped bubble, choosing the icon from
				// that reply's doctor flag.
				if(noeplayview!=null){
					if(model.mtranferList.get(curpostion).getIsDoctor().equals("0")){
						noeplayview.setImageResource(R.drawable.ic_bubble_normal);
					}else{
						noeplayview.setImageResource(R.drawable.ic_bubble_normal_left);
					}
				}
				noeplayview=(ImageView) v;
				curvoice=model.mtranferList.get(position).getIsDoctor();
				curreplyId=model.mtranferList.get(position).getReplyId();
				 //用户点击的是当前正在播放的语音，则暂停播放
				if( position==curpostion && mediaPlayer.isPlaying() ){
					mediaPlayer.pause();
					mHandler.sendEmptyMessage(STOP_VIEW);											
				}else{	
				  //用户点击的不是当前播放的或者当前啥都没有播放,则切换播放,准备完成后设置该条语音为已读
					curpostion=position;
					final  String  url=model.mtranferList.get(position).getAudioUrl().toString();
					Log.e("音频文件地址----", url);					
					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
					}				
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Download and preparation run off the UI thread, where Android refuses
					// network access; doPrepare's blocking prepare call also runs on this worker
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							downLoadPrepareFile(url);
						}
					}).start();
					
					try {
						// When preparation finishes, the reply is marked read on the server if its
						// flag is "0", the playing animation starts and playback begins.
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								//设置已读
								if (!model.mtranferList.get(position).getIsRead().equals("") &&model.mtranferList.get(position).getIsRead().equals("0")){
									new SetReplyRead().execute();
								}
								mHandler.sendEmptyMessage(START_VIEW);
								mediaPlayer.start();
							}
						});
						// At the end of a clip the player is paused rather than stopped, and the
						// bubble returns to its idle icon.
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mHandler.sendEmptyMessage(STOP_VIEW);
								mp.pause();
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return convertView;
	}
	/*初始化图片*/
	private  void initImageView(final int position){	
		// Recycled rows still hold the previous reply's thumbnails, so they are cleared first.
		viewHolder.image_layout.removeAllViews();
		List<DeptReplyDetail> mimgList = model.mtranferList.get(position).imgList;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // At most three thumbnails are shown, even when a reply carries more.
        int imgnum = 0;
        if(mimgList.size() > 3) {
        	imgnum =  3;
        } else {
        	imgnum = mimgList.size();
        }
         for(int i=0;i<imgnum;i++){
			//设置每一张图片的布局属性
			 RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams((width-100)/4,(width-100)/4);
			 lp1.leftMargin = 10;
			 if(mimgList.size()<3){
				 
			 }
			 ImageView image = new ImageView(mContext);			
			 if(i==0){
				//如果当前是第一张图片,相对于父类左上对齐
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}else{
				//当前不是第一张图片,放在前一张图片的右侧并底部对齐
				lp1.addRule(RelativeLayout.RIGHT_OF, viewHolder.image_layout.getChildAt(i-1).getId());
				lp1.addRule(RelativeLayout.ALIGN_BOTTOM, viewHolder.image_layout.getChildAt(i - 1).getId());
			}
			image.setLayoutParams(lp1);
			if( model.mtranferList.get(position).imgList.get(i).getPhotoPath() != null) {
				mImageLoader.displayImage(model.mtranferList.get(position).imgList.get(i).getPhotoPath(), image, options, animateFirstListener);
			}
			image.setId(i+1);
			image.setScaleType(ScaleType.CENTER);
			final int index = i;
			// Tapping a thumbnail opens GalleryActivity with the whole reply under "imageurls",
			// "isdoctor" set to "doctor", and the tapped index.
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(mContext, GalleryActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("imageurls", model.mtranferList.get(position));
					i.putExtra("isdoctor", "doctor");
					i.putExtras(bundle);
					i.putExtra("index",index);
					mContext.startActivity(i);
				}
			});
			viewHolder.image_layout.addView(image);
		 }
        
	}
	
	//下载语音文件并准备播放
	public  void downLoadPrepareFile(String url) {
		File soundFile = new File(FILE_PATH + url.hashCode());
		// A cached file for this URL is prepared directly; only missing files are downloaded.
		if (!soundFile.exists()) {
			if (isDownloading) {
				return;
			}
			// Reports loading to the handler, whose loading step does nothing.
			mHandler.sendEmptyMessage(PREPARE_VIEW);
			try {
				isDownloading = true;
				if (!new File(FILE_PATH).exists()) {
					new File(FILE_PATH).mkdirs();
				}
				// Turns off HTTP keep-alive for the whole process before the connection opens.
				System.setProperty("http.keepAlive", "false");
				URL Url = new URL(url);
				URLConnection conn = Url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null) {
					mHandler.sendEmptyMessage(ERROR_VIEW);
				}
				FileOutputStream FOS = new FileOutputStream(soundFile);
				byte buf[] = new byte[1024];
				// Copies the response into the cache file in 1 KB chunks until read returns -1.
				do {
					int numread = is.read(buf);
					if (numread == -1)
						break;
					FOS.write(buf, 0, numread);
				} while (true);
				is.close();
				doPrepare(soundFile);
				isDownloading = false;
				FOS.flush();
				if (FOS != null) {
					FOS.close();
				}
			} catch (Exception e1) {
				// Any failure deletes the partial file so it is never taken as cached, reports an
				// error and clears the download flag.
				e1.printStackTrace();
				soundFile.delete();// 下载不完整的文件不留作缓存
				mHandler.sendEmptyMessage(ERROR_VIEW);
				isDownloading = false;
			}
		} else {
			doPrepare(soundFile);
		}
	}
	/**
	 * Resets the player, points it at the cached file and prepares synchronously; success fires
	 * the OnPreparedListener set by the click handler. On failure it reports an error and calls
	 * playFail on mBubbleListener when one is set. Returns whether preparation succeeded.
	 */
	private boolean doPrepare(File soundFile) {
		boolean flag = false;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(soundFile.getAbsolutePath());
			mediaPlayer.prepare();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(ERROR_VIEW);
			if (mBubbleListener != null) {
				mBubbleListener.playFail(mContext);
			}
		}
		return flag;
	}

	private class BubbleHandler extends Handler {

		/**
		 * Acts on the code after the superclass has routed the message, so every view change runs
		 * on the handler's thread.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case PREPARE_VIEW:
				setLoadingView();
				break;
			case START_VIEW:
				setPlayingView();
				break;
			case STOP_VIEW:
				setStopView();
				break;
			case ERROR_VIEW:
			    setErrorView();
				break;
			case 1007:
				setStopView();
				break;
			default:
				break;
			}
		}
	}

	// 播放
	private void setPlayingView() {
		// 播放动画
		if (curvoice.equals("1")){
			noeplayview.setImageResource(R.anim.bubble_anim);
		}else if(curvoice.equals("0")){
			noeplayview.setImageResource(R.anim.right_bubble_anim);
		}
		// Keeps the started animation so that setStopView and setErrorView can stop it later.
		mAnimationDrawable = (AnimationDrawable) noeplayview.getDrawable();
		mAnimationDrawable.start();
	}

	
	// 停止播放
	private void setStopView() {
		// Stops any running animation and puts back the idle icon: the left icon for replies whose
		// doctor flag is "1", the other icon otherwise.
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()){
			mAnimationDrawable.stop();
		}
		if(noeplayview != null) {
			if(model.mtranferList.get(curpostion).getIsDoctor().equals("1")){
				noeplayview.setImageResource(R.drawable.ic_bubble_normal_left);
			}else{
				noeplayview.setImageResource(R.drawable.ic_bubble_normal);
			}
		}
	}

	private void setLoadingView() {
	}
	
	//加载错误或者异常时取消加载,并进行停止动画
	private void setErrorView() {
		// Same restoration as setStopView, reached from download and prepare failures.
		if (mAnimationDrawable != null && mAnimationDrawable.isRunning()){
			mAnimationDrawable.stop();
		}
		if(model.mtranferList.get(curpostion).getIsDoctor().equals("1")){
			noeplayview.setImageResource(R.drawable.ic_bubble_normal_left);
		}else{
			noeplayview.setImageResource(R.drawable.ic_bubble_normal);
		}
	}

	//设置答复已读
	private class SetReplyRead extends AsyncTask<String, Integer, String> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		/**
		 * Sends curreplyId as ReplyId under the action name "SetReplyRead", with the request
		 * signed through DataForApi, and returns the raw response text.
		 */
		@Override
		protected String doInBackground(String... params) {
			/*提交的数据*/
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("ReplyId", curreplyId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://svrapi.example/WebServiceMobileClientApi.asmx/Excute";
			String strResult = HttpUtils.doPost(url, new DataForApi(mContext, "SetReplyRead", jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}
	
		@Override
		protected void onPostExecute(String result) {
			// A response Code of "0" sets the read flag of the reply at curpostion to "1" and
			// redraws, which hides its unread dot. curpostion is read when the response arrives,
			// so the update targets the reply selected at that moment.
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getString("Code").equals("0")){
					/*设置答复已读*/
					model.mtranferList.get(curpostion).setIsRead("1");
					notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
		}
	}
	
	/*播放语音监听*/
	private BubbleListener mBubbleListener;

	/*图片首次显示时渐显*/
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so across all adapters each URI fades in over 500 ms only on
		 * its first successful load in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
