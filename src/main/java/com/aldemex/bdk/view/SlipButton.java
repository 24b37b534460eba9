/*
 * A two-state switch drawn as a filled rectangle (green when on, light grey when off) with a white
 * knob in its right or left half. Releasing a touch flips the state through setChecked, which
 * redraws the view and passes the new state to the listener set by initIPressBoolean.
 */
package com.aldemex.bdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关: a tap switches it; every change, also one made by setChecked, is told to the
 * onCheckChange listener.
 */
public class SlipButton extends View {
	private boolean checked = false;
	private onCheckChange listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void initIPressBoolean(onCheckChange listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
		if (listener != null) {
			listener.pressBoolean(checked);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release flips the state. Returning true for every event keeps the down and move
		// events coming, so the up event arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setChecked(!checked);
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 96 by 48 pixels unless the parent's spec limits or fixes the size.
		setMeasuredDimension(resolveSize(96, widthMeasureSpec), resolveSize(48, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(checked ? Color.rgb(0, 170, 80) : Color.LTGRAY);
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(Color.WHITE);
		// The knob is half the width, inset by 4 pixels: on a view 96 wide it spans 4 to 44 when
		// off and 52 to 92 when on.
		float left = checked ? w / 2f : 0;
		canvas.drawRect(left + 4, 4, left + w / 2f - 4, h - 4, paint);
	}
}
