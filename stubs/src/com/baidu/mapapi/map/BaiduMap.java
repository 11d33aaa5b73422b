// Stand-in for the Baidu map SDK: keeps the map's status and location data, draws nothing.
package com.baidu.mapapi.map;

public class BaiduMap {
	private MapStatus mapStatus;
	private MyLocationData locationData;
	private boolean myLocationEnabled;

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/**
	 * Empty here, while the SDK's clear removes the map's overlays.
	 */
	public void clear() {
	}
}
