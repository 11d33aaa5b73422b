/*
 * Serializable record of one reply: its own id, time, content and state, the replying user's id,
 * type, names and image url, and the parent's name, user id and type, plus an IsReplyFloor flag.
 * Every value is a string with a plain getter and setter, and nothing here interprets or checks
 * them.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class QuestionReplyDetail implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved forms readable after compatible field changes; changing
	 * it makes earlier serialized replies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All fields start as empty strings, so getters return "" rather than null unless a setter was
	 * given null.
	 */
	private String SubId = "";
	private String SubAddTime = "";
	private String SubContent = "";
	private String SubState = "";
	private String ParentName = "";
	/**
	 * Kept as text; this class attaches no meaning to its values, so callers decide what counts as
	 * true.
	 */
	private String IsReplyFloor = "";
	private String SubNickName = "";
	private String SubUserName = "";
	private String SubImgUrl = "";
	private String SubUserId = "";
	/**
	 * SubUserType and ParentUserType are strings, so any comparison of user types is a string
	 * comparison done by callers.
	 */
	private String SubUserType = "";
	private String ParentUserId = "";
	private String ParentUserType = "";

	public String getSubUserId() {
		return SubUserId;
	}

	public void setSubUserId(String subUserId) {
		SubUserId = subUserId;
	}

	public String getSubUserType() {
		return SubUserType;
	}

	public void setSubUserType(String subUserType) {
		SubUserType = subUserType;
	}

	public String getParentUserId() {
		return ParentUserId;
	}

	public void setParentUserId(String parentUserId) {
		ParentUserId = parentUserId;
	}

	public String getParentUserType() {
		return ParentUserType;
	}

	public void setParentUserType(String parentUserType) {
		ParentUserType = parentUserType;
	}

	public String getSubId() {
		return SubId;
	}

	public void setSubId(String subId) {
		SubId = subId;
	}

	public String getSubAddTime() {
		return SubAddTime;
	}

	public void setSubAddTime(String subAddTime) {
		SubAddTime = subAddTime;
	}

	public String getSubContent() {
		return SubContent;
	}

	public void setSubContent(String subContent) {
		SubContent = subContent;
	}

	public String getSubState() {
		return SubState;
	}

	public void setSubState(String subState) {
		SubState = subState;
	}

	public String getParentName() {
		return ParentName;
	}

	public void setParentName(String parentName) {
		ParentName = parentName;
	}

	public String getIsReplyFloor() {
		return IsReplyFloor;
	}

	public void setIsReplyFloor(String isReplyFloor) {
		IsReplyFloor = isReplyFloor;
	}

	public String getSubNickName() {
		return SubNickName;
	}

	public void setSubNickName(String subNickName) {
		SubNickName = subNickName;
	}

	public String getSubUserName() {
		return SubUserName;
	}

	public void setSubUserName(String subUserName) {
		SubUserName = subUserName;
	}

	public String getSubImgUrl() {
		return SubImgUrl;
	}

	public void setSubImgUrl(String subImgUrl) {
		SubImgUrl = subImgUrl;
	}

}
