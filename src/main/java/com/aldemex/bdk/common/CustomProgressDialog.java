/*
 * A plain Dialog whose look comes only from the loading_dialog style resource.
 */
package com.aldemex.bdk.common;

import android.app.Dialog;
import android.content.Context;

import com.aldemex.bdk.R;

/**
 * 加载中对话框, in the loading_dialog style.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
	}
}
