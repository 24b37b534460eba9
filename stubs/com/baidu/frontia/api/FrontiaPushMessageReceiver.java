/*
 * Stand-in for Baidu Frontia's push receiver (a push service no registry serves). It turns the
 * push intents that the manifest declares into the callbacks the app's receiver implements; the
 * deliver methods send those intents with what a test or a run hands them.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message"), custom);
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("title"),
					intent.getStringExtra("description"), custom);
		} else if (ACTION_RECEIVE.equals(action)) {
			int error = intent.getIntExtra("error_code", 0);
			String requestId = intent.getStringExtra("request_id");
			String method = intent.getStringExtra("method");
			// Only bind and unbind results reach a callback in this stub, while Baidu's receiver
			// also hands tag results to onSetTags, onDelTags and onListTags. The deliver methods
			// never put request_id, so requestId arrives null.
			if ("bind".equals(method)) {
				onBind(context, error, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
						intent.getStringExtra("channel_id"), requestId);
			} else if ("unbind".equals(method)) {
				onUnbind(context, error, requestId);
			}
		}
	}

	public static void deliverMessage(Context context, String message) {
		send(context, new Intent(ACTION_MESSAGE).putExtra("message", message));
	}

	public static void deliverNotificationClick(Context context, String title, String description) {
		send(context, new Intent(ACTION_CLICK).putExtra("title", title).putExtra("description", description));
	}

	public static void deliverBind(Context context, int errorCode, String appId, String userId, String channelId) {
		send(context, new Intent(ACTION_RECEIVE).putExtra("method", "bind").putExtra("error_code", errorCode)
				.putExtra("app_id", appId).putExtra("user_id", userId).putExtra("channel_id", channelId));
	}

	public static void deliverUnbind(Context context, int errorCode) {
		send(context, new Intent(ACTION_RECEIVE).putExtra("method", "unbind").putExtra("error_code", errorCode));
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
