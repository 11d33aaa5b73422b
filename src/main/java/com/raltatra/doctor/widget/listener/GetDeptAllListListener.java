/*
 * Hands the caller one GetDeptAllListResult once the department request finishes.
 */
package com.raltatra.doctor.widget.listener;

import com.raltatra.doctor.a.model.bean.GetDeptAllListResult;

/**
 * 科室列表获取完成
 */
public interface GetDeptAllListListener {
	void getDeptAllList(GetDeptAllListResult result);
}
