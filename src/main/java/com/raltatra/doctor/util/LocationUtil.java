/*
 * Stores the last reverse-geocoded location in the "location" preferences and maps between city
 * names and ids using the city list from SecondXmlParseUtil. Both lookups go through findCity,
 * which walks every province's cities in order and returns the first exact match. saveLocationData
 * turns the geocoded city name into an id before storing it with the coordinates.
 */
package com.raltatra.doctor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltatra.doctor.a.model.bean.CityBean;
import com.raltatra.doctor.a.model.bean.GetCityInfoListResult;
import com.raltatra.doctor.a.model.bean.ProvinceBean;

/**
 * 定位结果的保存，以及城市名与城市id的对应（citys.xml）
 */
public class LocationUtil {
	private static final String LOCATION = "location";
	private static final String CITY_ID = "CityId";
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";

	/**
	 * 城市名对应的城市id，找不到时返回""
	 */
	public static String getLoactionId(Context context, String cityName) {
		CityBean city = findCity(context, cityName, true);
		return city == null ? "" : city.CityID;
	}

	/**
	 * 城市id对应的城市名，找不到时返回""
	 */
	public static String getLoactionName(Context context, String cityId) {
		CityBean city = findCity(context, cityId, false);
		return city == null ? "" : city.CityName;
	}

	private static CityBean findCity(Context context, String value, boolean byName) {
		// The city list is fetched again on every lookup, and a null result means no match.
		GetCityInfoListResult result = SecondXmlParseUtil.getCityInfoList(context, null);
		if (result != null) {
			for (ProvinceBean province : result.provinceList) {
				for (CityBean city : province.cityList) {
					// Matching is exact and case-sensitive, so a name spelled differently from the
					// list finds no city.
					if ((byName ? city.CityName : city.CityID).equals(value)) {
						return city;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 保存定位到的城市id和经纬度
	 */
	public static void saveLocationData(Context context, ReverseGeoCodeResult res) {
		// An unknown city stores an empty id, and latitude and longitude are stored as text.
		getPreferences(context).edit().putString(CITY_ID, getLoactionId(context, res.getAddressDetail().city))
				.putString(LATITUDE, String.valueOf(res.getLocation().latitude))
				.putString(LONGITUDE, String.valueOf(res.getLocation().longitude)).commit();
	}

	public static String getCityID(Context context) {
		return getPreferences(context).getString(CITY_ID, "");
	}

	public static String getLatitudeID(Context context) {
		// Before anything is saved, the coordinates read as "0".
		return getPreferences(context).getString(LATITUDE, "0");
	}

	public static String getLongitudeID(Context context) {
		return getPreferences(context).getString(LONGITUDE, "0");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(LOCATION, Context.MODE_PRIVATE);
	}
}
