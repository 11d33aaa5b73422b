/*
 * One page of forum posts. It holds the main List read by BBSListAdapter, a separate TopList,
 * totals and a favourite flag as strings.
 */
package com.raltatra.doctor.bbs.bean;

import java.util.ArrayList;
import java.util.List;

public class BBSListModel {
	public List<BBSQuestionDetail> List = new ArrayList<BBSQuestionDetail>();
	public List<BBSQuestionDetail> TopList = new ArrayList<BBSQuestionDetail>();
	/**
	 * Totals default to "0" rather than empty, so they read as zero before any data arrives.
	 */
	public String PeopleTotal = "0";
	public String PostTotal = "0";
	public String IsFavorite = "";
	private String HostName = "";

	public List<BBSQuestionDetail> getList() {
		return List;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}

	public String getHostName() {
		return HostName;
	}

	public void setHostName(String hostName) {
		HostName = hostName;
	}

}
