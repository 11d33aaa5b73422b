/*
 * A RankDetail with an extra UserType string that is empty by default.
 */
package com.raltatra.doctor.bbs.bean;

import com.raltatra.doctor.a.model.bean.RankDetail;

public class BBSListMinRenTangDetail extends RankDetail {
	private String UserType = "";

	public String getUserType() {
		return UserType;
	}

}
