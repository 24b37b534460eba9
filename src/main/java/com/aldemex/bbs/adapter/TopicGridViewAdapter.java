/*
 * Shows each picture address of a topic as a 120-pixel, center-cropped thumbnail loaded through
 * the shared image loader; the adapter holds no state beyond the array given to its constructor.
 */
package com.aldemex.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldemex.bbs.until.Util;

/**
 * The thumbnails of a topic's pictures.
 */
public class TopicGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] imageUrls;

	public TopicGridViewAdapter(Context context, String[] imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast back to ImageView, so it must be one this method returned
		// earlier; the loader then puts the new picture into it.
		ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
		image.setLayoutParams(new AbsListView.LayoutParams(120, 120));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Util.imageLoader.displayImage(imageUrls[position], image, Util.image_display_options);
		return image;
	}
}
