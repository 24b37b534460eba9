package com.aldemex.bbs.until;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 聊天时间显示
 */
public class TimeUntil {

	/**
	 * Shows a "yyyy-MM-dd HH:mm:ss" time as HH:mm today, 昨天 HH:mm yesterday, MM-dd HH:mm this
	 * year and yyyy-MM-dd HH:mm before. An empty or unreadable time is shown as it is.
	 */
	public static String showChatTime(String time) {
		if (time == null || "null".equals(time)) {
			return "";
		}
		Calendar then = Calendar.getInstance();
		try {
			then.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(then.getTime());
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(then.getTime());
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(then.getTime());
	}
}
