/*
 * Feeds a grid of picked images from a list of path strings: an entry equal to
 * WriteTopicActivity.DEFAULT shows the camera placeholder, and any other entry is loaded from the
 * local file it names. setDatas swaps in a new list and redraws. Cells reuse a ViewHolder, except
 * the last position.
 */
package com.aldemex.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldemex.bbs.activity.WriteTopicActivity;
import com.aldemex.bbs.until.Util;
import com.aldemex.bdk.R;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class WriteTitleGrideViewAdapter extends BaseAdapter {
	private ImageLoadingListener animateFirstListener = new Util.AnimateFirstDisplayListener();
	private Context context;
	private List<String> datas;

	public WriteTitleGrideViewAdapter(Context context, List<String> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The last cell always gets a freshly inflated view; with three entries, position 2
		// discards convertView.
		if (position == datas.size() - 1) {
			convertView = null;
		}

		ViewHolder viewholder;
		if (convertView != null) {
			viewholder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.write_title_grideview_item, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) convertView.findViewById(R.id.grideview_img);
			convertView.setTag(viewholder);
		}

		// equals is called on the entry, so entries must be non-null.
		if (datas.get(position).equals(WriteTopicActivity.DEFAULT)) {
			viewholder.iv.setImageResource(R.drawable.camera_default);
		} else {
			Util.imageLoader.displayImage("file://" + datas.get(position), viewholder.iv, Util.image_display_options,
					animateFirstListener);
		}
		return convertView;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv;
	}

}
