/*
 * Province with string Id and Name and a city list; both constructors create the list empty, so it
 * is never null at start.
 */
package com.raltatra.doctor.a.model.bean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceBean {
	public String Id = "";
	public String Name = "";
	public List<CityBean> cityList;

	public ProvinceBean() {
		cityList = new ArrayList<CityBean>();
	}

	/**
	 * Stores the given values as they are, so a null argument replaces the empty-string default.
	 */
	public ProvinceBean(String Id, String Name) {
		cityList = new ArrayList<CityBean>();
		this.Id = Id;
		this.Name = Name;
	}
}
