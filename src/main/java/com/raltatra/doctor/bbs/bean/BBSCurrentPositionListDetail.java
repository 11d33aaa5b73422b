/*
 * Serializable wrapper around a list of BBSAddressDetail entries. The list starts as null, not
 * empty, until setBbsAddressDetails is called.
 */
package com.raltatra.doctor.bbs.bean;

import java.io.Serializable;
import java.util.List;

public class BBSCurrentPositionListDetail implements Serializable {
	private List<BBSAddressDetail> bbsAddressDetails;

	public List<BBSAddressDetail> getBbsAddressDetails() {
		return bbsAddressDetails;
	}

	public void setBbsAddressDetails(List<BBSAddressDetail> bbsAddressDetails) {
		this.bbsAddressDetails = bbsAddressDetails;
	}

}
