/*
 * Custom bar built from the mytailview layout, holding two text views and three buttons. All
 * constructors chain to the three-argument one, which inflates the layout into this FrameLayout
 * and looks up the child views. Both text views start hidden. Callers set text, visibility and
 * listeners through the getters.
 */
package com.aldemex.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldemex.bdk.R;

public class MyTailView extends FrameLayout {

	private TextView tv_lt_txt, tv_ct_txt;
	private Button btn_lt1, btn_lt2, btn_rt1;

	public MyTailView(Context context) {
		this(context, null);
	}

	public MyTailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout directly to this view, so findViewById below searches the
		// inflated children.
		mInflater.inflate(R.layout.mytailview, this, true);

		tv_lt_txt = (TextView) findViewById(R.id.tv_lt_txt);
		tv_ct_txt = (TextView) findViewById(R.id.tv_ct_txt);
		btn_lt1 = (Button) findViewById(R.id.btn_lt1);
		btn_lt2 = (Button) findViewById(R.id.btn_lt2);
		btn_rt1 = (Button) findViewById(R.id.btn_rt1);

		// Both text views start hidden; callers must make them visible before any text set through
		// the getters can be seen.
		tv_lt_txt.setVisibility(View.GONE);
		tv_ct_txt.setVisibility(View.GONE);
	}

	public TextView getTv_lt_txt() {
		return tv_lt_txt;
	}

	public TextView getTv_ct_txt() {
		return tv_ct_txt;
	}

	public Button getBtn_lt1() {
		return btn_lt1;
	}

	public Button getBtn_lt2() {
		return btn_lt2;
	}

	public Button getBtn_rt1() {
		return btn_rt1;
	}

}
