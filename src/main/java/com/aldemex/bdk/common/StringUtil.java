package com.aldemex.bdk.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * Turns the text of Date.toString() ("EEE MMM dd HH:mm:ss zzz yyyy") into
	 * "yyyy-MM-dd HH:mm:ss"; other text is returned as it is.
	 */
	public static String formateDate(String date) {
		try {
			Date d = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * 本地心电编号: the time to the millisecond, so each recording gets its own.
	 */
	public static String autoLocalGramId() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}
}
