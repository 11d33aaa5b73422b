/*
 * Serializable record of one transfer order: numeric order id, age, nickname, sex, create time,
 * result, purpose, order state and read flag. String fields default to empty text, and ints
 * default to zero.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class TransferDetail implements Serializable {
	/**
	 * Unlike PriDoctorDetail, OrderId here is an int, so a missing id reads as 0 rather than an
	 * empty string.
	 */
	private int OrderId;
	private int Age;
	private String NickName = "";
	private String CreateTime = "";
	/**
	 * Sex is kept as a string here, while PatientDetail stores it as an int.
	 */
	private String Sex = "";
	private String Result = "";
	private String Purpose = "";
	private int OrderState;
	private int IsRead;

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getPurpose() {
		return Purpose;
	}

	public void setPurpose(String purpose) {
		Purpose = purpose;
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

