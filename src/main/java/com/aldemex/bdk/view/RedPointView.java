/*
 * A round number badge over an existing view. The constructor takes the target's place in its
 * parent with a FrameLayout that holds the target and the badge, so the target must already have a
 * parent and layout params. The setters then change text, size, colors and corner gravity, and
 * show and hide toggle the badge.
 */
package com.aldemex.bdk.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色小圆点: a number badge over a view. The target is put in a frame, in its own place, with
 * the badge above it.
 */
public class RedPointView extends TextView {
	private final ShapeDrawable background = new ShapeDrawable(new OvalShape());

	public RedPointView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		setMinWidth(40);
		setMinHeight(40);
		setColorBg(0xffff0000);
		setColorContent(0xffffffff);
		// The index and params are read before removal so the frame takes exactly the target's
		// slot and size.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, params);
		// Inside the frame, the target keeps its original width and height.
		frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
	}

	public void setContent(int count) {
		setText(String.valueOf(count));
	}

	public void setSizeContent(int sp) {
		setTextSize(sp);
	}

	public void setColorContent(int color) {
		setTextColor(color);
	}

	/**
	 * The same oval drawable is recolored and set again, so the shape stays round.
	 */
	public void setColorBg(int color) {
		background.getPaint().setColor(color);
		setBackground(background);
	}

	/**
	 * The cast holds because the constructor put the badge in a FrameLayout; for example,
	 * Gravity.LEFT and Gravity.BOTTOM move it to the lower-left corner.
	 */
	public void setPosition(int horizontalGravity, int verticalGravity) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = horizontalGravity | verticalGravity;
		requestLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE rather than INVISIBLE, though inside the frame it takes no space either way.
		setVisibility(View.GONE);
	}
}
