/*
 * A horizontal title bar made of a left FrameLayout slot, a title that takes the rest of the
 * width, and a right FrameLayout slot. Each setter builds a new ImageButton or text Button and
 * hands it to put, which replaces whatever the slot held and makes the slot visible again. So a
 * slot hidden by hideLeftButton or setRgihtUbttonVisable reappears as soon as a button is set in
 * it. The buttons in each slot always carry the same id, left_imgbtn or right_imgbtn, so screens
 * can reach them with findViewById whichever kind was set.
 */
package com.aldemex.bdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.bdk.R;

/**
 * 标题栏: a button on the left (id left_imgbtn), the title, and a button on the right (id
 * right_imgbtn). Each button is an image or a text button, as the screen sets it.
 */
public class TitleView extends LinearLayout {
	private final FrameLayout left, right;
	private final TextView title;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(0, 120, 200));
		setMinimumHeight(96);
		left = new FrameLayout(context);
		addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		// A width of 0 with weight 1 lets the title fill whatever the two wrap-content slots
		// leave.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		right = new FrameLayout(context);
		addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitle(String text, OnClickListener listener) {
		title.setText(text);
		title.setOnClickListener(listener);
	}

	public void setBackGround(int resId) {
		setBackgroundResource(resId);
	}

	public void setLeftImageButton(int resId, OnClickListener listener) {
		// A background id of 0 tells imageButton to keep the platform's default background.
		put(left, imageButton(R.id.left_imgbtn, 0, resId, listener));
	}

	public void setRightImageButton(int resId, OnClickListener listener) {
		put(right, imageButton(R.id.right_imgbtn, 0, resId, listener));
	}

	public void setRightImageButton(int backgroundId, int resId, OnClickListener listener) {
		put(right, imageButton(R.id.right_imgbtn, backgroundId, resId, listener));
	}

	public void setLeftButton(int textId, int backgroundId, OnClickListener listener) {
		// The string resource is resolved here, so both overloads end in the same text-button
		// path.
		setLeftButton(getResources().getString(textId), backgroundId, listener);
	}

	public void setLeftButton(String text, int backgroundId, OnClickListener listener) {
		put(left, textButton(R.id.left_imgbtn, text, backgroundId, listener));
	}

	public void setRightButton(String text, int backgroundId, OnClickListener listener) {
		put(right, textButton(R.id.right_imgbtn, text, backgroundId, listener));
	}

	/**
	 * GONE rather than INVISIBLE removes the slot from the layout, so the weighted title widens
	 * into the freed space.
	 */
	public void setRgihtUbttonVisable(boolean visible) {
		right.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void hideLeftButton() {
		left.setVisibility(View.GONE);
	}

	private void put(FrameLayout slot, View button) {
		// Clearing the slot first keeps at most one button in it. Repeated setter calls therefore
		// replace the button instead of stacking several with the same id.
		slot.removeAllViews();
		slot.addView(button);
		slot.setVisibility(View.VISIBLE);
	}

	private View imageButton(int id, int backgroundId, int resId, OnClickListener listener) {
		ImageButton button = new ImageButton(getContext());
		button.setId(id);
		button.setImageResource(resId);
		// A zero id means no background was asked for, so the ImageButton keeps its default one.
		if (backgroundId != 0) {
			button.setBackgroundResource(backgroundId);
		}
		button.setOnClickListener(listener);
		return button;
	}

	private View textButton(int id, String text, int backgroundId, OnClickListener listener) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		// This is set even when backgroundId is 0, and setBackgroundResource(0) removes the
		// button's default background.
		button.setBackgroundResource(backgroundId);
		button.setOnClickListener(listener);
		return button;
	}
}
