package com.aldemex.bdk.ecgMeasurement.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框, in the app's light dialog style.
 */
public class HuzAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context, AlertDialog.THEME_HOLO_LIGHT);
		}
	}
}
