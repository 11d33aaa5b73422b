/*
 * Shows one of three paged user lists, chosen by the "isQueryFans" extra: "1" fans, "0" followed
 * users, anything else people who liked a post. requestData records the request tag in QUERY_TAG
 * and adjusts pageIndex. It then starts the matching AsyncTask, which posts JSON to one endpoint
 * under a different method name. Each task's onPostExecute replaces or appends rows in the shared
 * bbsFansAndAttendDetails and toggles between the list and the empty-text view through mHandler.
 * Tags are 1001 for the first load, 1002 for load more and 1003 for pull-to-refresh.
 */
package com.raltatra.doctor.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.a.asntask.DataForApi;
import com.raltatra.doctor.a.asntask.HttpUtils;
import com.raltatra.doctor.bbs.adapter.BBSFansAndAttendListAdapter;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.JsonUtil;
import com.raltatra.doctor.widget.CustomListView;
import com.raltatra.doctor.widget.PullToRefreshView;
import com.raltatra.doctor.widget.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * TA的粉丝/关注界面
 */
public class BBSFansAndAttendListActivity extends BaseActivity {
	
	//访问的是关注列表还是粉丝列表
	private String isQueryFans="1";//1粉丝列表，0关注列表,2赞过此贴的人列表
	private List<HuanYouDetail> bbsFansAndAttendDetails = new ArrayList<HuanYouDetail>();
	private TextView activity_title_content;//标题
	private CustomListView member_listview;//粉丝/关注列表
	private BBSFansAndAttendListAdapter bbsFansAndAttendListAdapter;//粉丝/关注列表适配器
	private int pageIndex = 1;//分页的索引
	private PullToRefreshView pullView;//刷新控件
	/**
	 * This holds the tag of the latest request. Tasks read it to decide whether to show a progress
	 * dialog and whether to clear the rows before adding. All three tasks share it, so a task
	 * reads whatever tag was set last.
	 */
	private int QUERY_TAG=1001;
	private TextView text_none_fans_or_attend;//粉丝列表或关注列表无数据时显示
	/**
	 * This is filled only when isQueryFans is "2".
	 */
	private String questionId="";//贴子id
	
