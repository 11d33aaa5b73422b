/*
 * Reuses the phone-consultation time screen for the private-doctor service by swapping in the
 * family work-time server methods. Each time the list is redrawn, it sets a static flag telling
 * whether any time range exists.
 */
package com.raltatra.doctor.suo.fragment;

/**
 * @Description:私人医生服务时间设置
 * 
 */
public class DocPersServiceTimeFragment extends AskServiceTimeFragment {

	//是否已设置服务时间，私人医生服务页读取
	public static boolean isTimeSeted = false;

	public DocPersServiceTimeFragment() {
		queryMethod = "QueryDoctorFamilyWorkTime";
		addMethod = "AddDoctorFamilyWorkTime";
		delMethod = "DelDoctorFamilyWorkTime";
	}

	@Override
	protected void showTimeList() {
		super.showTimeList();
		isTimeSeted = timeList != null && timeList.size() > 0;
	}
}
