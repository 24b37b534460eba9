/*
 * Formats the current device time as zero-padded year-month-day hour:minute:second text.
 */
package com.aldemex.bdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class MyTimeUtil {

	/** 当前时间, "yyyy-MM-dd HH:mm:ss" */
	public static String getCurrentTime() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
