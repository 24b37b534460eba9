/*
 * Builds one grid cell per photo path: a 160-pixel frame holding the photo, loaded from the local
 * file through the shared image loader, and a toggle that starts checked when the path is in the
 * selected list. The adapter reads the selected list but never changes it. An optional
 * ToggleButtonInterfaces hook can adjust each new toggle, and then each toggle change goes to the
 * OnItemClickListener with the cell's position and path.
 */
package com.aldemex.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.aldemex.bbs.until.Util;

import java.util.ArrayList;

/**
 * The photos of one album, each with a toggle that is on while the photo is selected.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> photos;
	/**
	 * Paths shown as checked; the list is held by reference, so later changes by its owner show
	 * the next time a cell is built.
	 */
	private ArrayList<String> selected;
	private ToggleButtonInterfaces toggleButtonInterfaces;
	private OnItemClickListener onItemClickListener;

	public interface ToggleButtonInterfaces {
		public void setToggleButton(ToggleButton view, String path);
	}

	public interface OnItemClickListener {
		public void onItemClick(ToggleButton tb, int position, String path, boolean isChecked);
	}

	public GridViewAdapter(Context context, ArrayList<String> photos, ArrayList<String> selected) {
		this.context = context;
		this.photos = photos;
		this.selected = selected;
	}

	public void setToggleButtonInterfaces(ToggleButtonInterfaces toggleButtonInterfaces) {
		this.toggleButtonInterfaces = toggleButtonInterfaces;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = photos.get(position);
		// A new cell is built on every call and convertView is not reused, so each toggle's
		// listener always belongs to this position and path.
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(160, 160));
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(image, new FrameLayout.LayoutParams(160, 160));
		final ToggleButton toggle = new ToggleButton(context);
		// The checked state is set before the change listener is attached below, so this
		// setChecked is not reported to onItemClickListener.
		toggle.setChecked(selected.contains(path));
		cell.addView(toggle);
		Util.imageLoader.displayImage("file://" + path, image, Util.image_display_options);
		// The hook also runs before the listener is attached, so any state it sets on the toggle
		// is not reported either.
		if (toggleButtonInterfaces != null) {
			toggleButtonInterfaces.setToggleButton(toggle, path);
		}
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(toggle, position, path, isChecked);
				}
			}
		});
		return cell;
	}
}
