/*
 * Serializable record of one order: the order id, the user's name, nickname, age and sex, card
 * name, add time, start and end dates, plus an integer order state and read flag. Every string
 * starts empty, so getters return "" rather than null until a setter runs.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class PriDoctorDetail implements Serializable {
	private String OrderId = "";
	private int Age;
	private String UserName = "";
	private String NickName = "";
	private int Sex;
	private String AddTime = "";
	private String CardName = "";
	private String StartDate = "";
	private String EndDate = "";
	/**
	 * OrderState and IsRead are plain ints whose codes are chosen by whoever fills the object.
	 * Both default to 0.
	 */
	private int OrderState;
	private int IsRead;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getCardName() {
		return CardName;
	}

	public void setCardName(String cardName) {
		CardName = cardName;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public int getOrderState() {
		return OrderState;
	}

	public void setOrderState(int orderState) {
		OrderState = orderState;
	}

	public int getIsRead() {
		return IsRead;
	}

	public void setIsRead(int isRead) {
		IsRead = isRead;
	}

}

