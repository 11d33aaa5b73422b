/*
 * Holds the chosen province and city as process-wide static strings, which stay empty until set.
 */
package com.raltatra.doctor.util;

/**
 * 当前选择的省份、城市
 */
public class ConfigNet {
	public static String ProvinceId = "";
	public static String Name = "";
	public static String CityId = "";
	public static String CityName = "";
}
