/*
 * Holds one user's profile as a Serializable bean: string attributes for identity, contact,
 * location, login state and counters, plus lists of forum, post and tag entries. Every string
 * field starts as an empty string, except the post, tag, fans and attention counts, which start as
 * "0", and every list starts empty. Setters that map null to an empty string keep their getters
 * non-null, while the remaining string setters and setTagList store whatever they are given.
 * setMyForum and setMyPost ignore null and otherwise keep the caller's list object itself.
 */
package com.raltatra.doctor.bbs.bean;

import com.raltatra.doctor.a.model.bean.TagDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuanYouDetail implements Serializable {
	/**
	 * Counters such as PostNum and FansCount are held as text rather than numbers, so callers
	 * parse them before any arithmetic; ForumNum alone among them defaults to an empty string
	 * instead of "0".
	 */
	private String UserName = "", UserId = "", PersonId = "", NickName = "",
			TrueName = "", Email = "", LastLoginTime = "", Mobile = "",
			Sex = "", Birthday = "", ImgUrl = "", CertificateType = "",
			CertificateCode = "", SocialInsuranceCode = "", ProvinceId = "",
			CityId = "", Zip = "", LoginState = "", UserType = "",
			Longitude = "", Latitude = "", IMNickName = "", Jid = "",
			IsAttend = "", IsMyFriend = "", ForumNum = "", PostNum = "0", TagNum = "0",
			FansCount = "0", AttentCount = "0";
	/**
	 * Both lists start as empty ArrayLists and their setters refuse null, so getMyForum and
	 * getMyPost never return null.
	 */
	private List<ForumDetail> MyForum = new ArrayList<ForumDetail>();
	private List<PostDetail> MyPost = new ArrayList<PostDetail>();
	//标签
	private List<TagDetail> TagList = new ArrayList<TagDetail>();
	
	
	
	public String getPersonId() {
		return PersonId;
	}



	/**
	 * Stored as given, with no null check, so passing null makes getPersonId return null.
	 */
	public void setPersonId(String personId) {
		PersonId = personId;
	}


	public String getIsMyFriend() {
		return IsMyFriend;
	}



	public void setIsMyFriend(String isMyFriend) {
		IsMyFriend = isMyFriend;
	}



	public String getFansCount() {
		return FansCount;
	}



	public void setFansCount(String fansCount) {
		FansCount = fansCount;
	}



	public String getAttentCount() {
		return AttentCount;
	}



	public void setAttentCount(String attentCount) {
		AttentCount = attentCount;
	}



	public String getIsAttend() {
		return IsAttend;
	}



	public void setIsAttend(String isAttend) {
		IsAttend = isAttend;
	}



	public String getUserType() {
		return UserType;
	}



	public void setUserType(String userType) {
		UserType = userType;
	}



	public String getIMNickName() {
		return IMNickName;
	}



	public void setIMNickName(String iMNickName) {
		// Null becomes an empty string, the same guard used by every setter from here through
		// setMobile.
		IMNickName = iMNickName == null ? "" : iMNickName;
	}

	
	
	public String getJid() {
		return Jid;
	}



	public void setJid(String jid) {
		Jid = jid == null ? "" : jid;
	}



	public String getTrueName() {
		return TrueName;
	}



	public void setTrueName(String trueName) {
		TrueName = trueName == null ? "" : trueName;
	}



	public String getSex() {
		return Sex;
	}



	public void setSex(String sex) {
		Sex = sex == null ? "" : sex;
	}



	public String getBirthday() {
		return Birthday;
	}



	public void setBirthday(String birthday) {
		Birthday = birthday == null ? "" : birthday;
	}



	public String getImgUrl() {
		return ImgUrl;
	}



	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl == null ? "" : imgUrl;
	}



	public String getCertificateType() {
		return CertificateType;
	}



	public void setCertificateType(String certificateType) {
		CertificateType = certificateType == null ? "" : certificateType;
	}



	public String getCertificateCode() {
		return CertificateCode;
	}



	public void setCertificateCode(String certificateCode) {
		CertificateCode = certificateCode == null ? "" : certificateCode;
	}



	public String getSocialInsuranceCode() {
		return SocialInsuranceCode;
	}



	public void setSocialInsuranceCode(String socialInsuranceCode) {
		SocialInsuranceCode = socialInsuranceCode == null ? ""
				: socialInsuranceCode;
	}



	public String getProvinceId() {
		return ProvinceId;
	}



	public void setProvinceId(String provinceId) {
		ProvinceId = provinceId == null ? "" : provinceId;
	}



	public String getCityId() {
		return CityId;
	}



	public void setCityId(String cityId) {
		CityId = cityId == null ? "" : cityId;
	}



	public String getZip() {
		return Zip;
	}



	public void setZip(String zip) {
		Zip = zip == null ? "" : zip;
	}



	public String getLoginState() {
		return LoginState;
	}



	public void setLoginState(String loginState) {
		LoginState = loginState == null ? "" : loginState;
	}



	public String getLongitude() {
		return Longitude;
	}



	public void setLongitude(String longitude) {
		Longitude = longitude == null ? "" : longitude;
	}



	public String getLatitude() {
		return Latitude;
	}



	public void setLatitude(String latitude) {
		Latitude = latitude == null ? "" : latitude;
	}



	public String getUserName() {
		return UserName;
	}



	public void setUserName(String userName) {
		UserName = userName == null ? "" : userName;
	}



	public String getUserId() {
		return UserId;
	}



	public void setUserId(String userId) {
		UserId = userId == null ? "" : userId;
	}



	public String getNickName() {
		return NickName;
	}



	public void setNickName(String nickName) {
		NickName = nickName == null ? "" : nickName;
	}



	public String getEmail() {
		return Email;
	}



	public void setEmail(String email) {
		Email = email == null ? "" : email;
	}



	public String getLastLoginTime() {
		return LastLoginTime;
	}



	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime == null ? "" : lastLoginTime;
	}



	public String getMobile() {
		return Mobile;
	}



	public void setMobile(String mobile) {
		Mobile = mobile == null ? "" : mobile;
	}



	public String getForumNum() {
		return ForumNum;
	}



	/**
	 * Unlike the profile setters above, the count setters store null as given.
	 */
	public void setForumNum(String forumNum) {
		ForumNum = forumNum;
	}



	public String getPostNum() {
		return PostNum;
	}



	public void setPostNum(String postNum) {
		PostNum = postNum;
	}



	public List<ForumDetail> getMyForum() {
		return MyForum;
	}



	/**
	 * A null argument leaves the current list in place; a non-null one replaces it by reference,
	 * so later changes to the caller's list show up here.
	 */
	public void setMyForum(List<ForumDetail> myForum) {
		if (myForum != null)
			this.MyForum = myForum;
	}



	public List<PostDetail> getMyPost() {
		return MyPost;
	}



	public void setMyPost(List<PostDetail> myPost) {
		if (myPost != null)
			this.MyPost = myPost;
	}



	public String getTagNum() {
		return TagNum;
	}



	public void setTagNum(String tagNum) {
		TagNum = tagNum;
	}



	/**
	 * Returns the stored list itself, so a caller that adds to it changes this bean.
	 */
	public List<TagDetail> getTagList() {
		return TagList;
	}



	/**
	 * No null check here, unlike setMyForum and setMyPost, so passing null makes getTagList return
	 * null.
	 */
	public void setTagList(List<TagDetail> tagList) {
		TagList = tagList;
	}



	
}
