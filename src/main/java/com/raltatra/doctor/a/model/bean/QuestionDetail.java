/*
 * Serializable record of one question: its id, content, times and counters, the posting user, the
 * forum, a set of status flags and a list of attached images, all exposed through plain getters
 * and setters. Flags such as IsHot, IsTop and IsFavorite are stored as strings, so callers compare
 * text; canReply is the only real boolean. When it is serialized, the image list goes with it,
 * since ImageDetail is Serializable too, but each image's bitmap is transient and comes back null.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionDetail implements Serializable {
	/**
	 * Every string field starts empty, so getters return "" rather than null unless a setter was
	 * given null.
	 */
	private String AddTime = "";
	private String Content ="";
	private String QuestionId ="";
	private String NickName ="";
	/**
	 * ReadNum and ReplyNum are text, so any arithmetic or ordering on them needs parsing first,
	 * and "" must be handled.
	 */
	private String ReadNum ="";
	private String ReplyNum ="";
	private String UserName ="";
	private String UserId ="";
	private String IsHot ="";
	private String IsTop = "";
	private String ImgUrl = "";
	private String ForumId = "";
	private String ForumName = "";
	private String IsRecommend = "";
	private String HasImg = "";
	private String IsGood = "";
	private String State = "";
	private String UpdateTime = "";
	private String IsFavorite = "";
	private String IsAdmin="";
	private String IsVisable = "";
	/**
	 * Public and also exposed through getmList/setmList, so it can be replaced directly as well as
	 * through the setter.
	 */
	public List<ImageDetail> mList;
	/**
	 * Unlike the other string fields, isRead starts as "1" rather than empty, so a fresh instance
	 * already carries that value.
	 */
	private String isRead = "1";
	/**
	 * Defaults to true, so a question allows replies unless setCanReply(false) is called.
	 */
	private boolean canReply = true;

	public QuestionDetail() {
		mList = new ArrayList<ImageDetail>();
	}

	public String getIsVisable() {
		return IsVisable;
	}

	public void setIsVisable(String isVisable) {
		IsVisable = isVisable;
	}

	public String getIsAdmin() {
		return IsAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getReadNum() {
		return ReadNum;
	}

	public void setReadNum(String readNum) {
		ReadNum = readNum;
	}

	public String getReplyNum() {
		return ReplyNum;
	}

	public void setReplyNum(String replyNum) {
		ReplyNum = replyNum;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getIsHot() {
		return IsHot;
	}

	public void setIsHot(String isHot) {
		IsHot = isHot;
	}

	public String getIsTop() {
		return IsTop;
	}

	public void setIsTop(String isTop) {
		IsTop = isTop;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getForumId() {
		return ForumId;
	}

	public void setForumId(String forumId) {
		ForumId = forumId;
	}

	public String getForumName() {
		return ForumName;
	}

	public void setForumName(String forumName) {
		ForumName = forumName;
	}

	public boolean isCanReply() {
		return canReply;
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsRecommend() {
		return IsRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		IsRecommend = isRecommend;
	}

	public String getHasImg() {
		return HasImg;
	}

	public void setHasImg(String hasImg) {
		HasImg = hasImg;
	}

	public String getIsGood() {
		return IsGood;
	}

	public void setIsGood(String isGood) {
		IsGood = isGood;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing items through it changes
	 * this object.
	 */
	public List<ImageDetail> getmList() {
		return mList;
	}

	/**
	 * Stores the reference as given; passing null makes getmList return null, even though the
	 * constructor created an empty list.
	 */
	public void setmList(List<ImageDetail> mList) {
		this.mList = mList;
	}

}
