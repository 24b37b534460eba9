/*
 * Shows a string-keyed map of AttentionBean entries as rows with avatar, name, unread marker, last
 * message and time. keyList fixes an order for the map's keys so that list positions can be turned
 * into keys. It is rebuilt in the constructor and in updateView and follows the HashMap's
 * iteration order, not any sort. getView inflates a fresh friends_item row per call.
 */
package com.aldemex.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.until.TimeUntil;
import com.aldemex.bdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;

public class CommentatorAdapter extends BaseAdapter
{

	private HashMap<String, AttentionBean> map;
	private Context context;
	/**
	 * Index from position to key; it must be rebuilt whenever map is replaced or changed, or
	 * positions point at stale or missing keys.
	 */
	private List<String> keyList;
	private FinalBitmap fb;
	private View view;
	private AttentionBean bean;

	public CommentatorAdapter(HashMap<String, AttentionBean> map, Context context)
	{
		super();
		this.map = map;
		this.context = context;
		fb = FinalBitmap.create(context);
		getPosition();
	}

	public int getCount()
	{
		return map.size();
	}

	public Object getItem(int position)
	{
		return map.get(keyList.get(position));

	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		bean = map.get(keyList.get(position));
		view = LayoutInflater.from(context)
				.inflate(R.layout.friends_item, null);
		ImageView pic = (ImageView) view.findViewById(R.id.avatar);
		ImageView remind = (ImageView) view.findViewById(R.id.msg_remind);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView time = (TextView) view.findViewById(R.id.msg_time);
		TextView content = (TextView) view.findViewById(R.id.last_msg);
		// An empty URL falls back to the built-in patient avatar; otherwise the shared FinalBitmap
		// loads the image.
		if (bean.getUrl().equals(""))
		{
			pic.setImageResource(R.drawable.patient_advatar);
		} else
		{
			fb.display(pic, bean.getUrl());
		}
		// Read flag "1" shows the reminder icon; any other value makes it invisible, which still
		// keeps its space in the row.
		if (bean.getRead_flag().equals("1"))
		{
			remind.setVisibility(View.VISIBLE);
		} else
		{
			remind.setVisibility(View.INVISIBLE);
		}
		time.setText(TimeUntil.showChatTime(bean.getLastTime()));
		name.setText(bean.getUserName());
		content.setText(bean.getLastContent());
		return view;
	}

	/**
	 * The new map replaces the old one, and keyList is rebuilt before the refresh so its size
	 * matches getCount.
	 */
	public void updateView(HashMap<String, AttentionBean> commentros)
	{
		this.map = commentros;
		getPosition();
		notifyDataSetChanged();
	}

	private void getPosition()
	{
		keyList = new ArrayList<String>();
		Set<Map.Entry<String, AttentionBean>> set = map.entrySet();
		Iterator<Map.Entry<String, AttentionBean>> iterator = set.iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, AttentionBean> meEntry = iterator.next();
			keyList.add(String.valueOf(meEntry.getKey()));
		}
	}

}
