/*
 * Holds one post as a Serializable bean of string fields: creation time, content, id, reply count
 * and flag values such as hot, top, recommended, image, good and favorite. Every field starts as
 * an empty string, and each setter stores its argument unchanged, so null can be set and later
 * returned.
 */
package com.raltatra.doctor.bbs.bean;

import java.io.Serializable;

/**
 * 帖子详情
 *
 */
public class PostDetail implements Serializable{
	/**
	 * ReplyNum is text even though it is a count, and it starts empty rather than "0".
	 */
	private String CreateTime = "", PostContent = "", PostId 
			= "", IsHot = "", IsTop = "", IsRecommend = "", HasImg = "",
			IsGood = "", ReplyNum = "", IsFavorite = "";

	public String getReplyNum() {
		return ReplyNum;
	}

	public void setReplyNum(String replyNum) {
		ReplyNum = replyNum;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getPostContent() {
		return PostContent;
	}

	public void setPostContent(String postContent) {
		PostContent = postContent;
	}

	public String getPostId() {
		return PostId;
	}

	public void setPostId(String postId) {
		PostId = postId;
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

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}
	
	

}
