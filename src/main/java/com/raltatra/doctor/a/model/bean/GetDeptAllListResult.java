/*
 * Adds a public dep_list to BaseBean, created empty so it starts non-null.
 */
package com.raltatra.doctor.a.model.bean;

import java.util.ArrayList;
import java.util.List;

public class GetDeptAllListResult extends BaseBean {

	public List<DeptDetail> dep_list;

	public GetDeptAllListResult() {
		dep_list = new ArrayList<DeptDetail>();
	}
}
