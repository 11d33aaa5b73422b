// Stand-in for the Baidu search SDK: the answer of a geocoding (no location when no place matched).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
	private final LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
