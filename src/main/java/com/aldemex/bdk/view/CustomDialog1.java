/*
 * A CustomDialog builder whose setters return CustomDialog1.Builder, so chained calls keep the
 * subclass type, and whose create builds a CustomDialog1 with the parent's layout.
 */
package com.aldemex.bdk.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 单按钮的自定义对话框
 */
public class CustomDialog1 extends CustomDialog {

	public CustomDialog1(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public Builder setMessage(String message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		/**
		 * Overriding create passes a CustomDialog1 to build, so the returned dialog has the
		 * subclass type.
		 */
		@Override
		public CustomDialog1 create() {
			return build(new CustomDialog1(context));
		}
	}
}
