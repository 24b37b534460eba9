/*
 * Turns each received broadcast into a start of DialogActivity, reusing the incoming intent with
 * its extras. The new-task flag is needed because the receiver's context is not an activity.
 */
package com.aldemex.bdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldemex.bdk.ecgMeasurement.activity.DialogActivity;

/**
 * 短信广播
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DialogActivity.class);
		String data = intent.getStringExtra("data");
		intent.putExtra("data", data);
		context.startActivity(intent);
	}

}
