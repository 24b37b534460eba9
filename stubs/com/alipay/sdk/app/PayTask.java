/*
 * Stand-in for the Alipay payment SDK's PayTask (a billing service that cannot be had here).
 * It answers every order unpaid (resultStatus 6001), unless a test has called answerPaid(true):
 * then it answers paid (9000) and, as Alipay's server would, notifies the order's notify_url.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next orders are paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Pays the order ("key=value&..."); blocks, so call it off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		try {
			String notifyUrl = "";
			for (String pair : orderInfo.split("&")) {
				if (pair.startsWith("notify_url=")) {
					notifyUrl = URLDecoder.decode(pair.substring(11), "UTF-8");
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write((orderInfo + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			out.close();
			conn.getInputStream().close();
		} catch (Exception e) {
			return "resultStatus={4000};memo={" + e + "};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "}";
	}
}
