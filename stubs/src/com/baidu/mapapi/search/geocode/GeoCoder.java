// Stand-in for the Baidu geocoding service: answers from the places in stub.baidu.Places, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stub.baidu.Places;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The place whose name and city match the option's address and city. */
	public boolean geocode(GeoCodeOption option) {
		LatLng location = null;
		for (PoiInfo poi : Places.LIST) {
			if (poi.name.equals(option.address) && poi.city.equals(option.city)) {
				location = poi.location;
			}
		}
		final GeoCodeResult result = new GeoCodeResult(location);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	/** The places of the nearest place's city, nearest first, and the nearest one's address. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		List<PoiInfo> pois = new ArrayList<PoiInfo>(Places.LIST);
		Collections.sort(pois, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(Places.distance(point, a.location), Places.distance(point, b.location));
			}
		});
		PoiInfo nearest = pois.get(0);
		List<PoiInfo> poiList = new ArrayList<PoiInfo>();
		for (PoiInfo poi : pois) {
			if (poi.city.equals(nearest.city)) {
				poiList.add(poi);
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(point, nearest.address, nearest.city, poiList);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}
}
