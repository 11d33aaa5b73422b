/*
 * Serializable record of one waiting order, holding its id, a nick name, sex and age, times, fee,
 * state, duration, read flag, result, talk time and disease description behind plain getters and
 * setters. Counts and states are ints, while times and the fee are strings, so callers parse those
 * themselves.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class WaitDetail implements Serializable {
	/**
	 * Only orderId starts as an empty string; the other strings start null, so values from getters
	 * such as getNickName or getAddTime must be null-checked before use.
	 */
	private String orderId = "";
	private String NickName;
	private String sex;
	/**
	 * Age, OrderState, Duration and IsRead are ints that default to 0, so an unset value reads the
	 * same as a real 0.
	 */
	private int Age;
	private String AddTime;
	/**
	 * The fee is text, not a number, so any sum or comparison needs parsing first.
	 */
	private String ServerFee;
	private int OrderState;
	private int Duration;
	private int IsRead;
	private String CreateTime;
	private String Result;
	private String Purpose;
	private String TalkTime;
	private String DiseaseDesc;

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}

	public String getNickName() {
		return NickName;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getServerFee() {
		return ServerFee;
	}

	public void setServerFee(String serverFee) {
		ServerFee = serverFee;
	}

	public int getOrderState() {
		return OrderState;
	}

	public void setOrderState(int orderState) {
		OrderState = orderState;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

	public String getTalkTime() {
		return TalkTime;
	}

	public void setTalkTime(String talkTime) {
		TalkTime = talkTime;
	}

	public String getDiseaseDesc() {
		return DiseaseDesc;
	}

	public void setDiseaseDesc(String diseaseDesc) {
		DiseaseDesc = diseaseDesc;
	}
}
