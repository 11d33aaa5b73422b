/*
 * Result holder whose only state is a public province list, created empty so it starts non-null.
 */
package com.raltatra.doctor.a.model.bean;

import java.util.ArrayList;
import java.util.List;

public class GetCityInfoListResult {

	public List<ProvinceBean> provinceList;

	public GetCityInfoListResult() {
		provinceList = new ArrayList<ProvinceBean>();
	}
}
