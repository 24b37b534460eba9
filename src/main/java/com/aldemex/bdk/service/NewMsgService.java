/*
 * Polls the server once a minute, while the service runs, on its main-thread Handler. Each round
 * posts the logged-in user's id to two URLs. A positive expert-result count notifies
 * JMsgReceiver's expert listeners. A positive health-helper count that differs from
 * MyApplication.HealthHelpNum is stored there and notifies the helper listeners. Answers that are
 * not a plain integer count as 0.
 */
package com.aldemex.bdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.receiver.JMsgReceiver;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 后台获取消息: while it runs, it asks the server every minute whether the logged-in user has new
 * expert results or unread health-helper messages, and tells the screens that listen, as a push
 * would.
 */
public class NewMsgService extends Service {
	private static final long PERIOD = 60 * 1000;
	private final Handler handler = new Handler();
	/**
	 * The runnable reposts itself after each fetch, so fetches repeat every PERIOD until removed.
	 */
	private final Runnable fetch = new Runnable() {
		public void run() {
			fetchMessages();
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing before posting keeps repeated start commands from running several loops at
		// once.
		handler.removeCallbacks(fetch);
		handler.post(fetch);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(fetch);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void fetchMessages() {
		// With no one logged in this round is skipped, but the loop keeps running and checks again
		// next minute.
		if (MyApplication.userbean == null) {
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("customerId", MyApplication.userbean.getUserid() + "");
		FinalHttp fh = new FinalHttp();
		fh.post(URLUntil.NEW_RESULT_REMIND, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Listeners are called on a copy of the list, so one may unregister during the
				// call.
				if (count(t) > 0) {
					for (MsgReceiver.NewExpertResultEvent event : new ArrayList<MsgReceiver.NewExpertResultEvent>(
							JMsgReceiver.newExpertResultEvent)) {
						event.onNewResultRemind();
					}
				}
			}
		});
		fh.post(UrlUtil.HealthHelp_Count, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				int count = count(t);
				// With HealthHelpNum 2, an answer of 3 stores 3 and notifies. Another 3 does
				// nothing, and 0 also does nothing and leaves 2 stored.
				if (count > 0 && count != MyApplication.HealthHelpNum) {
					MyApplication.HealthHelpNum = count;
					for (JMsgReceiver.NewHelperResultEvent event : new ArrayList<JMsgReceiver.NewHelperResultEvent>(
							JMsgReceiver.newHelperResultEvent)) {
						event.onNewHelperResultRemind();
					}
				}
			}
		});
	}

	/**
	 * Surrounding whitespace is trimmed, so " 4\n" gives 4, while "abc" or "" gives 0.
	 */
	private static int count(Object answer) {
		try {
			return Integer.parseInt(answer.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
