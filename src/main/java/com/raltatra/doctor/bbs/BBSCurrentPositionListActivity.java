/*
 * Shows a pickable list of addresses and returns the chosen one to the caller. The list starts as
 * the default addresses passed in the launching intent. Typing in the search box swaps in Baidu
 * suggestion results for the stored city, and clearing the box brings the defaults back. Both
 * paths clear and refill the single bbsAddressDetails list that the adapter was built over, then
 * notify the adapter. Tapping a row sets RESULT_OK with that BBSAddressDetail under
 * "BBSAddressDetail" and finishes.
 */
package com.raltatra.doctor.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.bbs.adapter.BBSCurrentPositionListAdapter;
import com.raltatra.doctor.bbs.bean.BBSAddressDetail;
import com.raltatra.doctor.bbs.bean.BBSCurrentPositionListDetail;
import com.raltatra.doctor.util.DeviceInfo;
import com.raltatra.doctor.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址列表页面
 *
 */
public class BBSCurrentPositionListActivity extends BaseActivity implements OnGetSuggestionResultListener{
	
	private ListView addr_lsv;
	private EditText search_et;
	private ImageView serarch;
	private BBSCurrentPositionListAdapter bbsCurrentPositionListAdapter;
	/**
	 * The default addresses are kept apart from the displayed list so they can be restored
	 * whenever the search text becomes empty.
	 */
	private BBSCurrentPositionListDetail bbsCurrentPositionListDetail;//默认地址列表数据
	
	/**
	 * This is the list the adapter displays. It is never reassigned, only cleared and refilled, so
	 * the adapter always reads the same instance.
	 */
	private List<BBSAddressDetail> bbsAddressDetails = new ArrayList<BBSAddressDetail>();
	
	private LinearLayout search_et_lay;//搜索条区域
	
	private TextView activity_back_btn_1;//返回按钮
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.bbs_current_position_layout);
		 // The launcher must supply extras holding this serializable. With no extras at all,
		 // getExtras() returns null and this line throws.
		 bbsCurrentPositionListDetail = (BBSCurrentPositionListDetail) getIntent().getExtras().getSerializable("BBSCurrentPositionListDetail");
		 // The defaults are copied rather than assigned, so later clear() calls for search results
		 // leave bbsCurrentPositionListDetail intact.
		 bbsAddressDetails.addAll(bbsCurrentPositionListDetail.getBbsAddressDetails());
		 initView();
		
	}
	
	/**  
	 * 初始化界面资源  
	 */  
	private void initView() {
		activity_back_btn_1 = (TextView) findViewById(R.id.activity_back_btn_1);
		TextView title = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		title.setText("所在地址");
		TextView btn = (TextView) findViewById(R.id.comm_top_bar_left_btn);
		btn.setVisibility(View.GONE);
		serarch = (ImageView) findViewById(R.id.serarch);
		serarch.setVisibility(View.VISIBLE);
		search_et_lay = (LinearLayout) findViewById(R.id.search_et_lay);
		search_et = (EditText) findViewById(R.id.search_et);
		addr_lsv = (ListView) findViewById(R.id.addr_lsv);
		bbsCurrentPositionListAdapter = new BBSCurrentPositionListAdapter(context, bbsAddressDetails);
		addr_lsv.setAdapter(bbsCurrentPositionListAdapter);
		activity_back_btn_1.setOnClickListener(clickEvent);
		serarch.setOnClickListener(clickEvent);
		addr_lsv.setOnItemClickListener(itemClick);
		
		//搜索栏内容改变
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change of the text starts a new suggestion request, so typing "ab" sends
				// one request for "a" and another for "ab".
				if(s.length()<=0){//输入为空，则将默认地址列表显示
					bbsAddressDetails.clear();
					bbsAddressDetails.addAll(bbsCurrentPositionListDetail.getBbsAddressDetails());
					bbsCurrentPositionListAdapter.notifyDataSetChanged();
				}else {
					doSearch(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	/**  
	 * 点击事件  
	 */  
	View.OnClickListener clickEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.serarch:// 搜索地址
				// This only reveals the search bar. Searching itself is driven by the text
				// watcher.
				search_et_lay.setVisibility(View.VISIBLE);
				break;
				
			case R.id.activity_back_btn_1://返回按钮
				BBSCurrentPositionListActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * 列表点击事件
	 */
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent back_Intent = new Intent(context, BBSAskQuestion.class);
			// The position indexes the shown list directly, with no offset, so it returns whatever
			// is currently displayed (defaults or search rows).
			back_Intent.putExtra("BBSAddressDetail",bbsAddressDetails.get(position));
			bbsAddressDetails.get(position).getCity();
			BBSCurrentPositionListActivity.this.setResult(Activity.RESULT_OK, back_Intent);
			BBSCurrentPositionListActivity.this.finish();
		}
	}; 
	
	/**
	 * 搜索地址
	 * @param key
	 */
	private void doSearch(String key) {
		// The watcher never passes empty text, so this guard only matters for other callers.
		if (key.equals("")) {
			return;
		}
		if (DeviceInfo.isNetworkConnected(context)) {
			// A new SuggestionSearch is created on each call. Its results come back through
			// onGetSuggestionResult on this activity.
			SuggestionSearch suggestionSearch = SuggestionSearch.newInstance();
			suggestionSearch.setOnGetSuggestionResultListener(this);
			SuggestionSearchOption option = new SuggestionSearchOption();
			// The search is limited to the city name looked up from the stored city ID.
			option.city(LocationUtil.getLoactionName(context, LocationUtil.getCityID(context)));
			option.keyword(key);
			suggestionSearch.requestSuggestion(option);
			
		} else {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 百度地图搜索结果
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		// When there is no suggestion list, the rows currently shown stay untouched.
		List<SuggestionResult.SuggestionInfo> lstSug = result.getAllSuggestions();
		if (lstSug != null) {
			int size = lstSug.size();
			// Every suggestion row gets the device's stored coordinates, not a location of its
			// own. A non-numeric stored value makes parseDouble throw.
			double latitude = Double.parseDouble(LocationUtil.getLatitudeID(context));
			double longitude = Double.parseDouble(LocationUtil.getLongitudeID(context));
			bbsAddressDetails.clear();
			
			// The loop runs size+1 times. Index 0 is the "不显示位置" row, and index i holds suggestion
			// i-1. For example, 3 suggestions give 4 rows.
			for (int i = 0; i < size + 1; i++) {
				BBSAddressDetail bbsAddressDetail = new BBSAddressDetail();
				if (i != 0) {
					bbsAddressDetail.setName(lstSug.get(i - 1).key);
					// Suggestions whose city equals this province-level label get a fixed city
					// name instead.
					if(lstSug.get(i - 1).city.equals("海南省直辖县级行政单位")){
						bbsAddressDetail.setCity("琼海市");
					}else{
						bbsAddressDetail.setCity(lstSug.get(i - 1).city);
					}
					
					bbsAddressDetail.setLatitude(latitude); // 原地址经纬度
					bbsAddressDetail.setLongitude(longitude);
				} else {
					// The placeholder row has an empty city and no coordinates set.
					bbsAddressDetail.setName("不显示位置");
					bbsAddressDetail.setCity("");
				}
				bbsAddressDetails.add(bbsAddressDetail);
			}
			bbsCurrentPositionListAdapter.notifyDataSetChanged();
		}
	}
	 
}
