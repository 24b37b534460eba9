package com.aldemex.bdk.ecgMeasurement.utils;

/**
 * 字符串与点击工具
 */
public class StringUtil {
	private static long lastClickTime;

	/**
	 * 是否快速重复点击: true when the last call was less than a second ago.
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 1000;
		lastClickTime = time;
		return fast;
	}
}
