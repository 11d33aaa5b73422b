/*
 * Shows one location on a Baidu map, taken either from coordinates in the intent or from geocoding
 * a city and address. init reads the "type" extra: 1 starts getCrtLatLng behind a progress dialog,
 * and any other value builds a LatLng from the latitude and longitude extras and calls setLocation
 * directly. setLocation centres the map on the point at zoom 14 and draws the my-location marker
 * there. The map view's lifecycle is forwarded in onPause, onResume and onDestroy, and SDKReceiver
 * logs the key and network error broadcasts.
 */
package com.raltatra.doctor.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private SDKReceiver mReceiver;
	private GeoCoder geoCoder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_near_hospital_map);
        init();
	}
	
	
	/**
	 * A new GeoCoder per call; its answer arrives in onGetGeoCodeResult, which calls setLocation
	 * (or, for an address not found, only closes the progress dialog).
	 */
	public void getCrtLatLng(String city, String lcoation) {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		geoCoder.geocode(new GeoCodeOption().city(city).address(lcoation));
	}

	@Override
	protected void onDestroy() {
		// The location layer is turned off and the map cleared before the view is destroyed; the
		// receiver is unregistered only if init registered it.
		if (mBaiduMap != null ) {
			mBaiduMap.setMyLocationEnabled(false);
			mBaiduMap.clear();
			mBaiduMap = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		}
	}

	private void init() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_top_bar_mid_text)).setText("所在位置");
	
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
			
		Intent intent = getIntent();
		// Without extras, nothing is located, no receiver is registered, and the map keeps its
		// default state.
		if (intent != null && intent.getExtras() != null) {
			Bundle b = intent.getExtras();
				// A missing type falls to the coordinates branch; missing latitude or longitude
				// extras read as 0.0 through Bundle.getDouble.
				int type = b.getInt("type", -1);
				switch (type) {
				case 1: //根据城市地址查询
					getCrtLatLng(b.getString("city"), b.getString("location"));
					// The dialog closes either in setLocation or in onGetGeoCodeResult when no
					// location is found.
					showProgressDialog(getString(R.string.now_load));
					break;
	
				default: // 根据坐标显示
					LatLng p = new LatLng(b.getDouble("latitude"), b.getDouble("longitude"));
					setLocation(p);
					break;
				}

			// 注册 SDK 广播监听者
			registBroadcast();

			// 去掉百度地图logo
			mMapView.removeViewAt(1);
		}
	}

	/**
	 * These action strings must match the literals SDKReceiver compares against.
	 */
	private void registBroadcast() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}
		

	private void setLocation(LatLng p) {
		// Closes the dialog opened by the geocode branch; the coordinates branch opens none.
		dismissProgressDialog();
		// 定义地图状态
		MapStatus.Builder msb = new MapStatus.Builder();
		msb.target(p);
		// Zoom 14 is fixed, whatever path supplied the point.
		msb.zoom(14f);
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(msb.build());
		mBaiduMap.setMapStatus(msu);
			
		// 设置定位数据
		MyLocationData locData = new MyLocationData.Builder()
			.accuracy(10)
			.direction(100).latitude(p.latitude).longitude(p.longitude).build();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationData(locData);
	}

	/**
	 * Returns whatever list setData last supplied, starting with an empty one; marker clicks
	 * return false, so they are not consumed.
	 */
	public class MyOverLayManager extends OverlayManager {
		private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();

		public MyOverLayManager(BaiduMap map) {
			super(map);
		}

		@Override
		public boolean onMarkerClick(Marker arg0) {
			return false;
		}

		@Override
		public List<OverlayOptions> getOverlayOptions() {
			return optionsList;
		}

		public void setData(List<OverlayOptions> optionsList) {
			this.optionsList = optionsList;
		}
	}

	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Log.e("---LocationActivity---", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s
					.equals("network error")) {
				Log.e("---LocationActivity---", "网络出错");
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null location only closes the dialog, and the map stays where it was.
		if (result.getLocation() != null)
			setLocation(result.getLocation());
		else
			dismissProgressDialog();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}
