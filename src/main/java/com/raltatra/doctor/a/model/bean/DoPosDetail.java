/*
 * Serializable record of one withdrawal: the account holder, bank name and account, creation date,
 * an amount kept as text, and an int State code that ConfigUtils.getDoPosState turns into a label.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class DoPosDetail implements Serializable {
	private int Id;
	private String BankUserName = "";
	private String BankName = "";
	private String BankAccount = "";
	private String CreateDate = "";
	/**
	 * Defaults to 0, which getDoPosState shows as the in-progress label, so a record whose state
	 * was never set reads as still processing.
	 */
	private int State;
	private String Money = "";

	public void setId(int id) {
		Id = id;
	}

	public void setBankUserName(String bankUserName) {
		BankUserName = bankUserName;
	}

	public String getBankName() {
		return BankName;
	}

	public void setBankName(String bankName) {
		BankName = bankName;
	}

	public String getBankAccount() {
		return BankAccount;
	}

	public void setBankAccount(String bankAccount) {
		BankAccount = bankAccount;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

}

