/*
 * Builds one plain TextView per account map, with its login name over its unread count, for a
 * horizontal account strip.
 */
package com.aldemex.bdk.healthhelp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 账号未读消息数: each remembered account ("loginname") with its unread count ("msgcount").
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public HorizontalListViewAdapter(Context context, List<Map<String, Object>> list) {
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
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		Map<String, Object> map = list.get(position);
		// A map without "msgcount" shows 0, so {"loginname":"a"} renders "a", a newline, and
		// "0条未读".
		Object count = map.get("msgcount");
		view.setText(map.get("loginname") + "\n" + (count == null ? "0" : count) + "条未读");
		// The padding is in raw pixels, not dp.
		view.setPadding(16, 8, 16, 8);
		return view;
	}
}
