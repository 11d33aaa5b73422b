/*
 * Serializable bean for one reply entry: the text, time, sender names and photos, audio link and
 * length, read and doctor flags held as strings, photo paths, and a boolean message type. String
 * fields start as empty text, so getters return "" rather than null until they are set. The two
 * image lists are public, start empty, and are filled and read directly rather than through
 * accessors.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeptReplyDetail implements Serializable {
	private String Content = "";
	private String ReplyTime = "";
	private String UserName = "";
	private String UserPhoto = "";
	private String NickName = "";
	private String DoctorName = "";
	private String DoctorPhoto = "";
	private String AudioUrl = "";
	private String AudioTime = "";
	private String IsRead = "";
	private String ReplyId = "";
	private String IsDoctor = "";
	private String PhotoPath = "";
	private String PhotoPathMin = "";
	/**
	 * Defaults to false. It is read through getMsgType, not an isMsgType accessor.
	 */
	private boolean MsgType;
	/**
	 * Serializing this object also serializes both lists, so every element in them must be
	 * serializable too. Nested entries carry their own lists, which are serialized the same way.
	 */
	public List<DeptReplyDetail> imgList = new ArrayList<DeptReplyDetail>();
	public List<ImageDetail> imgsList = new ArrayList<ImageDetail>();

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getReplyTime() {
		return ReplyTime;
	}

	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getDoctorName() {
		return DoctorName;
	}

	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}

	public String getDoctorPhoto() {
		return DoctorPhoto;
	}

	public void setDoctorPhoto(String doctorPhoto) {
		DoctorPhoto = doctorPhoto;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}

	public String getAudioTime() {
		return AudioTime;
	}

	public void setAudioTime(String audioTime) {
		AudioTime = audioTime;
	}

	public String getIsRead() {
		return IsRead;
	}

	public void setIsRead(String isRead) {
		IsRead = isRead;
	}

	public String getReplyId() {
		return ReplyId;
	}

	public void setReplyId(String replyId) {
		ReplyId = replyId;
	}

	public String getIsDoctor() {
		return IsDoctor;
	}

	public void setIsDoctor(String isDoctor) {
		IsDoctor = isDoctor;
	}

	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	public void setPhotoPathMin(String photoPathMin) {
		PhotoPathMin = photoPathMin;
	}

	public boolean getMsgType() {
		return MsgType;
	}

	public void setMsgType(boolean msgType) {
		MsgType = msgType;
	}

}

