/*
 * Shows another forum user's profile and lets the viewer follow or unfollow that user. onCreate
 * reads the HuanYouDetail passed by the caller, binds the views, and starts QueryUserInfo. When
 * that query succeeds, its reply replaces mHuanYouDetail and initData fills the name, counts,
 * gender icon, follow button, forum rows and post list. ChangeAttentionTask sends the follow
 * toggle and, on success, updates the button, the fan count and the isAttend flag locally without
 * querying again. Taps on the fans, follows, forums and posts areas open list screens that carry
 * the current detail or its user id and type.
 */
package com.raltatra.doctor.bbs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.L;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.huanyou.chat.XMPPHelper;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.ToastDialog;

import org.json.JSONException;
import org.json.JSONObject;

// 好友信息主页
public class HuanYouInfoActivity extends BaseActivity implements
		OnClickListener {
	
	private TextView activity_back_btn, mTitle;
	/**
	 * Starts as the caller's object, is replaced wholesale when QueryUserInfo succeeds, and is
	 * then changed in place by ChangeAttentionTask (isAttend, fansCount).
	 */
	private HuanYouDetail mHuanYouDetail;
	private ImageView head, gender;
	private TextView name;
	
	private Button atten_btn;
	private TextView fans, attens, block_count, post_count;
	private LinearLayout fansLay, attentLay, block_lay, post_lay;
	private RelativeLayout block_main_lay, post_main_lay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_friend_info);
		// The launching Intent must carry extras holding a serializable under "mHuanYouDetail";
		// with no extras, getExtras() returns null and this line throws.
		mHuanYouDetail = (HuanYouDetail) getIntent().getExtras().getSerializable("mHuanYouDetail");
		
		// Only an exactly empty userId is replaced by the person id; a null userId is left as it
		// is.
		if("".equals(mHuanYouDetail.getUserId())){
			mHuanYouDetail.setUserId(mHuanYouDetail.getPersonId());
		}
		
		initMainUI();
		// Offline, only a toast appears and the layout keeps its placeholder values; no retry is
		// scheduled.
		if (!DeviceInfo.isNetworkConnected(context)) {
			ToastDialog.showToast(context, getString(R.string.network_error));
		} else {
			new QueryUserInfo().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initMainUI() {
		activity_back_btn = (TextView) findViewById(R.id.comm_top_bar_left_btn);
		mTitle = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		head = (ImageView) findViewById(R.id.head);
		gender = (ImageView) findViewById(R.id.gender);
		name = (TextView) findViewById(R.id.name);
		atten_btn = (Button) findViewById(R.id.atten_btn);
		fans = (TextView) findViewById(R.id.fans);
		attens = (TextView) findViewById(R.id.attens);
		block_count = (TextView) findViewById(R.id.block_count);
		post_count = (TextView) findViewById(R.id.post_count);
		fansLay = (LinearLayout) findViewById(R.id.fansLay);
		attentLay = (LinearLayout) findViewById(R.id.attentLay);
		block_lay = (LinearLayout) findViewById(R.id.block_lay);
		post_lay = (LinearLayout) findViewById(R.id.post_lay);
		block_main_lay = (RelativeLayout) findViewById(R.id.block_main_lay);
		post_main_lay = (RelativeLayout) findViewById(R.id.post_main_lay);
		activity_back_btn.setOnClickListener(this);
		fansLay.setOnClickListener(this);
		attentLay.setOnClickListener(this);
		block_main_lay.setOnClickListener(this);
		post_main_lay.setOnClickListener(this);
		atten_btn.setOnClickListener(this);
		mTitle.setText("患友信息");
		// The same UserPreference value is sent as MyId and UserId in the requests, so the follow
		// button is hidden when the viewed id equals it.
		if(mHuanYouDetail.getUserId().equals(UserPreference.getUserInfo(0, context))){
			atten_btn.setVisibility(View.GONE);
		}else{
			atten_btn.setVisibility(View.VISIBLE);
		};
	}

	/**
	 * Called only from QueryUserInfo.onPostExecute after a Code "0" reply. The name falls back
	 * from nickname to user name to user id; for example, nickname "" and user name "li" display
	 * "li".
	 */
	private void initData() {
		ImageUtils.setImageFast(mHuanYouDetail.getImgUrl(), head,
				R.drawable.user_default);
		if (!mHuanYouDetail.getNickName().equals("")) {
			name.setText(mHuanYouDetail.getNickName());
		} else if (!mHuanYouDetail.getUserName().equals("")) {
			name.setText(mHuanYouDetail.getUserName());
		} else {
			name.setText(mHuanYouDetail.getUserId());
		}
		fans.setText(mHuanYouDetail.getFansCount());
		attens.setText(mHuanYouDetail.getAttentCount());
		block_count.setText(mHuanYouDetail.getForumNum());
		post_count.setText(mHuanYouDetail.getPostNum());
		// 0男 1女
		if ("0".equals(mHuanYouDetail.getSex())) {
			gender.setImageResource(R.drawable.icon_bbs_male);
		} else if ("1".equals(mHuanYouDetail.getSex())) {
			gender.setImageResource(R.drawable.icon_bbs_female);
		} else {
			gender.setVisibility(View.GONE);
		}

		showAttendState(mHuanYouDetail.getIsAttend());

		// Both methods append to their containers without clearing them, and their only caller
		// runs once per screen.
		showBlocks();
		showPosts();
	}
	
	/**
	 * Only "1" counts as following and shows the outlined "取消关注" style; any other value, including
	 * null, shows the green "+关注" style.
	 */
	private void showAttendState(String isAttend) {
		if ("1".equals(isAttend)) {
			atten_btn.setBackgroundResource(R.drawable.activity_white_with_green_stroke3);
			atten_btn.setTextColor(getResources().getColor(R.color.activity_title));
			atten_btn.setText("取消关注");
		} else {
			atten_btn.setBackgroundResource(R.drawable.activity_green_with_c_p3);
			atten_btn.setTextColor(getResources()
					.getColor(R.color.white));
			atten_btn.setText("+关注");
		}

	}
	
	private void showBlocks() {
		// At most six forums are shown, two per row. For 5 forums, line = 2 + 1 = 3 rows, and the
		// last row holds one item; 9 forums are capped to 6 and give 3 rows.
		int size = mHuanYouDetail.getMyForum().size() <= 6 ? mHuanYouDetail.getMyForum().size() : 6;
		int line = size / 2 + (size % 2 == 0 ? 0 : 1);
		// ConfigUtils converts 5 into padd; rows use four times padd at the sides and one padd
		// above and below.
		int padd = (int) ConfigUtils.typedValueApplyDimension(this, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		try {
			for (int i = 0; i < line; i++) {
				RelativeLayout itemLay = new RelativeLayout(this);
				itemLay.setLayoutParams(params);
				itemLay.setPadding(padd * 4, padd, padd * 4, padd);

				for (int j = 0; j < 2; j++) {
					// When the count is odd, the last row stops after its left item.
					if (i * 2 + j < size) {
						addBlockItem(itemLay, mHuanYouDetail.getMyForum().get(i * 2 + j).getForumName(), j);
					} else {
						break;
					}
				}
				block_lay.addView(itemLay);
			}
		} catch (Exception e) {
			L.e(e.toString());
		}
	}

	private void showPosts() {
		// Unlike the forum rows, every post is listed, with each one cut to three lines and ending
		// in an ellipsis.
		int size = mHuanYouDetail.getMyPost().size();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int padd = (int) ConfigUtils.typedValueApplyDimension(this, 5);
		try {
			for (int i = 0; i < size; i++) {
				TextView postTv = new TextView(this);
				postTv.setMaxLines(3);
				postTv.setEllipsize(TextUtils.TruncateAt.END);
				postTv.setText(XMPPHelper.convertNormalStringToSpannableString(context, mHuanYouDetail.getMyPost().get(i).getPostContent(), true));
				postTv.setTextColor(getResources().getColor(R.color.gray_text));
				postTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				postTv.setGravity(Gravity.CENTER_VERTICAL);
				postTv.setLayoutParams(params);
				postTv.setPadding(padd * 4, padd, padd * 4, padd);
				post_lay.addView(postTv);

			}
		} catch (Exception e) {
			L.e(e.toString());
		}
	}
	
	private void addBlockItem(RelativeLayout lay, String blockName, int pos) {
		TextView blockTv = new TextView(this);
		blockTv.setText(blockName);
		blockTv.setTextColor(getResources().getColor(R.color.gray_text));
		blockTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		blockTv.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Column 0 is pinned left and column 1 right, both centered vertically; any other pos gets
		// no placement rules.
		if (pos == 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if (pos == 1) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		blockTv.setLayoutParams(params);
		lay.addView(blockTv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.atten_btn:// 关注 取消
			if (DeviceInfo.isNetworkConnected(context)) {
				new ChangeAttentionTask().execute();
			} else {
				ToastDialog.showToast(context, getString(R.string.network_error));
			}
			break;
		// The fans and follows areas open the same list screen, told apart by isQueryFans "1" for
		// fans and "0" for follows.
		case R.id.fansLay:
			Intent go_Intent = new Intent(context, BBSFansAndAttendListActivity.class);
			go_Intent.putExtra("HuanYouDetail",mHuanYouDetail);
			go_Intent.putExtra("isQueryFans", "1");
			startActivity(go_Intent);
			break;
		case R.id.attentLay:
			Intent go_Intent1 = new Intent(context, BBSFansAndAttendListActivity.class);
			go_Intent1.putExtra("HuanYouDetail",mHuanYouDetail);
			go_Intent1.putExtra("isQueryFans", "0");
			startActivity(go_Intent1);
			break;
		case R.id.block_main_lay:
			Intent go_Intent2 = new Intent(context, BBSMainAddForum.class);
			// canEdit is passed as the string "false", not as a boolean.
			go_Intent2.putExtra("Class", "HuanYouInfoActivity");
			go_Intent2.putExtra("HuanYouDetail",mHuanYouDetail);
			go_Intent2.putExtra("canEdit", "false");
			startActivity(go_Intent2);
			break;
		case R.id.post_main_lay:
			Intent go_Intent3 = new Intent(context, BBSMorePostActivity.class);
			go_Intent3.putExtra("UserId",mHuanYouDetail.getUserId());
			go_Intent3.putExtra("UserType", mHuanYouDetail.getUserType());
			startActivity(go_Intent3);
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// RESULT_OK is set before finish so the caller receives it, and the key event is still
		// passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a progress dialog in onPreExecute and closes it in onPostExecute, whatever the
	 * outcome.
	 */
	private class QueryUserInfo extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在查询");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("UserId", "".equals(mHuanYouDetail.getUserId()) ? mHuanYouDetail.getPersonId() : mHuanYouDetail.getUserId());
				jsonObject2.put("MyId", UserPreference.getUserInfo(0, context));
				// MyType is always "1", and the same constant is sent as UserType in
				// ChangeAttentionTask.
				jsonObject2.put("MyType", "1");
				jsonObject2.put("UserType", mHuanYouDetail.getUserType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This query uses the unsigned parameter form from DataForApi, whereas the follow
			// request uses the signed form.
			String strResult = HttpUtils
					.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(context, "QueryPatientInfo2", jsonObject2)
									.getNameValuePairWithoutSign());
			return strResult.toString();
		}

		protected void onPostExecute(String result) {
			dismissProgressDialog();
			JSONObject jo3;
			try {
				jo3 = new JSONObject(result);
				final String resultCode = jo3.getString("Code");
				if (resultCode.equals("0")) {
					JSONObject data = jo3.getJSONObject("Data");
					// The id and type are saved before the bean is replaced and restored
					// afterwards, so later requests and navigation keep the values the screen was
					// opened with, whatever the returned Data holds.
					String checkMemberID = mHuanYouDetail.getUserId();
					String checkMemberType = mHuanYouDetail.getUserType();
					mHuanYouDetail = JsonUtil.Json2T(data.toString(),
							HuanYouDetail.class);
					mHuanYouDetail.setUserId(checkMemberID);
					mHuanYouDetail.setUserType(checkMemberType);
				
					initData();
				} else if (resultCode.equals("-2")) {
					Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The direction of the toggle is taken from the current isAttend value each time the task
	 * runs.
	 */
	private class ChangeAttentionTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if ("1".equals(mHuanYouDetail.getIsAttend())) {
				showProgressDialog("正在取消...");
			} else {
				showProgressDialog("正在关注...");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("UserId", UserPreference.getUserInfo(
						0, context));
				jsonObject2.put("UserType", "1");
				jsonObject2.put("PersonId", "".equals(mHuanYouDetail.getUserId()) ? mHuanYouDetail.getPersonId() : mHuanYouDetail.getUserId());
				jsonObject2.put("PersonType", mHuanYouDetail.getUserType());
				// ActionType "0" unfollows when isAttend is "1", and "1" follows in every other
				// case.
				jsonObject2.put("ActionType",
						"1".equals(mHuanYouDetail.getIsAttend()) ? "0" : "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strResult = HttpUtils
					.doPost("https://api.example/WebServiceMobileClientApi.asmx/Excute",
							new DataForApi(context, "BBSPayAttention",
									jsonObject2).getNameValueWithSign());
			return strResult.toString();
		}

		protected void onPostExecute(String result) {
			dismissProgressDialog();
			JSONObject jo3;
			try {
				jo3 = new JSONObject(result);
				final String resultCode = jo3.getString("Code");
				if (resultCode.equals("0")) {
					// Each ternary here reads isAttend before it is flipped below, so the flip
					// must stay last. For example, with isAttend "1" and fansCount "12", the
					// button becomes "+关注", the count becomes "11", the toast reads "取消关注成功！", and
					// then isAttend becomes "0".
					showAttendState("1".equals(mHuanYouDetail.getIsAttend()) ? "0"
							: "1");

					// fansCount must be a decimal integer string for Integer.valueOf; the label
					// and the bean are set from the same computed value.
					fans.setText("1"
									.equals(mHuanYouDetail.getIsAttend()) ? String.valueOf(Integer
									.valueOf(mHuanYouDetail
											.getFansCount()) - 1)
									: String.valueOf(Integer
											.valueOf(mHuanYouDetail
													.getFansCount()) + 1));
					mHuanYouDetail
							.setFansCount("1".equals(mHuanYouDetail.getIsAttend()) ? String
									.valueOf(Integer.valueOf(mHuanYouDetail
											.getFansCount()) - 1)
									: String.valueOf(Integer
											.valueOf(mHuanYouDetail
													.getFansCount()) + 1));
					ToastDialog.showToast(
							context,
							"1".equals(mHuanYouDetail.getIsAttend()) ? "取消关注成功！"
									: "关注成功！");
					mHuanYouDetail
							.setIsAttend("1".equals(mHuanYouDetail.getIsAttend()) ? "0"
									: "1");
				} else if (resultCode.equals("-2")) {
					Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, jo3.getString("Msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Logs when the service connects and does nothing when it disconnects.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			L.i("HuanYouInfoActivity onServiceConnected ");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
}
