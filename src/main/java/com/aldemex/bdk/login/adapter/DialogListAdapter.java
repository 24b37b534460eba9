/*
 * Shows each region's name in a one-line row for a region-choice dialog.
 */
package com.aldemex.bdk.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.bdk.login.bean.AddrListItem;

import java.util.List;

/**
 * 地区选择列表
 */
public class DialogListAdapter extends BaseAdapter {
	private Context context;
	private List<AddrListItem> list;

	public DialogListAdapter(Context context, List<AddrListItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1's root is a TextView, which is why convertView can be cast
			// straight to TextView below.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
