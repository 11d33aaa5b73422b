/*
 * Serializable holder of a patient's id, name, photo path, age and sex. String fields start empty
 * rather than null, and the int fields start at zero.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class PatientDetail implements Serializable {
	private String UserId = "";
	private int Age;
	private String UserName = "";
	private String PhotoPath = "";
	/**
	 * Sex is an int code here, and this class gives its values no meaning.
	 */
	private int Sex;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

}

