/*
 * Formats an int count of seconds as date-time text in the device's default time zone.
 */
package com.drarinor.untils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeFromatUtils {

	/**
	 * 秒数（服务器返回的时间戳）转为 "yyyy-MM-dd HH:mm"
	 */
	public static String IntToDate(int time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 1000L makes the product a long; 3,000,000 seconds times 1000 would overflow an int.
		return format.format(new Date(time * 1000L));
	}
}
