/*
 * Serializable row of the income ledger: a name, income and expense amounts, time, remaining
 * balance and total, all held as text, plus an int Id and State.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class InComeDetail implements Serializable {
	private int Id;
	private String Name = "";
	/**
	 * Amounts stay strings exactly as received. Callers must parse them before doing arithmetic,
	 * and the empty default throws NumberFormatException when parsed.
	 */
	private String Income = "";
	private String Expenses = "";
	/**
	 * If this holds seconds since the epoch, ConfigUtils.getDateFromtime formats it; any other
	 * text comes back unchanged.
	 */
	private String CreateTime = "";
	private int State;
	private String RemainingSum = "";
	private String Sum = "";

	public void setId(int id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIncome() {
		return Income;
	}

	public void setIncome(String income) {
		Income = income;
	}

	public String getExpenses() {
		return Expenses;
	}

	public void setExpenses(String expenses) {
		Expenses = expenses;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public void setState(int state) {
		State = state;
	}

	public String getRemainingSum() {
		return RemainingSum;
	}

	public void setRemainingSum(String remainingSum) {
		RemainingSum = remainingSum;
	}

	public void setSum(String sum) {
		Sum = sum;
	}

}

