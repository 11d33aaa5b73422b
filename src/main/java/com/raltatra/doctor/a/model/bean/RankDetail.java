/*
 * Serializable entry for one user in a ranking: id, image url, nick and user names, plus
 * UserScore, UserLevel, UserPost, UserReply and UserRank values, each with a plain getter and
 * setter.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class RankDetail implements Serializable {
	/**
	 * Every value, the numeric-looking ones included, is a string that starts empty, so sorting by
	 * score or rank needs parsing by the caller, and "" has to be handled as a possible value.
	 */
	private String UserId = "";
	private String ImgUrl = "";
	private String NickName = "";
	private String UserName = "";
	private String UserScore = "";
	private String UserLevel = "";
	private String UserPost = "";
	private String UserReply = "";
	private String UserRank = "";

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

	public String getUserScore() {
		return UserScore;
	}

	public void setUserScore(String userScore) {
		UserScore = userScore;
	}

	public String getUserLevel() {
		return UserLevel;
	}

	public void setUserLevel(String userLevel) {
		UserLevel = userLevel;
	}

	public String getUserPost() {
		return UserPost;
	}

	public void setUserPost(String userPost) {
		UserPost = userPost;
	}

	public String getUserReply() {
		return UserReply;
	}

	public void setUserReply(String userReply) {
		UserReply = userReply;
	}

	public String getUserRank() {
		return UserRank;
	}

	public void setUserRank(String userRank) {
		UserRank = userRank;
	}

}
