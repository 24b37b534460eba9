/*
 * Checks whether the device has a connected network and offers a dialog that opens the system
 * wireless settings.
 */
package com.aldemex.bdk.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态
 */
public class NetworkManager {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network returns null and counts as offline, and so does a network that exists
		// but is not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 提示网络不可用，并可打开网络设置
	 */
	public static void setNetwork(final Context context) {
		// The context must be able to show a dialog, such as an Activity; the cancel button only
		// closes it.
		new AlertDialog.Builder(context).setTitle("网络提示").setMessage("网络不可用，是否现在设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
