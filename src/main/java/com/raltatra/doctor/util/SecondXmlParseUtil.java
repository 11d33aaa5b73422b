/*
 * Turns XML into result beans with an XmlPullParser, from a service response string or, for
 * cities, a bundled asset. Each public method walks the events once. Leaf values are read with
 * nextText() on START_TAG, and the end tag of a container element attaches the bean being built to
 * its parent list. Parse failures are caught, so callers get a partly filled result, or null for
 * the city parse, instead of an exception.
 */
package com.raltatra.doctor.util;

import android.content.Context;

import com.raltatra.doctor.a.model.bean.CityBean;
import com.raltatra.doctor.a.model.bean.DeptBean;
import com.raltatra.doctor.a.model.bean.DeptDetail;
import com.raltatra.doctor.a.model.bean.GetCityInfoListResult;
import com.raltatra.doctor.a.model.bean.GetDeptAllListResult;
import com.raltatra.doctor.a.model.bean.ProvinceBean;
import com.raltatra.doctor.a.model.bean.SaveDoctorBasicInfoResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 二次解析工具
 */
public class SecondXmlParseUtil {
	/**
	 * 字符串转输入流
	 * @param xmlStr
	 * @return
	 */
	protected static InputStream string2inputstream(String xmlStr) {
		// Java requires every runtime to support UTF-8, so the catch does not fire and the stream
		// is non-null. A null xmlStr throws NullPointerException, which callers do not catch
		// because they call this outside their try.
		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stream;
	}
	
	/**
	 * 二次解析 获取科室信息
	 * 
	 * @return
	 */
	public static GetDeptAllListResult getDeptAllList(String xmlStr) {
		InputStream inputStream = string2inputstream(xmlStr);
		GetDeptAllListResult model = new GetDeptAllListResult();
		List<DeptDetail> deptList = new ArrayList<DeptDetail>();
		// These hold the group and the department currently open and are reset to null when their
		// end tag is handled, so each DeptList and Dept yields a fresh bean.
		DeptDetail item = null;
		DeptBean deptChild = null;
		List<DeptBean> dep_list = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				String typename = parser.getName();
				switch (type) {
				/** 遍历到了开始标签 **/
				case XmlPullParser.START_TAG:
					if ("ResultCode".equals(typename)) {
						// A non-numeric ResultCode throws NumberFormatException, which ends the
						// parse with only the fields read so far set.
						model.ResultCode = Integer.parseInt(parser.nextText());
					} else if ("ResultMsg".equals(typename)) {
						model.ResultMsg = parser.nextText();
					} else if ("SeriaNumber".equals(typename)) {
						model.SeriaNumber = parser.nextText();
					} else if ("DeptList".equals(typename)) {
						dep_list = new ArrayList<DeptBean>();
						item = new DeptDetail();
					} else if ("Dept".equals(typename)) {
						deptChild = new DeptBean();
					} else if ("ParentId".equals(typename)) {
						// Outside a DeptList, item is null, so a ParentId there throws and the
						// parse stops before model.dep_list is assigned.
						item.ParentId = parser.nextText();
					} else if ("ParentDept".equals(typename)) {
						item.ParentDept = parser.nextText();
					} else if ("ID".equals(typename)) {
						deptChild.ID = parser.nextText();
					} else if ("DeptName".equals(typename)) {
						deptChild.DeptName = parser.nextText();
					}
					break;
				/** 遍历到了结束标签 **/
				case XmlPullParser.END_TAG:
					// nextText() leaves the parser on a leaf's end tag and next() steps past it,
					// so only container end tags reach here. E.g.
					// <DeptList><ParentId>1</ParentId><Dept><ID>5</ID></Dept></DeptList> gives one
					// DeptDetail with ParentId "1" holding one DeptBean with ID "5".
					if ((deptChild != null) & parser.getName().equalsIgnoreCase("Dept")) {
						dep_list.add(deptChild);
						deptChild = null;
					}
					if ((item != null) & parser.getName().equalsIgnoreCase("DeptList")) {
						item.dep_list = dep_list;
						deptList.add(item);
						item = null;
						dep_list = null;
					}
					break;
				}
				type = parser.next();
			}
			model.dep_list = deptList;
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * 二次解析 获取地区信息
	 * 
	 * @return
	 */
	public static GetCityInfoListResult getCityInfoList(Context context,String xmlStr) {
		InputStream inputStream;
		GetCityInfoListResult model = new GetCityInfoListResult();
		try {
			// Reads the packaged citys.xml asset, where Province holds Id, Name and a Citys list
			// of City elements with CityID and CityName.
			inputStream = context.getAssets().open("citys.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int type = parser.getEventType();
			ProvinceBean p_item = null;
			CityBean c_item = null;
			List<ProvinceBean> p_list = new ArrayList<ProvinceBean>();
			List<CityBean> c_list = null;

			while (type != XmlPullParser.END_DOCUMENT) {
				String typename = parser.getName();
				switch (type) {
				/** 遍历到了开始标签 **/
				case XmlPullParser.START_TAG:
					if ("Province".equals(typename)) {
							p_item = new ProvinceBean();
					} else if ("City".equals(typename)) {
						c_item = new CityBean();
					} else if ("Citys".equals(typename)) {
						// c_list must exist before a City closes, since that end tag adds into it,
						// so a City outside Citys throws there.
						c_list = new ArrayList<CityBean>();
					} else if ("Id".equals(typename)) {
						p_item.Id = parser.nextText();
					} else if ("Name".equals(typename)) {
						p_item.Name = parser.nextText();
					} else if ("CityID".equals(typename)) {
						c_item.CityID = parser.nextText();
					} else if ("CityName".equals(typename)) {
						c_item.CityName = parser.nextText();
					}
					break;
				/** 遍历到了结束标签 **/
				case XmlPullParser.END_TAG:
					if ((p_item != null) & parser.getName().equalsIgnoreCase("Province")) {
						p_item.cityList = c_list;
						c_list = null;
						p_list.add(p_item);
						p_item = null;
					}
					if ((c_item != null) & parser.getName().equalsIgnoreCase("City")) {
						c_list.add(c_item);
						c_item = null;
					}
					break;
				}
				type = parser.next();
			}
			model.provinceList = p_list;
			inputStream.close();
		} catch (Exception e) {
			// Any failure, including a missing asset, yields null rather than a partial result, so
			// callers must check for null.
			model = null;
		}
		return model;
	}
	
	/**
	 * 二次解析 医生基本信息提交
	 * @return
	 */
	public static SaveDoctorBasicInfoResult saveDoctorBasicInfo(String xmlStr) {
		InputStream inputStream = string2inputstream(xmlStr);
		SaveDoctorBasicInfoResult model = new SaveDoctorBasicInfoResult();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int type = parser.getEventType();
			// Only the three header fields are read; every other element is stepped over, and no
			// end tag needs handling.
			while (type != XmlPullParser.END_DOCUMENT) {
				String typename = parser.getName();
				switch (type) {
				/** 遍历到了开始标签 **/
				case XmlPullParser.START_TAG:
					if ("ResultCode".equals(typename)) {
						model.ResultCode = Integer.parseInt(parser.nextText());
					} else if ("ResultMsg".equals(typename)) {
						model.ResultMsg = parser.nextText();
					} else if ("SeriaNumber".equals(typename)) {
						model.SeriaNumber = parser.nextText();
					} 
					break;
				/** 遍历到了结束标签 **/
				case XmlPullParser.END_TAG:
					break;
				}
				type = parser.next();
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
