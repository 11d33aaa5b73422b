/*
 * Looks up the device position once per restartLoacation call and turns it into an address. The
 * last known fix is used when there is one; otherwise a single update is requested on the main
 * looper. Both paths end in reverseGeoCode, and the GeoCoder answers through
 * onGetReverseGeoCodeResult. That callback always forwards the result with LOCATION_SUCCESS, so
 * the listener must inspect the result itself.
 */
package com.raltatra.doctor.a.asntask;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltatra.doctor.widget.listener.LocationListener;

/**
 * 定位：从系统LocationManager取得位置，反地理编码后回调LocationListener
 */
public class NurseHttpLocation implements OnGetGeoCoderResultListener {
	public static final int LOCATION_SUCCESS = 1;
	private LocationManager locationManager;
	private String provider;// 为空时自动选择可用的定位方式
	private LocationListener listener;
	private GeoCoder geoCoder;

	public NurseHttpLocation(Context context, String provider, LocationListener listener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.provider = provider;
		this.listener = listener;
		// One GeoCoder per instance, with this object registered as its result listener.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 重新定位
	 * @param openGps 是否使用GPS精确定位
	 */
	public void restartLoacation(boolean openGps) {
		String name = provider;
		if (name == null) {
			Criteria criteria = new Criteria();
			// Fine accuracy favours GPS and coarse allows network positioning. Passing true to
			// getBestProvider returns only providers that are enabled.
			criteria.setAccuracy(openGps ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
			name = locationManager.getBestProvider(criteria, true);
		}
		// When no enabled provider matches, nothing is looked up and the listener is never called.
		if (name == null) {
			return;
		}
		// Using the last known fix answers at once, without waiting for the provider to produce a
		// new one.
		Location location = locationManager.getLastKnownLocation(name);
		if (location != null) {
			reverseGeoCode(location);
		} else {
			// Passing the main looper means the callback runs on the UI thread, even when this
			// method is called from a worker thread that has no looper.
			locationManager.requestSingleUpdate(name, new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					reverseGeoCode(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		}
	}

	private void reverseGeoCode(Location location) {
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(
				new LatLng(location.getLatitude(), location.getLongitude())));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		listener.execute(LOCATION_SUCCESS, result);
	}
}
