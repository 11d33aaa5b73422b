package com.raltatra.doctor.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关的工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	/***
	 * <b>Function:</b> 获取时分<br> 
	 * @return 以自定义的时间格式设置
	 */
	public static String getHHMM(long time) {
		// This takes milliseconds, unlike the String-based formatters below, which take seconds. A
		// new formatter per call means no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
		return dateformat.format(new Date(time));
	}
	
	/***
	 * <b>Function:</b> 获取月日<br> 
	 * @return 以自定义的时间格式设置
	 */
	public static String getMMdd(String time) {
		SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日");
		// time is epoch seconds as text, so "1410307200" becomes 1410307200000 ms. Non-numeric
		// text throws NumberFormatException. The same holds for the next three methods.
		return dateformat.format(new Date(Long.valueOf(time) * 1000));
	}
	public static String getYYMMDD(String time) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		return dateformat.format(new Date(Long.valueOf(time) * 1000));
	}
	
	public static String getyyMMDDHHmm(String time) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateformat.format(new Date(Long.valueOf(time) * 1000));
	}
	
	public static String getyyMMDDHHmmss(String time) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateformat.format(new Date(Long.valueOf(time) * 1000));
	}
	
	
	/***
	 * <b>Function:</b> 获取当前系统时间<br> 
	 * @return 以自定义的时间格式设置
	 */
	public static String getNowTime() {
		Date d=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}

	/***
	 * <b>Function:</b>获取当前系统时间<br> 
	 * @return 以自定义的时间格式设置
	 */
	public static String getCurrDate() {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return sdf1.format(curDate);
	}

	/***
	 * <b>Function:</b> 聊天时间格式转换<br> 
	 * @return time
	 */
	@SuppressWarnings("deprecation")
	public static String getChatTime(long timesamp) {
		// timesamp is epoch milliseconds and is passed straight to getHHMM.
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timesamp);
		// Whole calendar days between the two dates' midnights; rounding covers 23- and 25-hour DST days.
		int dayDiff;
		try {
			dayDiff = (int) Math.round((sdf.parse(sdf.format(today)).getTime()
					- sdf.parse(sdf.format(otherDay)).getTime()) / (24 * 60 * 60 * 1000d));
		} catch (ParseException e) {
			dayDiff = -1;
		}
		switch (dayDiff) {
		case 0:
			result = "今天 " + getHHMM(timesamp);
			break;
		case 1:
			result = "昨天 " + getHHMM(timesamp);
			break;
		case 2:
			result = "前天 " + getHHMM(timesamp);
			break;

		default:
			// getyyMMDDHHmm expects seconds, timesamp is in milliseconds
			result = TimeUtil.getyyMMDDHHmm(String.valueOf(timesamp / 1000));
			break;
		}
		return result;
	}
	
	/**
	 * 判断是否是今天提问的
	 * @param timesamp 问题发表的时间戳
	 * @return 是否是今天提问的
	 */
	public static boolean isTodayAsk(String timesamp){
		long time = Long.parseLong(timesamp);
		// Elapsed days are rounded up, so anything up to 24 hours old counts as today. At 30
		// hours, ceil(1.25) = 2 and the result is false. Future timestamps also return true.
		long days = (long) Math.ceil((System.currentTimeMillis() - time*1000) / 24 / 60 / 60 / 1000f);
		if(days<=1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取问题发表时间的格式化字符串
	 * @param timeStr 时间戳
	 * @return 时间格式化字符串
	 */
	public static String getTimeFormat(String timeStr){
		long seconds,minutes,hours,days,daysAgo;
		StringBuffer sb =new StringBuffer();
		long t =Long.parseLong(timeStr);//时间
		// timeStr is epoch seconds, and time is the age in milliseconds.
		long time=System.currentTimeMillis()-(t*1000);//与现在时间相差毫秒数  
		// Integer division truncates before ceil, so 1999 ms gives 1 second.
		seconds=(long) Math.ceil(time/1000);  
		minutes=(long) Math.ceil(time/60/1000f);
		hours=(long) Math.ceil(time/60/60/1000f);
		days=(long) Math.ceil(time/24/60/60/1000f);
		daysAgo= (days-1);
		// At 30 s old, minutes is ceil(0.5) = 1 and the result is "30秒前". At 90 min, hours is
		// ceil(1.5) = 2 and the result is "2小时前". At 30 h, days is 2 and a full date is shown. At
		// 1 s or less, the result is "刚刚".
		if(daysAgo >0){
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date = dateformat.format(new Date(Long.valueOf(timeStr) * 1000));
			sb.append(date);
		}else if(hours-1 >0){
			sb.append(hours+"小时");
		}else if(minutes-1>0){ 
			sb.append(minutes+"分钟");
		}else if(seconds-1>0){
			sb.append(seconds+"秒");
		}else{
			sb.append("刚刚");
		}
		// "前" is added only to relative texts. A full date gets none, since days > 1 there.
		if(!sb.toString().equals("刚刚")&&days<=1){
			sb.append("前");
		}
		return sb.toString();
	}
	
	/***
	 * <b>Function:</b> 获取当前系统日期<br> 
	 * @return time
	 */
	public static String getCurrDate2() {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return sdf1.format(curDate);
	}

	/**
	 * yyyy-MM-dd格式的日期（2014-09-10）的转成秒数是否大于系统日期的转成秒数
	 */
	public static boolean getDayCanLess(String currentDate) {
		boolean result = false;
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = dateformat.parse(currentDate);
			long currentTime = date.getTime() / 1000;
			// Formatting and then parsing today's date drops the time of day, so systemTime is
			// local midnight. With today 2014-09-10, "2014-09-11" returns true and "2014-09-10"
			// returns false. A parse failure returns false.
			long systemTime = dateformat.parse(
					dateformat.format(new Date(System.currentTimeMillis()).getTime())).getTime();
			systemTime = systemTime / 1000;
			if (currentTime > systemTime) {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * yyyy-MM-dd格式的日期（2014-09-10）的转成秒数
	 * 
	 * @param currentDate
	 * @return
	 */
	public static String getMillByDate(String currentDate) {
		String result = null;
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = dateformat.parse(currentDate);
			// The result is seconds at local midnight of that date, or null when parsing fails.
			// The formatter is lenient by default, so "2014-13-01" rolls into the next year
			// instead of failing.
			result = String.valueOf(date.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * yyyy-MM-dd得到前一天日期（2014-09-10得到2014-09-09）
	 * 
	 * @param currentDate
	 * @return
	 */
	public static String getTimeLess(String currentDate) {
		String result = null;
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = dateformat.parse(currentDate);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar carries across month and year ends, so "2014-03-01" gives "2014-02-28".
			calendar.add(Calendar.DATE, -1); // 日期减1

			Date targetDate = calendar.getTime();
			result = dateformat.format(targetDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * yyyy-MM-dd得到第二天日期（2014-09-10得到2014-09-11）
	 * @param currentDate
	 * @return
	 */
	public static String getTimePlue(String currentDate) {
		String result = null;
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = dateformat.parse(currentDate);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// For example, "2014-12-31" gives "2015-01-01".
			calendar.add(Calendar.DATE, 1); // 日期加1

			Date targetDate = calendar.getTime();
			result = dateformat.format(targetDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
