/*
 * Opens ViewpagerActivity when a grid item is tapped, passing the whole image url array and the
 * tapped position as extras.
 */
package com.aldemex.bbs.clicklisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.aldemex.bbs.activity.ViewpagerActivity;

public class On_MyGridView_ItemClickListener implements AdapterView.OnItemClickListener {

	private Context context;
	private String[] imageUrls;
	public On_MyGridView_ItemClickListener(Context context, String[] imageUrls) {
		this.context=context;
		this.imageUrls=imageUrls;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		Log.e("On_MyGridView_ItemClickListener", "浏览九宫格图片"+ position + "--" + id);
		// context must be an Activity, since it is cast to start the viewer for a result with
		// request code 0.
		Intent intent = new Intent(context, ViewpagerActivity.class);
		intent.putExtra("imageUrls", imageUrls);
		intent.putExtra("position", position);
		((Activity)context).startActivityForResult(intent, 0);
	}

}
