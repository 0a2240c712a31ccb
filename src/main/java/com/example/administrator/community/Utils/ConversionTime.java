/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label (just now, minutes, hours,
 * yesterday, the day before) or returns it unchanged when older; it returns null if parsing fails.
 */
package com.example.administrator.community.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversionTime {
	public static String getConversionTime(String time) {
		String data = null;

		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date curDate = new Date(System.currentTimeMillis());
			Date d1 = sdf.parse(time);
			long diff = curDate.getTime() - d1.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (60 * 60 * 1000));
			long minutes = (diff / (60 * 1000));

			// Checks are strict, so 90 minutes gives "1小时前", while exactly 60 minutes gives
			// "60分钟前".
			if (days - 2 > 0) {
				data = time;
			} else if (days - 1 > 0) {
				data = "前天";
			} else if (hours - 24 > 0) {
				data = "昨天";
			} else if (minutes - 60 > 0) {
				data = (hours + "小时前");
			} else if (minutes - 1 > 0) {
				data = (minutes + "分钟前");
			} else {
				data = ("刚刚");
			}
		} catch (Exception e) {

		}
		return data;
	}
}
