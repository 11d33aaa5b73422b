/*
 * Pairs a Baidu map ReverseGeoCodeResult with an int flag in a single callback.
 */
package com.raltatra.doctor.widget.listener;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 定位完成，返回反地理编码结果
 */
public interface LocationListener {
	void execute(int flag, ReverseGeoCodeResult res);
}
