/*
 * Serializable forum post record. It holds the author's identity, content, timestamps, counts,
 * flags and location as strings that start empty, plus a public list of ImageDetail entries. Flags
 * such as IsRead are string codes that callers compare; BBSListAdapter, for instance, shows the
 * unread dot only for "0". Counts stay text so they can go straight to TextView.setText.
 */
package com.raltatra.doctor.bbs.bean;

import com.raltatra.doctor.a.model.bean.ImageDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBSQuestionDetail implements Serializable {
	private String QuestionId = "";
	private String Content = "";
	/**
	 * NickName, UserName and UserId form the display-name fallback in BBSListAdapter, tried in
	 * that order.
	 */
	private String NickName = "";
	private String UserName = "";
	private String UserId = "";
	/**
	 * ImgUrl is what the post list passes to ImageUtils.setImageFast for the row's head image.
	 */
	private String ImgUrl = "";
	/**
	 * The post list formats UpdateTime for display, not AskTime.
	 */
	private String UpdateTime = "";
	private String AskTime = "";
	/**
	 * Kept as a string so a list row can show it as text, since setText with an int would look for
	 * a resource.
	 */
	private String ReplyNum = "";
	/**
	 * BBSListAdapter treats "0" as unread; any other value, including the empty default, hides the
	 * unread dot.
	 */
	private String IsRead = "";
	private String IsAdmin = "";
	private String IsVisable = "";
	private String IsGood = "";
	private String IsTop = "";
	/**
	 * This IsFavorite belongs to one post; BBSListModel carries its own IsFavorite for the whole
	 * list.
	 */
	private String IsFavorite = "";
	private String IsPraise = "";
	/**
	 * PraiseCount, FavoriteCount and Count hold numbers as text.
	 */
	private String PraiseCount = "";
	private String PraiseName = "";
	private String FavoriteCount = "";
	private String Count = "";
	private String ForumName = "";
	private String ReplyUserId = "";
	private String ReplyUserType = "";
	private String ReplyUserLevel = "";
	/**
	 * An empty LocationName hides the location label in the post list. LocationCity is sent with
	 * it to LocationActivity.
	 */
	private String LocationName = "";
	/**
	 * AddTime, ReadNum, IsHot, IsRecommend, HasImg and CollectCount can be set, but this class has
	 * no getter for them.
	 */
	private String AddTime = "";
	private String ReadNum = "";
	private String IsHot = "";
	private String IsRecommend = "";
	private String HasImg = "";
	private String CollectCount = "";
	private String LocationCity = "";
	/**
	 * mList is public and starts empty, so images can be appended directly without a setter.
	 */
	public List<ImageDetail> mList = new ArrayList<ImageDetail>();

	public String getQuestionId() {
		return QuestionId;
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

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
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

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getAskTime() {
		return AskTime;
	}

	public void setAskTime(String askTime) {
		AskTime = askTime;
	}

	public String getReplyNum() {
		return ReplyNum;
	}

	public void setReplyNum(String replyNum) {
		ReplyNum = replyNum;
	}

	public String getIsRead() {
		return IsRead;
	}

	public void setIsRead(String isRead) {
		IsRead = isRead;
	}

	public String getIsAdmin() {
		return IsAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}

	public String getIsVisable() {
		return IsVisable;
	}

	public void setIsVisable(String isVisable) {
		IsVisable = isVisable;
	}

	public String getIsGood() {
		return IsGood;
	}

	public void setIsGood(String isGood) {
		IsGood = isGood;
	}

	public String getIsTop() {
		return IsTop;
	}

	public void setIsTop(String isTop) {
		IsTop = isTop;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}

	public String getIsPraise() {
		return IsPraise;
	}

	public void setIsPraise(String isPraise) {
		IsPraise = isPraise;
	}

	public String getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}

	public String getPraiseName() {
		return PraiseName;
	}

	public void setPraiseName(String praiseName) {
		PraiseName = praiseName;
	}

	public String getFavoriteCount() {
		return FavoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		FavoriteCount = favoriteCount;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public String getForumName() {
		return ForumName;
	}

	public void setForumName(String forumName) {
		ForumName = forumName;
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

	public void setReplyUserType(String replyUserType) {
		ReplyUserType = replyUserType;
	}

	public String getReplyUserLevel() {
		return ReplyUserLevel;
	}

	public void setReplyUserLevel(String replyUserLevel) {
		ReplyUserLevel = replyUserLevel;
	}

	public String getLocationName() {
		return LocationName;
	}

	public void setLocationName(String locationName) {
		LocationName = locationName;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public void setReadNum(String readNum) {
		ReadNum = readNum;
	}

	public void setIsHot(String isHot) {
		IsHot = isHot;
	}

	public void setIsRecommend(String isRecommend) {
		IsRecommend = isRecommend;
	}

	public void setHasImg(String hasImg) {
		HasImg = hasImg;
	}

	public void setCollectCount(String collectCount) {
		CollectCount = collectCount;
	}

	public String getLocationCity() {
		return LocationCity;
	}

	public void setLocationCity(String locationCity) {
		LocationCity = locationCity;
	}

}

