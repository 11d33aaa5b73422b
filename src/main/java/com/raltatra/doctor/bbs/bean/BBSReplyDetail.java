/*
 * Serializable record of one reply to a forum post: ids, content, time, floor, the replier's name,
 * id, type, level and avatar URL, state and praise data, all strings that start empty. It also
 * carries a public list of nested sub-replies as QuestionReplyDetail and a list of attached
 * images. Both lists are created empty, so callers can add to them at once.
 */
package com.raltatra.doctor.bbs.bean;

import com.raltatra.doctor.a.model.bean.ImageDetail;
import com.raltatra.doctor.a.model.bean.QuestionReplyDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBSReplyDetail implements Serializable {
	private String ReplyId = "";
	/**
	 * QuestionId ties the reply to its post but has only a setter here.
	 */
	private String QuestionId = "";
	private String Content = "";
	private String AddTime = "";
	/**
	 * Floor is a string, so any ordering by it compares text; for example, "10" sorts before "9".
	 */
	private String Floor = "";
	private String NickName = "";
	private String ReplyUserName = "";
	private String ReplyUserId = "";
	/**
	 * ReplyUserType and ReplyUserLevel have getters but no setters. They stay empty unless
	 * something writes the fields directly, for example through reflection.
	 */
	private String ReplyUserType = "";
	private String ReplyUserLevel = "";
	private String ReplyImgUrl = "";
	private String State = "";
	/**
	 * IsPraise and PraiseNum can be set but have no getter in this class.
	 */
	private String IsPraise = "";
	private String PraiseNum = "";
	/**
	 * SubReplyList and ImgList are public and are also returned by their getters, so changes made
	 * through either path reach the same list.
	 */
	public List<QuestionReplyDetail> SubReplyList = new ArrayList<QuestionReplyDetail>();
	public List<ImageDetail> ImgList = new ArrayList<ImageDetail>();

	public String getReplyId() {
		return ReplyId;
	}

	public void setReplyId(String replyId) {
		ReplyId = replyId;
	}

	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getFloor() {
		return Floor;
	}

	public void setFloor(String floor) {
		Floor = floor;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getReplyUserName() {
		return ReplyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		ReplyUserName = replyUserName;
	}

	public String getReplyUserId() {
		return ReplyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		ReplyUserId = replyUserId;
	}

	public String getReplyUserType() {
		return ReplyUserType;
	}

	public String getReplyUserLevel() {
		return ReplyUserLevel;
	}

	public String getReplyImgUrl() {
		return ReplyImgUrl;
	}

	public void setReplyImgUrl(String replyImgUrl) {
		ReplyImgUrl = replyImgUrl;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public void setIsPraise(String isPraise) {
		IsPraise = isPraise;
	}

	public void setPraiseNum(String praiseNum) {
		PraiseNum = praiseNum;
	}

	public List<QuestionReplyDetail> getSubReplyList() {
		return SubReplyList;
	}

	public List<ImageDetail> getImgList() {
		return ImgList;
	}

}
