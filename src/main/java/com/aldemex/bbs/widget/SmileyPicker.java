/*
 * Lays out one tappable image per emoticon in a horizontal row; a tap inserts the emoticon's text
 * code into the attached EditText. Util.showExpression reads the same CODES and ICONS pairing to
 * turn these codes back into images.
 */
package com.aldemex.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldemex.bdk.R;

/**
 * A row of emoticons; a tap writes the emoticon's code into the EditText at the cursor.
 * Util.showExpression turns the same codes back into the images.
 */
public class SmileyPicker extends LinearLayout {
	/**
	 * An index in this array selects the matching drawable in ICONS, so a new code needs its icon
	 * at the same index.
	 */
	public static final String[] CODES = { "[微笑]", "[大笑]", "[难过]", "[生气]", "[惊讶]", "[害羞]", "[再见]", "[爱心]" };
	public static final int[] ICONS = { R.drawable.face_0, R.drawable.face_1, R.drawable.face_2, R.drawable.face_3,
			R.drawable.face_4, R.drawable.face_5, R.drawable.face_6, R.drawable.face_7 };
	private EditText editText;

	public SmileyPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < CODES.length; i++) {
			// Copied into a final local so each click listener keeps its own code.
			final String code = CODES[i];
			ImageView face = new ImageView(context);
			face.setImageResource(ICONS[i]);
			face.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Taps before setEditText has been called do nothing.
					if (editText != null) {
						// Inserts at the selection start; if text is selected, it stays and the
						// code goes in front of it.
						editText.getText().insert(editText.getSelectionStart(), code);
					}
				}
			});
			addView(face);
		}
	}

	public void setEditText(Activity activity, EditText editText) {
		this.editText = editText;
	}
}
