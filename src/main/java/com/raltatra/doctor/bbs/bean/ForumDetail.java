/*
 * Serializable forum entry with id, name, URL, AttentCount and IsMyForum, all strings that start
 * empty. Only IsMyForum has a setter, so it alone can change after the object is filled.
 */
package com.raltatra.doctor.bbs.bean;

import java.io.Serializable;

public class ForumDetail implements Serializable {
	private String ForumId = "";
	private String ForumName = "";
	private String ForumUrl = "";
	private String AttentCount = "";
	private String IsMyForum = "";

	public String getForumId() {
		return ForumId;
	}

	public String getForumName() {
		return ForumName;
	}

	public String getForumUrl() {
		return ForumUrl;
	}

	public String getAttentCount() {
		return AttentCount;
	}

	public String getIsMyForum() {
		return IsMyForum;
	}

	public void setIsMyForum(String isMyForum) {
		IsMyForum = isMyForum;
	}

}

