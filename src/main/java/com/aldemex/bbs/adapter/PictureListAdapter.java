/*
 * Backs a list of picture entries, each row showing a cover image loaded through ImageLoader plus
 * name and number text. The adapter owns its ArrayList: setPictureBeansList replaces the contents
 * and addPictureBeans appends, and both call notifyDataSetChanged so the attached view redraws.
 * getView reuses rows through a ViewHolder stored in the view tag, so inflation and findViewById
 * run only for new rows.
 */
package com.aldemex.bbs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.bbs.beans.PictureBean;
import com.aldemex.bbs.until.Util;
import com.aldemex.bdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Adapter
 */
public class PictureListAdapter extends BaseAdapter {

	private Context context;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();


	private LayoutInflater mInflater;
	private List<PictureBean> mPictureBeans;

	private String TAG = PictureListAdapter.class.getSimpleName();

	public PictureListAdapter(Context context) {
		this.context = context;
		mPictureBeans = new ArrayList<PictureBean>(0);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPictureBeansList(List<PictureBean> pictureBeans) {
		this.mPictureBeans.clear();
		// Copies the elements into the adapter's own list, so later changes to the caller's list
		// do not show up here.
		this.mPictureBeans.addAll(pictureBeans);
		this.notifyDataSetChanged();
	}

	public void addPictureBeans(List<PictureBean> pictureBeans) {
		this.mPictureBeans.addAll(pictureBeans);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPictureBeans.size();
	}
	
	/**
	 * Empties the list without calling notifyDataSetChanged, so the view keeps its old rows until
	 * the next notify.
	 */
	public void clear(){
		mPictureBeans.clear();
	}

	@Override
	public Object getItem(int i) {
		// Returns null for an empty list or any index at or past the end instead of throwing.
		if (mPictureBeans.isEmpty() || i >= mPictureBeans.size()) {
			// empty
			return null;
		} else {
			return mPictureBeans.get(i);
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.picture_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.mPictureBeanCover = (ImageView) view.findViewById(R.id.picture_cover);
			viewHolder.mPictureBeanName = (TextView) view.findViewById(R.id.picture_name);
			viewHolder.mPictureBeanNum = (TextView) view.findViewById(R.id.picture_num);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Log.d(TAG, String.format(" poistion = %d", position));
		PictureBean pictureBean = mPictureBeans.get(position);

		viewHolder.mPictureBeanName.setText(pictureBean.mName);
		viewHolder.mPictureBeanNum.setText(pictureBean.mNum);
		
		imageLoader.displayImage("file://" + pictureBean.mCoverUrl, viewHolder.mPictureBeanCover, 
				Util.image_display_options, new Util.AnimateFirstDisplayListener());

		return view;
	}

	public class ViewHolder {
		ImageView mPictureBeanCover;
		TextView mPictureBeanName;
		TextView mPictureBeanNum;
	}
}