	/**
	 * This is filled only when isQueryFans is not "2". The fans and followed tasks dereference it.
	 */
	private HuanYouDetail mHuanYouDetail;//缓友实体
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_fans_attend_list_activity);
		// The value is overwritten from the extras with no default. init and requestData treat any
		// value other than "1"/"0" as the like list.
		isQueryFans=getIntent().getExtras().getString("isQueryFans");
		init();
		// The adapter is built after init() because member_listview is assigned there.
		bbsFansAndAttendListAdapter=new BBSFansAndAttendListAdapter(context, bbsFansAndAttendDetails);
		member_listview.setAdapter(bbsFansAndAttendListAdapter);
		// Only exactly "2" reads QuestionId. Any other value, including one init treated as the
		// like list, reads HuanYouDetail instead.
		if("2".equals(isQueryFans)){//赞过此贴的人列表
			questionId=getIntent().getStringExtra("QuestionId");
		}else{
			mHuanYouDetail=(HuanYouDetail) getIntent().getExtras().getSerializable("HuanYouDetail");
		}
		member_listview.setOnItemClickListener(itemClick);
		// The first load uses tag 1001, which resets to page 1 and shows the progress dialog.
		requestData(1001);
		
	}
	
	/**
	 * 初始化控件
	 */
	private void init() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(clickEvent);
		activity_title_content=(TextView) findViewById(R.id.comm_top_bar_mid_text);
		member_listview=(CustomListView) findViewById(R.id.member_listview);
		pullView = (PullToRefreshView) findViewById(R.id.head_pullView);
		text_none_fans_or_attend = (TextView) findViewById(R.id.text_none_fans_or_attend);
		if("1".equals(isQueryFans)){//粉丝
			activity_title_content.setText("Ta的粉丝");
		}else if("0".equals(isQueryFans)){//关注
			activity_title_content.setText("Ta的关注");
		}else{
			activity_title_content.setText("点赞过此贴的人");
		}
		
		// In like-list mode no empty text is set here, so the layout's own text stays.
		if("1".equals(isQueryFans)){//无粉丝显示
			text_none_fans_or_attend.setText("Ta还没有粉丝！");
		}else if("0".equals(isQueryFans)){//无关注显示
			text_none_fans_or_attend.setText("Ta还没有关注的人！");
		}
		
		//下拉刷新
		pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-to-refresh restarts at page 1 without a progress dialog.
				requestData(1003);
			}
		});

		//上拉加载更多
		member_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load more advances pageIndex by one before requesting.
				requestData(1002);
			}
		});
	}
	
	/**
	 * 监听事件
	 */
	View.OnClickListener clickEvent=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.comm_top_bar_left_btn:
				BBSFansAndAttendListActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Listview的Item监听事件
	 */
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, HuanYouInfoActivity.class);
			// List positions are offset by one from the data, so position 1 maps to element 0.
			intent.putExtra("mHuanYouDetail", bbsFansAndAttendDetails.get(position-1));
			// Request code 1117 is matched in onActivityResult to reload the list.
			startActivityForResult(intent, 1117);
		
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1117:// 查看用户信息
					// Only a RESULT_OK return reloads from page 1. Other results leave the list as
					// it is.
					requestData(1001);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 请求数据
	 * @param tag
	 */
	private void requestData(int tag) {
		// Offline, both loading indicators are stopped so the list isn't left spinning, and
		// pageIndex stays unchanged.
		if (!DeviceInfo.isNetworkConnected(context)) {
			mHandler.sendEmptyMessage(1101);
			ToastDialog.showToast(context, this.getString(R.string.network_error));
			member_listview.onLoadMoreComplete();
			pullView.onHeaderRefreshComplete();
		} else {
			// The tag must be stored before the task starts, because onPreExecute and
			// onPostExecute read QUERY_TAG. Example: after page 1 is shown, a load more sets
			// pageIndex to 2.
			QUERY_TAG = tag;
			if (tag == 1001) {// 初始化请求数据
				pageIndex = 1;
			} else if (tag == 1002) {// 上拉加载更多
				pageIndex++;
			}else if(tag==1003){//下拉刷新
				pageIndex=1;
			}
			
			// The same checks as in init pick the task. Any value besides "1" and "0" runs the
			// like query.
			if("1".equals(isQueryFans)){
				//查询粉丝列表
				new QueryFansListTask().execute();
			}else if("0".equals(isQueryFans)){
				//查询关注列表
				new QueryAttendListTask().execute();
			}else{
				//查询点赞的人列表
				new QueryPraiseListTask().execute();
			}
			
			
		}
	}
	
	
	
	/**
	 * 查询粉丝列表
	 * 
	 */
	private class QueryFansListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first load shows a dialog. Refresh and load more rely on the list's own
			// indicators.
			if (QUERY_TAG == 1001) {
				showProgressDialog("正在查询...");
			}
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The list is looked up by the user in mHuanYouDetail and a page number.
				jsonObject.put("UserId", mHuanYouDetail.getUserId());//用户ID
				jsonObject.put("UserType", mHuanYouDetail.getUserType());//用户类型
				//分页索引
				jsonObject.put("PageIndex", pageIndex+"");
				// The page size of 10 must match what ConfigUtils.isLoadEnd assumes when it
				// compares pageIndex with Count.
				jsonObject.put("PageSize", "10");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			 // The result goes through toString(). A null result from doPost would throw here.
			 String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					 new DataForApi(context, "QueryBBSFansList", jsonObject).getNameValuePairWithoutSign());

			return strResult.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Both indicators are stopped whatever the tag or outcome, so the next pull or load
			// can start.
			dismissProgressDialog();
			pullView.onHeaderRefreshComplete();
			member_listview.onLoadMoreComplete();
			try {
				JSONObject json = new JSONObject(result);
				String rspCd = json.getString("Code");
				// Code "0" fills the list, "-2" switches to the empty text, and any other code
				// shows the server's Msg.
				if (rspCd.equals("0")) {// 请求数据成功
					JSONObject Data=json.getJSONObject("Data");
					mHandler.sendEmptyMessage(1229);
					// The tag decides whether this page replaces the rows (for example a refresh)
					// or is appended after them.
					if (ConfigUtils.isClearData(QUERY_TAG)) {
						bbsFansAndAttendDetails.clear();
					}
					bbsFansAndAttendDetails.addAll(JsonUtil.Json2List(Data.getJSONArray("List").toString(), HuanYouDetail.class));
				
					bbsFansAndAttendListAdapter.notifyDataSetChanged();
					
					// Count is compared with pageIndex to decide whether more pages exist. When
					// none do, load more is turned off.
					String count = Data.getString("Count");
					if (ConfigUtils.isLoadEnd(pageIndex, count)) {
						member_listview.setIsLoadEnd(true);

					} else {
						member_listview.setIsLoadEnd(false);
					}
				}else if(rspCd.equals("-2")){// 无数据
					mHandler.sendEmptyMessage(1228);
					
				} else {
					ToastDialog.showToast(context, json.getString("Msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 查询关注列表
	 * 
	 */
	private class QueryAttendListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (QUERY_TAG == 1001) {
				showProgressDialog("正在查询...");
			}
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserId", mHuanYouDetail.getUserId());//用户ID
				jsonObject.put("UserType", mHuanYouDetail.getUserType());//用户类型
				//分页索引
				jsonObject.put("PageIndex", pageIndex+"");
				jsonObject.put("PageSize", "10");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			 // This follows the same flow as QueryFansListTask. Only the method name sent to the
			 // server differs.
			 String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					 new DataForApi(context, "QueryBBSAttentionList", jsonObject).getNameValuePairWithoutSign());

			return strResult.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			pullView.onHeaderRefreshComplete();
			member_listview.onLoadMoreComplete();
			try {
				JSONObject json = new JSONObject(result);
				String rspCd = json.getString("Code");
				if (rspCd.equals("0")) {// 请求数据成功
					JSONObject Data=json.getJSONObject("Data");
					// Success uses the same clear-or-append and end-of-list handling as the fans
					// task.
					mHandler.sendEmptyMessage(1229);
					if (ConfigUtils.isClearData(QUERY_TAG)) {
						bbsFansAndAttendDetails.clear();
					}
					bbsFansAndAttendDetails.addAll(JsonUtil.Json2List(Data.getJSONArray("List").toString(), HuanYouDetail.class));
				
					bbsFansAndAttendListAdapter.notifyDataSetChanged();
					
					String count = Data.getString("Count");
					if (ConfigUtils.isLoadEnd(pageIndex, count)) {
						member_listview.setIsLoadEnd(true);

					} else {
						member_listview.setIsLoadEnd(false);
					}
				}else if(rspCd.equals("-2")){// 无数据
					mHandler.sendEmptyMessage(1228);
					
				} else {
					ToastDialog.showToast(context, json.getString("Msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 查询点赞人的列表
	 * 
	 */
	private class QueryPraiseListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (QUERY_TAG == 1001) {
				showProgressDialog("正在查询...");
			}
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The like list is keyed by post ID instead of user, which is why onCreate reads
				// QuestionId in mode "2".
				jsonObject.put("QuestionId", questionId);//贴子ID
				
				//分页索引
				jsonObject.put("PageIndex", pageIndex+"");
				jsonObject.put("PageSize", "10");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			 String strResult = HttpUtils.doPost("https://svrapi.example/WebServiceMobileClientApi.asmx/Excute",
					 new DataForApi(context, "QueryPraisePersonList", jsonObject).getNameValuePairWithoutSign());

			return strResult.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			pullView.onHeaderRefreshComplete();
			member_listview.onLoadMoreComplete();
			try {
				JSONObject json = new JSONObject(result);
				String rspCd = json.getString("Code");
				if (rspCd.equals("0")) {// 请求数据成功
					JSONObject Data=json.getJSONObject("Data");
					// The list view is made visible before rows are added, reversing any earlier
					// empty-state switch.
					mHandler.sendEmptyMessage(1229);
					if (ConfigUtils.isClearData(QUERY_TAG)) {
						bbsFansAndAttendDetails.clear();
					}
					bbsFansAndAttendDetails.addAll(JsonUtil.Json2List(Data.getJSONArray("List").toString(), HuanYouDetail.class));
				
					bbsFansAndAttendListAdapter.notifyDataSetChanged();
					
					String count = Data.getString("Count");
					if (ConfigUtils.isLoadEnd(pageIndex, count)) {
						member_listview.setIsLoadEnd(true);

					} else {
						member_listview.setIsLoadEnd(false);
					}
				}else if(rspCd.equals("-2")){// 无数据
					mHandler.sendEmptyMessage(1228);
					
				} else {
					ToastDialog.showToast(context, json.getString("Msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * handler处理类
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
		
		
			case 1101:// 网络错误
				ToastDialog.showToast(context, getString(R.string.network_error));
				break;
				
			// Sent for code "-2". It hides the list even if earlier pages were shown.
			case 1228:// 列表无数据时显示
				member_listview.setVisibility(View.GONE);
				text_none_fans_or_attend.setVisibility(View.VISIBLE);
				break;
			// Sent on every successful page, so a refresh that returns data brings the list back
			// after an empty state.
			case 1229:// 列表有数据时显示
				member_listview.setVisibility(View.VISIBLE);
				text_none_fans_or_attend.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
