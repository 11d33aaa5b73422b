/*
 * Holds a single income value as a string, defaulting to empty.
 */
package com.raltatra.doctor.a.model.bean;

public class MoneyDetail {
	private String Income = "";

	public String getIncome() {
		return Income;
	}

	public void setIncome(String income) {
		Income = income;
	}

}

