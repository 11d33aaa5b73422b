/*
 * Hands the caller one GetCityInfoListResult once the city request finishes.
 */
package com.raltatra.doctor.widget.listener;

import com.raltatra.doctor.a.model.bean.GetCityInfoListResult;

/**
 * 城市列表获取完成
 */
public interface GetCityInfoListListener {
	void GetCityInfoList(GetCityInfoListResult result);
}
