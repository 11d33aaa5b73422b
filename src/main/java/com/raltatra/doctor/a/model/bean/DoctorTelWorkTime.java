/*
 * Mutable holder for one working time slot: an Id, a free-text TimeRange, and start and end hour
 * and minute kept as separate strings, with plain accessors that neither check nor combine them.
 */
package com.raltatra.doctor.a.model.bean;

public class DoctorTelWorkTime {
	private String Id="";
	private String TimeRange="";
	/**
	 * The four time parts have no initializer, so they read back as null until set.
	 */
	private String StartHour;
	private String StartMinute;
	private String EndHour;
	private String EndMinute;

	public DoctorTelWorkTime() {
		// Overrides the empty-string initializer, so a new instance reports Id "10000" until setId
		// is called.
		Id="10000";
	}
	public String getStartHour() {
		return StartHour;
	}
	public void setStartHour(String startHour) {
		StartHour = startHour;
	}
	public String getStartMinute() {
		return StartMinute;
	}
	public void setStartMinute(String startMinute) {
		StartMinute = startMinute;
	}
	public String getEndHour() {
		return EndHour;
	}
	public void setEndHour(String endHour) {
		EndHour = endHour;
	}
	public String getEndMinute() {
		return EndMinute;
	}
	public void setEndMinute(String endMinute) {
		EndMinute = endMinute;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getTimeRange() {
		return TimeRange;
	}

	public void setTimeRange(String timeRange) {
		TimeRange = timeRange;
	}
}
