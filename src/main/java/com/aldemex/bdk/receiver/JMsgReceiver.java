package com.aldemex.bdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 极光推送接收: a custom message whose extra "type" is "result" tells of a new expert result,
 * "helper" of a new health-helper message; an opened notification shows the results.
 */
public class JMsgReceiver extends BroadcastReceiver {
	public static ArrayList<NewHelperResultEvent> newHelperResultEvent = new ArrayList<NewHelperResultEvent>();
	/** The very list that MsgReceiver (Baidu's push) tells, so both pushes reach the same screens. */
	public static ArrayList<MsgReceiver.NewExpertResultEvent> newExpertResultEvent = MsgReceiver.newExpertResultEvent;
	public static ArrayList<CancelResultEvent> cancelResultEvent = new ArrayList<CancelResultEvent>();

	public interface NewHelperResultEvent {
		public void onNewHelperResultRemind();
	}

	public interface NewExpertResultEvent extends MsgReceiver.NewExpertResultEvent {
	}

	public interface CancelResultEvent {
		public void onCancelResultEvent();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String type = "";
			try {
				type = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString("type");
			} catch (JSONException e) {
				return;
			}
			if ("result".equals(type)) {
				for (MsgReceiver.NewExpertResultEvent event : new ArrayList<MsgReceiver.NewExpertResultEvent>(newExpertResultEvent)) {
					event.onNewResultRemind();
				}
			} else if ("helper".equals(type)) {
				MyApplication.HealthHelpNum = MyApplication.HealthHelpNum + 1;
				for (NewHelperResultEvent event : new ArrayList<NewHelperResultEvent>(newHelperResultEvent)) {
					event.onNewHelperResultRemind();
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			for (CancelResultEvent event : new ArrayList<CancelResultEvent>(cancelResultEvent)) {
				event.onCancelResultEvent();
			}
		}
	}
}
