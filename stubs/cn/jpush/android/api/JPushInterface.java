/*
 * Stand-in for the JPush SDK's JPushInterface (JPush is a push service no registry serves).
 * It keeps whether push is running; no push server is reached. deliver() hands the app's JPush
 * receiver what a test or a run gives it, through the intents the manifest declares, while push
 * is running.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static boolean stopped = true;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		stopped = false;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void deliver(Context context, String action, String message, String extras) {
		if (!stopped) {
			context.sendBroadcast(new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName())
					.putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extras));
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
