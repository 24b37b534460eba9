/*
 * Implements a click listener whose onClick does nothing when invoked.
 */
package com.aldemex.bbs.clicklisteners;

import android.view.View;

public class On_AvatarImage_ClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

}
