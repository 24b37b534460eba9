/*
 * A titleless Dialog whose layout is built in code. The Builder collects a title, either a message
 * or a caller's view, and up to two button texts with listeners. build then assembles them into a
 * vertical layout. Button clicks pass the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the
 * listener but do not dismiss the dialog, so a listener that should close it must call dismiss
 * itself.
 */
package com.aldemex.bdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义对话框: a title, a message or a view of the caller's, and up to two buttons that hand
 * the dialog to their listeners.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Requested before any content is set, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		protected Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * The resource id is resolved through the builder's context.
		 */
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		public CustomDialog create() {
			return build(new CustomDialog(context));
		}

		/**
		 * Generic so a subclass builder can pass its own dialog type through the same layout code
		 * and get that type back.
		 */
		protected <D extends CustomDialog> D build(D dialog) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(24, 24, 24, 24);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			layout.addView(titleView);
			// A content view replaces the message entirely; if both are set, the message is not
			// shown. The title TextView is always added, empty when no title was set.
			if (contentView != null) {
				layout.addView(contentView);
			} else {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				layout.addView(messageView);
			}
			LinearLayout buttons = new LinearLayout(context);
			// The positive button is added first, so it sits on the left.
			addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(LinearLayout buttons, final Dialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text adds no button, so a builder without setNegativeButton gives a
			// single-button dialog.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			// Zero width with weight 1 makes the buttons share the row equally.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
