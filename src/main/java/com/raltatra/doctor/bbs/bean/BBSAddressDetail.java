/*
 * Serializable place entry with name, address, city and coordinates, plus a selected flag that a
 * list can toggle to mark the chosen place.
 */
package com.raltatra.doctor.bbs.bean;

import java.io.Serializable;

public class BBSAddressDetail implements Serializable {
	private String Name = "";
	private String Addr = "";
	private String City = "";
	/**
	 * Latitude and longitude can be set, but this class has no getters for them. Both stay 0.0
	 * until set.
	 */
	private double Latitude;
	private double Longitude;
	private boolean selected;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getAddr() {
		return Addr;
	}

	public void setAddr(String addr) {
		Addr = addr;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}

