/*
 * Shows the replies to one question and lets the doctor answer by text or by a held-down voice
 * recording. Replies are fetched ten per page on a background thread, and each result goes to
 * `handler`, which appends it to `model.mtranferList` and sets END after a short page; scrolling
 * to the bottom asks for the next page. For voice, touch-down creates a recorder and long-press
 * starts it along with a timing thread. Release or the MAX_TIME limit stops it, and the file is
 * sent through `UploadMyAudio`, whose success starts `AddReplyTask`. `RECODE_STATE`, `recodeTime`,
 * `overtime`, `audiourl` and `mRecodeFile` are shared by the UI thread, the timing thread and the
 * tasks.
 */
package com.raltatra.doctor.onlinechat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.AnimationHandler;
import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.adapter.DoctorAnswerListAdapter;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.a.model.QueryquestionDetailModel;
import com.raltatra.doctor.a.model.bean.DeptReplyDetail;
import com.raltatra.doctor.a.model.bean.QuestionDetail;
import com.raltatra.doctor.util.FileUtils;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.MyRecorder;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情界面
 */
public class QuestionDetailActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_right_btn, upfling;
	private TextView comm_top_bar_mid_text;
	private ListView answer_listview;
	private QueryquestionDetailModel model = new QueryquestionDetailModel();
	private DoctorAnswerListAdapter adapter;
	/**
	 * Set true by the fetch thread and cleared by `handler` after every result, so a scroll cannot
	 * start a second fetch while one is running.
	 */
	private boolean loading = false;// 是否正在加载数据
	/**
	 * Starts at LOAD and becomes END after a page of fewer than 10 items or a NO_DATA result; once
	 * it is END, scrolling stops requesting pages.
	 */
	private int currentState = LOAD;
	/**
	 * The first four constants are the `what` codes sent from `loadMoreMessage` to `handler`; LOAD
	 * and END are only values of `currentState`.
	 */
	private static final int LOAD_DATA_SUCCESS = 1;
	private static final int LOAD_DATA_FAIL = 2;
	private static final int NO_DATA = 3;
	private static final int JSON_EXCEPTION = 4;
	private static final int LOAD = 5;
	private static final int END = 6;
	/**
	 * One-based page last requested; it is incremented before a fetch and stepped back when that
	 * page fails.
	 */
	private int pageIndex = 1;
	private View bottom_send_answer_layout;
	private EditText question_reply_edit_text;
	private Button question_reply_send_btn;
	private Button picturemessage;
	private Button voicebtn;
	private ImageView voice_switch_btn;
	/**
	 * True while the hold-to-record button replaces the text box; `voice_switch_btn` flips it.
	 */
	private Boolean btn_vocie = false;

	/**
	 * May be null; `onCreate` only reads it for `isCanReply` after a null check, but the
	 * non-"true" branch reads it directly.
	 */
	private QuestionDetail questionDetail = null;// 得到上个Activity的对象；
	private Dialog dialog;
	private ImageButton dialog_image;

	private ImageView voiceview;
	private boolean firstTime = true;
	/**
	 * Holds the "isMyQuetion" extra; "true" takes the id from the "QuestionId" extra and always
	 * shows the reply bar.
	 */
	private String isMyQuetion = null;
	private String questionId = null;
	/**
	 * Cap in seconds. The timing thread posts message 16 once `recodeTime` reaches it, and a value
	 * of 0 disables the cap.
	 */
	private static int MAX_TIME = 60;
	private static int MIX_TIME = 1;// 设置语音留言的时间最短不能少于1秒
	private static int RECORD_NO = 0;// 不在录音
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成录音
	/**
	 * Static recording state holding RECORD_NO, RECORD_ING or RECODE_ED; the timing loop runs only
	 * while it is RECORD_ING.
	 */
	private static int RECODE_STATE = 0;
	/**
	 * Seconds recorded, added in 0.2 steps by the timing thread. It is reset when that thread
	 * starts and after a reply succeeds, and is sent rounded as AudioTime.
	 */
	private static float recodeTime = 0.0f;
	/**
	 * Last sampled recorder amplitude, mapped to an image by `setDialogImage`.
	 */
	private static double voiceValue = 0.0;
	private MyRecorder mdocRecorder;

	private static boolean playState = false; // 播放状态
	/**
	 * Empty means a text reply. It is set from the upload result and cleared on a mode switch, and
	 * `AddReplyTask` sends audio fields only when it is non-empty.
	 */
	private String audiourl = "";
	/**
	 * Sent as the Content of every voice reply.
	 */
	private String voicetext = "这是音频文件，请到手机客户端收听";
	/**
	 * True means a finished recording should be sent; sliding the finger above the button clears
	 * it to cancel.
	 */
	private boolean overtime = true;
	/**
	 * Shared with the adapter for in-list playback; it is stopped in `onPause` and released in
	 * `onDestroy`.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	int ret = 0;
	private Thread timeThread;
	/**
	 * File that `UploadMyAudio` reads in the background and deletes once the upload succeeds.
	 */
	File mRecodeFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		// The isMyQuetion extra must be present, since `equals` is called on it. An empty value
		// leaves `questionId` null.
		questionDetail = (QuestionDetail) this.getIntent().getSerializableExtra(
						"questionInfo");
		isMyQuetion = (String) this.getIntent().getExtras().get("isMyQuetion");
		if (!isMyQuetion.equals("")) {
			if (isMyQuetion.equals("true")) {
				questionId = (String) this.getIntent().getExtras()
						.get("QuestionId");
			} else {
				// For another doctor's question, the id comes from the serialized
				// `questionDetail`, which must then be non-null.
				questionId = questionDetail.getQuestionId();
			}

		}
		setupView();

		// Runs after `setupView`, so `isCanReply` can hide the bar that `setupView` just showed
		// for an own question.
		if (questionDetail != null) {
			bottom_send_answer_layout
					.setVisibility(questionDetail.isCanReply() ? View.VISIBLE
							: View.GONE);
		}
		// Loads page 1; only this first call shows the progress dialog.
		loadMoreMessage(pageIndex);
	}

	public void setupView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn = (TextView) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);

		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		voice_switch_btn = (ImageView) findViewById(R.id.voice_switch_btn);
		voicebtn = (Button) findViewById(R.id.voice_input);
		comm_top_bar_mid_text.setText("问题详情");
		bottom_send_answer_layout = findViewById(R.id.bottom_send_answer_layout);
		question_reply_edit_text = (EditText) findViewById(R.id.question_reply_edit_text);
		question_reply_send_btn = (Button) findViewById(R.id.question_reply_send_btn);
		picturemessage = (Button) findViewById(R.id.picture_btn);

		// `onCreate` may hide the bar again afterwards, based on `questionDetail`.
		if (isMyQuetion.equals("true")) {
			bottom_send_answer_layout.setVisibility(View.VISIBLE);
		}
		picturemessage.setOnClickListener(this);
		question_reply_send_btn.setOnClickListener(this);
		answer_listview = (ListView) findViewById(R.id.answer_listview);
		// The adapter reads `model` directly, so entries added to `mtranferList` appear after
		// `notifyDataSetChanged`.
		adapter = new DoctorAnswerListAdapter(this, model, mediaPlayer);
		answer_listview.setAdapter(adapter);
		answer_listview.setOnScrollListener(this);
		voice_switch_btn.setOnClickListener(this);
		// One full-screen dialog is built here and reused for every recording; its image and hint
		// views change during ACTION_MOVE and on amplitude samples.
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.talk_layout);
		dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
		voiceview = (ImageView) dialog.findViewById(R.id.voiceview);
		upfling = (TextView) dialog.findViewById(R.id.upfling);

		// Fires after ACTION_DOWN has created `mdocRecorder`. `RECODE_STATE` is set to RECORD_ING
		// before `myThread` so the timing loop runs. If `start` throws, the state stays unchanged,
		// so the later release does nothing.
		voicebtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				System.out.println("********OnLongClickListener");
				try {
					mdocRecorder.start();
					overtime = true;
					if (RECODE_STATE != RECORD_ING) {
						RECODE_STATE = RECORD_ING;
					}
					showVoiceDialog();
					myThread();
				}catch (IllegalStateException e) {
					ToastDialog.showToast(QuestionDetailActivity.this, "请检查录音权限是否开启");
					System.out.println("IllegalStateException");
					e.printStackTrace();
				} 
				catch (Exception e) {
					ToastDialog.showToast(QuestionDetailActivity.this, "请检查录音权限是否开启");
					System.out.println("IOException");
					e.printStackTrace();
				}
				return false;
			}
		});
		// Returns false for every event so the long-press detection keeps working.
		voicebtn.setOnTouchListener(new OnTouchListener() {
			// `getY` is relative to the button's top, so a finger more than 50 px above the button
			// counts as the cancel gesture.
			int yLeng = -50;

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					// A fresh recorder on every touch; the long-press handler starts this
					// instance.
					mdocRecorder = new MyRecorder();
					System.out.println("ACTION_DOWN()");
					break;

				case MotionEvent.ACTION_UP:

					// Acts only if recording is in progress. If the time limit already fired, the
					// state is RECODE_ED and the release is ignored.
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						voiceValue = 0.0;
						// For example, a release at 0.8 s shows the too-short toast, stops the
						// recorder and uploads nothing.
						if (recodeTime < MIX_TIME) {
							showWarnToast();
							voicebtn.setText("长按录音");
							RECODE_STATE = RECORD_NO;
							mdocRecorder.stop();
						} else {
							voicebtn.setText("长按录音");
							mdocRecorder.stop();
							if (recodeTime >= 1) {
								mRecodeFile = new File(FileUtils.VOICE
										+ FileUtils.VOICE_NAME);// 此处mRecodeFile是语音文件路径
							}

							// Sends only if not cancelled by sliding and the file exists; a
							// zero-length file is reported as a permission failure instead.
							if (overtime && mRecodeFile != null
									&& mRecodeFile.exists()
									&& recodeTime >= 1) {
								// 上传原始文件
								if (mRecodeFile.length() == 0) {
									ToastDialog.showToast(QuestionDetailActivity.this, "录音失败，请尝试开启录音权限");
								} else {
									new UploadMyAudio()
											.execute(new String[] {});
								}
							}

						}

					}

					break;

				case MotionEvent.ACTION_MOVE:

					// 手指上滑到按钮上方时提示松开取消发送
					if (event.getY() < yLeng) {
						overtime = false;
						dialog_image.setVisibility(View.GONE);
						voiceview.setImageResource(R.drawable.rcd_cancel_icon);
						upfling.setText("松开手指，取消发送");
						upfling.setTextColor(Color.RED);

					} else {
						// Sliding back below the threshold re-enables sending and restores the
						// normal hint.
						overtime = true;
						dialog_image.setVisibility(View.VISIBLE);
						voiceview.setImageResource(R.drawable.voice_rcd_hint);
						upfling.setText("手指上滑,取消发送");
						upfling.setTextColor(Color.WHITE);
					}

					break;

				default:
					break;
				}

				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.picture_btn:
			// `TuWenActivity` returns through `onActivityResult` with request code 0.
			Intent mIntent = new Intent(this,
					TuWenActivity.class);
			mIntent.putExtra("questionId", questionId);
			startActivityForResult(mIntent, 0);
			break;

		case R.id.voice_switch_btn:
			// Clears any pending audio URL so the next text send carries no audio fields.
			audiourl = "";
			if (btn_vocie) {
				voicebtn.setVisibility(View.GONE);
				question_reply_edit_text.setVisibility(View.VISIBLE);
				btn_vocie = false;
				voice_switch_btn
						.setImageResource(R.drawable.chatting_setmode_msg_btn_normal);

			} else {
				voicebtn.setVisibility(View.VISIBLE);
				question_reply_edit_text.setVisibility(View.GONE);
				voice_switch_btn
						.setImageResource(R.drawable.chatting_setmode_voice_btn_normal);

				btn_vocie = true;
			}
			break;

		case R.id.question_reply_send_btn:
			replyQuestion();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback when leaving the screen; the player is kept until `onDestroy` releases
		// it.
		mediaPlayer.stop();
		AnimationHandler animationHandler = new AnimationHandler();
		animationHandler.getStopAnimation().sendEmptyMessage(1007);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

	// 录音时间太短时Toast
	void showWarnToast() {
		// A custom centred toast with an icon and text, shown when a recording is under one
		// second.
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.icon_chat_talk_no);

		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);

		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);

		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns three random digits, for example "407", which the upload appends to the file name
	 * after the timestamp and user id.
	 */
	public String getRandom() {
		StringBuffer buf = new StringBuffer();
		Random random = new Random();
		for (int i = 0; i < 3; i++) {
			buf.append(random.nextInt(10));
		}
		return buf.toString();
	}

	/**
	 * Buckets double from 200, so 500 gives amp3. Exact boundary values such as 200 or 400, and
	 * values of 12800 or more, match no branch and keep the previous image.
	 */
	void setDialogImage() {
		if (voiceValue < 200.0) {
			dialog_image.setImageResource(R.drawable.amp1);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			dialog_image.setImageResource(R.drawable.amp2);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			dialog_image.setImageResource(R.drawable.amp3);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			dialog_image.setImageResource(R.drawable.amp4);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			dialog_image.setImageResource(R.drawable.amp5);
		} else if (voiceValue > 3200.0 && voiceValue < 6400) {
			dialog_image.setImageResource(R.drawable.amp6);
		} else if (voiceValue > 6400.0 && voiceValue < 12800) {
			dialog_image.setImageResource(R.drawable.amp7);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child result of 0 reloads the thread. With 23 items, x = 3, so those 3 are removed
		// and the current page is fetched again. With 20 items, x = 0, so the next page is
		// fetched.
		switch (resultCode) {
		case 0:
			int x = model.mtranferList.size() % 10;
			if (x == 0) {
				loadMoreMessage(++pageIndex);
			} else {
				for (int i = 0; i < x; i++) {
					model.mtranferList.remove(model.mtranferList.size() - 1);
				}
				loadMoreMessage(pageIndex);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
 
	// 开启音频动画
	private void showVoiceDialog() {
		dialog.show();

	}
 
	// 开启录音计时线程
	private void myThread() {
		// Starts a new thread for each long press; it ends once `RECODE_STATE` leaves RECORD_ING.
		timeThread = new Thread(ImageThread);
		timeThread.start();
	}

	private Runnable ImageThread = new Runnable() {

		// Created while the activity is constructed on the main thread, so its messages run on the
		// UI thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The time limit was reached. This stops and sends the recording as a release
				// would, but it reads the file from external storage "myvoice/voice.amr".
				case 16:
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						mdocRecorder.stop();

						voiceValue = 0.0;
						mRecodeFile = new File(Environment
								.getExternalStorageDirectory(),
								"myvoice/voice.amr");
						// 上传原始文件
						if (overtime && mRecodeFile != null
								&& mRecodeFile.exists() && recodeTime >= 1) {
							// Cleared once the upload starts; a successful upload sets it true
							// again.
							overtime = false;
							if (mRecodeFile.length() == 0) {
								ToastDialog.showToast(QuestionDetailActivity.this, "录音失败，请尝试开启录音权限");
							} else {
								new UploadMyAudio().execute(new String[] {});
							}
						}

						if (recodeTime < 1) {
							showWarnToast();
							voicebtn.setText("长按录音");
							RECODE_STATE = RECORD_NO;
						} else {
							voicebtn.setText("长按录音");
						}
					}
					break;
				// One amplitude sample: updates the button label and the level image.
				case 17:
					voicebtn.setText("正在录音");
					setDialogImage();
					break;
				}
			}

		};

		@Override
		public void run() {
			// Reset at the start of each recording, so the count covers only this session.
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				// After the limit, message 16 is posted on every pass until the UI thread changes
				// `RECODE_STATE`.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					handler.sendEmptyMessage(16);
				} else {
					try {
						Thread.sleep(200);// 每200毫秒采样一次
						recodeTime += 0.2;// 累加录音时长（秒）
						// Checked again because the finger may be released during the sleep.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = mdocRecorder.getAmplitude();
							handler.sendEmptyMessage(17);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Sends the recording as bytes inside a JSON body. On Code "0" it stores ImgUrl as `audiourl`,
	 * deletes the file, resets `overtime` and sends the voice reply through `AddReplyTask`.
	 */
	private class UploadMyAudio extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在发送");
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("FileBytes",
						ImageUtils.getByteByFile(mRecodeFile));
				jsonObject2.put("Type", "10");
				// The name is made from the time in milliseconds, the user id, three random digits
				// and ".amr".
				jsonObject2.put("FileName",
						System.currentTimeMillis()
								+ UserPreference.getUserInfo(0,
										QuestionDetailActivity.this)
								+ getRandom() + ".amr");
				jsonObject2.put("UserId", UserPreference.getUserInfo(0,
						QuestionDetailActivity.this));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			String PostData = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
					(new DataForApi(context, "UploadFile", jsonObject2))
							.getNameValueWithSign());

			return PostData.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();

			JSONObject jo3;
			try {
				// A response that is not JSON, or one without Data, lands in the catch; the
				// progress dialog is already gone and no message is shown.
				jo3 = new JSONObject(result);
				String resultCode = jo3.getString("Code");
				JSONObject mData = jo3.getJSONObject("Data");
				if (resultCode.equals("0")) {
					audiourl = mData.getString("ImgUrl");
					mRecodeFile.delete();
					overtime = true;
					AddReplyTask saveAsyncTask = new AddReplyTask();
					saveAsyncTask.execute(voicetext.toString());
				} else {
					ToastDialog.showToast(QuestionDetailActivity.this,
							jo3.getString("Msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 添加回复内容
	 */
	private class AddReplyTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Both fields are set in `doInBackground` and read in `onPostExecute`, which `AsyncTask`
		 * runs afterwards.
		 */
		private String replyContentStr;

		private String replyTime;

		@Override
		protected Boolean doInBackground(String... params) {
			replyContentStr = params[0];
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("DoctorId",
						UserPreference.getUserInfo(0, getApplicationContext()));
				jsonObject2.put("QuestionId", questionId);
				// AudioTime is `recodeTime` rounded half-up to whole seconds, so 7.6 gives "8" and
				// 2.4 gives "2". Content is URL-encoded in both branches.
				if (!audiourl.equals("")) {
					jsonObject2.put("AudioUrl", audiourl);
					jsonObject2
							.put("AudioTime",
									String.valueOf(new BigDecimal(recodeTime).setScale(0,
											BigDecimal.ROUND_HALF_UP)));
					jsonObject2.put("Content",
							ConfigUtils.getStringURLEncoder(replyContentStr));
				} else {
					jsonObject2.put("Content",
							ConfigUtils.getStringURLEncoder(replyContentStr));
				}

				String PostData = HttpUtils
						.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
								(new DataForApi(context, "AddQuestionReply",
										jsonObject2)).getNameValueWithSign());
				Log.e("回复%%%%%", PostData);
				JSONObject jo3 = new JSONObject(PostData);
				// Time is read before Code, so a response without Time throws and the task returns
				// false.
				replyTime = jo3.getString("Time");
				if (jo3.getString("Code").equals("0"))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success this builds a local entry that mirrors the sent reply, resets
			// `recodeTime`, scrolls to the last row and clears the text box.
			if (result) {
				DeptReplyDetail entity = new DeptReplyDetail();
				entity.setReplyTime(replyTime);
				entity.setContent(replyContentStr);
				entity.setDoctorPhoto(UserPreference.getUserInfo(2,
						getApplicationContext()));
				entity.setDoctorName(UserPreference.getUserInfo(1,
						getApplicationContext()));
				entity.setAudioUrl(audiourl);
				entity.setIsRead("0");
				entity.setIsDoctor("0");
				entity.setAudioTime(new BigDecimal(recodeTime).setScale(0,
						BigDecimal.ROUND_HALF_UP).toString());
				entity.setMsgType(false);
				recodeTime = 0.0f;
				model.mtranferList.add(entity);
				adapter.notifyDataSetChanged();
				answer_listview.setSelection(answer_listview.getCount() - 1);
				question_reply_edit_text.setText("");
			}
		}
	}

	/**
	 * 发布回复
	 */
	private void replyQuestion() {
		// Trimmed input that is empty is rejected before any request.
		String contString = question_reply_edit_text.getText().toString()
				.trim();
		if (contString.equals("")) {
			showToastMsg("发送消息不能为空！");
			return;
		}

		AddReplyTask task = new AddReplyTask();
		task.execute(new String[] { contString });
	}

	/**
	 * Main-thread handler for `loadMoreMessage` results. Every message dismisses the progress
	 * dialog, whatever its code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case LOAD_DATA_SUCCESS:
				ArrayList<DeptReplyDetail> replyarray = (ArrayList<DeptReplyDetail>) msg.obj;
				model.mtranferList.addAll(replyarray);
				adapter.notifyDataSetChanged();
				// A page of fewer than 10 items is treated as the last one; for example, 7 items
				// sets END.
				if (replyarray.size() < 10) {
					currentState = END;
				}
				break;

			// A Code "0" result with an empty list leaves `what` at 0, which matches no case here,
			// so only `loading` is reset.
			case LOAD_DATA_FAIL:

				break;
			case JSON_EXCEPTION:
				showToastMsg(getString(R.string.network_error));
				break;
			case NO_DATA:
				currentState = END;
				break;
			}
			// Always cleared, so a later scroll can fetch again.
			loading = false;
		};
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetches the next page only when the list has stopped on its last row, no fetch is
		// running and the end has not been reached.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)
				&& !loading && currentState != END) {
			loadMoreMessage(++pageIndex);
		}
	}

	/**
	 * 查询数据
	 * 
	 * @param page_Index 页码
	 */
	public void loadMoreMessage(final int page_Index) {
		if (firstTime) {
			showProgressDialog("载入中...");
			firstTime = false;
		}

		new Thread() {
			@Override
			public void run() {
				// Set on the worker thread and reset by `handler` after the message below is
				// delivered.
				loading = true;
				List<DeptReplyDetail> replyDetailList;
				// The message is always sent in `finally`, even when parsing throws.
				Message message = handler.obtainMessage();

				try {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("QuestionId", questionId);
					// A PageSize of 10 matches the size checks in `handler` and
					// `onActivityResult`.
					jsonObject2.put("PageIndex", String.valueOf(page_Index));
					jsonObject2.put("PageSize", String.valueOf(10));

					String PostData = HttpUtils.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
							(new DataForApi(context, "QueryReplyList",
									jsonObject2)).getNameValuePairWithoutSign());
					System.out.println("chaxun信息" + PostData.toString());
					JSONObject jo3 = new JSONObject(PostData);
					replyDetailList = new ArrayList<DeptReplyDetail>();
					DeptReplyDetail reply;
					String resultCode = jo3.getString("Code");
					if (resultCode.equals("0")) {
						JSONObject data = jo3.getJSONObject("Data");
						JSONArray mArray = data.getJSONArray("List");
						if (mArray != null && mArray.length() != 0) {
							for (int i = 0; i < mArray.length(); i++) {
								JSONObject mJo = mArray.getJSONObject(i);
								reply = new DeptReplyDetail();
								reply.setContent(mJo.getString("Content"));
								reply.setReplyTime(mJo.getString("ReplyTime"));
								// IsDoctor "0" maps to a `msgType` of false, as for replies added
								// locally.
								if (mJo.getString("IsDoctor").equals("0")) {
									reply.setMsgType(false);
								} else {
									reply.setMsgType(true);
								}
								reply.setUserName(mJo.getString("UserName"));
								reply.setUserPhoto(mJo.getString("UserPhoto"));
								reply.setNickName(mJo.getString("NickName"));
								reply.setDoctorName(mJo.getString("DoctorName"));
								reply.setDoctorPhoto(mJo
										.getString("DoctorPhoto"));
								reply.setAudioUrl(mJo.getString("AudioUrl"));
								reply.setAudioTime(mJo.getString("AudioTime"));
								reply.setIsRead(mJo.getString("IsRead"));
								reply.setReplyId(mJo.getString("ReplyId"));
								reply.setIsDoctor(mJo.getString("IsDoctor"));
								// Each reply's ImgList becomes a list of `DeptReplyDetail` entries
								// that hold only the photo paths.
								JSONArray mImgList = mJo.getJSONArray("ImgList");
								List<DeptReplyDetail> mImageList = new ArrayList<DeptReplyDetail>();
								for (int j = 0; j < mImgList.length(); j++) {
									JSONObject mJImage = mImgList
											.getJSONObject(j);
									DeptReplyDetail mImageDetail = new DeptReplyDetail();
									mImageDetail.setPhotoPath(mJImage
											.getString("PhotoPath"));
									mImageDetail.setPhotoPathMin(mJImage
											.getString("PhotoPathMin"));
									mImageList.add(mImageDetail);

								}
								reply.imgList = mImageList;
								replyDetailList.add(reply);

							}

							message.what = LOAD_DATA_SUCCESS;
							message.obj = replyDetailList;

						}

					} else if (resultCode.equals("-2")) {
						// Code "-2" and other failure codes step the page back, not below 1, and
						// report NO_DATA, which ends paging. Other codes also show the server Msg.
						if (--pageIndex < 1) {
							pageIndex = 1;
						}
						message.what = NO_DATA;
					} else {
						if (--pageIndex < 1) {
							pageIndex = 1;
						}
						message.what = NO_DATA;
						final String errorMsg = jo3.getString("Msg").toString();
						// Toast只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(QuestionDetailActivity.this,
										errorMsg,
										Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					// This step is not clamped: a failed page 1 leaves 0, so the next scroll
					// requests page 1 again.
					pageIndex--;// 该页未载入，下次滚动仍加载该页
					message.what = JSON_EXCEPTION;
				} finally {
					handler.sendMessage(message);
				}
			}
		}.start();
	}

}
