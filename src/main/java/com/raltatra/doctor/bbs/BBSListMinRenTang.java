/*
 * An Android screen that shows a paged ranking list, with a header row summarizing the signed-in
 * user's own rank, score, posts, replies and level. Pull-to-refresh, load-more and the first load
 * all go through requestData, using tag 1001 for the first load, 1002 for the next page and 1003
 * for a refresh. requestData sets the shared pageIndex and QUERY_TAG fields and starts
 * QueryMingrenListTask. That task posts the query off the main thread, then in onPostExecute fills
 * mModel, refreshes the adapter and redraws the header. Tapping a data row opens a user info
 * screen for that row's user.
 */
package com.raltatra.doctor.bbs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.L;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.bbs.adapter.BBSListMingrentangAdapter;
import com.raltatra.doctor.bbs.bean.BBSListMinRenTangDetail;
import com.raltatra.doctor.bbs.bean.BBSListMinRenTangModel;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.util.UserPreference;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.PullToRefreshView;
import com.raltatra.doctor.widget.ToastDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSListMinRenTang extends BaseActivity {

	private PullToRefreshView pullView;
	private CustomListView mingrentang_listview;
	private BBSListMingrentangAdapter mAdapter;
	private BBSListMinRenTangModel mModel = new BBSListMinRenTangModel();

	private TextView rank_tv_huitie, rank_tv_fatie, rank_tv_allpaiming,
			month_core, user_level;
	private TextView rank_tv_username;
	private ImageView rank_tv_ranking;
	private ImageView rank_iv_image;

	/**
	 * One-based page number read by the background task, so requestData must set it before the
	 * task starts.
	 */
	private int pageIndex = 1;
	/**
	 * Tag of the latest request; the task's onPreExecute and onPostExecute read it to decide on
	 * the progress dialog and on clearing the list.
	 */
	private int QUERY_TAG = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_list_mingrentang);
		initTitle();
		pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				requestData(1003);
			}
		});

		mingrentang_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are not data rows here, so data item i sits at position i+2;
				// for example, position 2 maps to mList.get(0).
				if (position > 1) {
					Intent intent = new Intent(context,
							HuanYouInfoActivity.class);
					HuanYouDetail mHuanYouDetail = new HuanYouDetail();
					mHuanYouDetail.setUserId(mModel.mList.get(position - 2)
							.getUserId());
					mHuanYouDetail.setUserType(mModel.mList.get(position - 2)
							.getUserType());
					intent.putExtra("mHuanYouDetail", mHuanYouDetail);
					startActivity(intent);
				}
			}
		});

		mingrentang_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestData(1002);
			}
		});
		// The adapter shares mModel, so changing mModel.mList and then calling
		// notifyDataSetChanged is how new rows appear.
		mAdapter = new BBSListMingrentangAdapter(context, mModel);
		mingrentang_listview.setAdapter(mAdapter);

		requestData(1001);
	}

	private void initTitle() {
		View activity_back_btn = findViewById(R.id.comm_top_bar_left_btn);
		activity_back_btn.setOnClickListener(clickEvent);
		TextView activity_title_content = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		activity_title_content.setText("积分榜");

		mingrentang_listview = (CustomListView) findViewById(R.id.mingrentang_listview);
		pullView = (PullToRefreshView) findViewById(R.id.pullView);

		View headView = LayoutInflater.from(context).inflate(
				R.layout.bbs_list_mingrentang_head, null);
		rank_tv_huitie = (TextView) headView.findViewById(R.id.rank_tv_huitie);
		rank_tv_fatie = (TextView) headView.findViewById(R.id.rank_tv_fatie);
		rank_tv_allpaiming = (TextView) headView
				.findViewById(R.id.rank_tv_allpaiming);
		month_core = (TextView) headView.findViewById(R.id.month_core);
		rank_tv_ranking = (ImageView) headView.findViewById(R.id.rank_tv_ranking);
		rank_tv_username = (TextView) headView
				.findViewById(R.id.rank_tv_username);
		user_level = (TextView) headView.findViewById(R.id.user_level);
		rank_iv_image = (ImageView) headView.findViewById(R.id.rank_iv_image);

		// initTitle runs before setAdapter in onCreate, so the header is added before the adapter,
		// as older ListView versions require.
		mingrentang_listview.addHeaderView(headView);

	}

	private void refreshHeadViewData() {
		ImageUtils
				.setImageFast(UserPreference.getUserInfo(2, context),
						rank_iv_image, R.drawable.user_default);

		// Falls back to user info index 0, the same value sent as UserId, when index 1 is empty.
		if (!UserPreference.getUserInfo(1, context).equals("")) {
			rank_tv_username.setText(UserPreference.getUserInfo(1, context));
		} else {
			rank_tv_username.setText(UserPreference.getUserInfo(0, context));
		}

		rank_tv_allpaiming.setText(mModel.MyRank);
		month_core.setText("总积分+" + mModel.MyScore);
		rank_tv_huitie.setText(mModel.MyReply);
		rank_tv_fatie.setText(mModel.MyPost);
		user_level.setText(mModel.MyLevel);
		// Unknown or unparsable levels give resource id 0.
		rank_tv_ranking.setImageResource(getPermitLevelImg(mModel.LevelNum));
	}

	private void requestData(int query_tag) {
		if (!DeviceInfo.isNetworkConnected(context)) {
			ToastDialog.showToast(context, getString(R.string.network_error));
			// The pull header is reset even without network, so the refresh indicator does not
			// stay visible; pageIndex is left untouched.
			pullView.onHeaderRefreshComplete();
		} else {
			QUERY_TAG = query_tag;
			if (query_tag == 1001) {
				pageIndex = 1;
			} else if (query_tag == 1002) {
				// Load-more moves to the next page before the request; after pages 1 and 2 are
				// shown, this asks for page 3.
				++pageIndex;
			} else if (query_tag == 1003) {
				pageIndex = 1;
			}
			new QueryMingrenListTask().execute();
		}
	}

	private class QueryMingrenListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first load shows the dialog; refresh and load-more rely on their own list
			// indicators.
			if (QUERY_TAG == 1001) {
				showProgressDialog("正在查询...");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject mJsonParams = new JSONObject();
			try {
				mJsonParams.put("UserId",
						UserPreference.getUserInfo(0, context));
				mJsonParams.put("UserType",
						"1");
				mJsonParams.put("PageIndex",
						String.valueOf(pageIndex));
				// Ten rows per page.
				mJsonParams.put("PageSize", "10");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			DataForApi mDataForApi = new DataForApi(context, "QueryBBSRank", mJsonParams);
			String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					mDataForApi.getNameValuePairWithoutSign());
			return strResult.toString();
		}

		protected void onPostExecute(String result) {
			dismissProgressDialog();
			pullView.onHeaderRefreshComplete();
			// When ConfigUtils.isClearData accepts the tag, the old rows are dropped before this
			// response's rows are appended; otherwise the new page is appended to what is shown.
			if (ConfigUtils.isClearData(QUERY_TAG)) {
				mModel.mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				// Code "0" means success; any other code shows the server's Msg text.
				if (jsonResult.getString("Code").equals("0")) {
					JSONObject mData = jsonResult.getJSONObject("Data");
					JSONArray mList = mData.getJSONArray("List");

					mModel.MyPost = mData.getString("MyPost");
					mModel.MyRank = mData.getString("MyRank");
					mModel.MyReply = mData.getString("MyReply");
					mModel.MyScore = mData.getString("MyScore");
					mModel.MyLevel = mData.getString("MyLevel");
					mModel.LevelNum = mData.getString("LevelNum");
					mModel.Count = mData.getString("Count");

					// ConfigUtils.isLoadEnd compares the current page with the total Count to
					// switch off further load-more.
					if (ConfigUtils.isLoadEnd(pageIndex, mData.getString("Count"))) {
						mingrentang_listview.setIsLoadEnd(true);
					} else {
						mingrentang_listview.setIsLoadEnd(false);
					}

					mModel.mList.addAll(JsonUtil.Json2List(mList.toString(),BBSListMinRenTangDetail.class));
					mAdapter.notifyDataSetChanged();
					refreshHeadViewData();
				} else {
					ToastDialog.showToast(context, jsonResult.getString("Msg"));
				}
			} catch (JSONException e) {
				// A malformed response leaves the header unchanged, and leaves the list emptied if
				// the clearing step above ran.
				e.printStackTrace();
			}

		}

	}

	View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:
				finish();
				break;
			}
		}
	};

	/**
	 * Parses the level text and maps 1 to 7 onto the matching icon; for example, "3" gives
	 * icon_bbs_perm3, while "8" or non-numeric text stays at 0.
	 */
	private int getPermitLevelImg(String permit) {
		int resId = 0;
		int levelID = 0;
		try {
			levelID = Integer.parseInt(permit);
		} catch (Exception e) {
			L.e(e.toString());
		}
		switch (levelID) {
		case 1:
			resId = R.drawable.icon_bbs_perm1;
			break;
		case 2:
			resId = R.drawable.icon_bbs_perm2;
			break;
		case 3:
			resId = R.drawable.icon_bbs_perm3;
			break;
		case 4:
			resId = R.drawable.icon_bbs_perm4;
			break;
		case 5:
			resId = R.drawable.icon_bbs_perm5;
			break;
		case 6:
			resId = R.drawable.icon_bbs_perm6;
			break;
		case 7:
			resId = R.drawable.icon_bbs_perm7;
			break;
		}
		return resId;
	}

}
