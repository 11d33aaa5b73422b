// Stand-in for the Baidu map SDK's overlay helper: holds the map its overlays belong to.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.List;

/**
 * Lacks the SDK helper's addToMap, removeFromMap and zoomToSpan.
 */
public abstract class OverlayManager {
	protected BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public abstract boolean onMarkerClick(Marker marker);
}
