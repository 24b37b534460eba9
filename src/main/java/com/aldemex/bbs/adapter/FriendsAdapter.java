/*
 * Lists AttentionBean contacts, one friends_item row each, with avatar, unread marker, name, last
 * message and time. getView inflates a fresh row per call and fills it from the bean. dataChange
 * swaps in a new list and refreshes.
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

import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.until.TimeUntil;
import com.aldemex.bdk.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FriendsAdapter extends BaseAdapter
{

	private Context context;
	private List<AttentionBean> list;
	private FinalBitmap fb;

	public FriendsAdapter(List<AttentionBean> list, Context context)
	{
		super();
		this.list = list;
		this.context = context;
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		AttentionBean bean = list.get(position);
		view = LayoutInflater.from(context).inflate(R.layout.friends_item, null);
		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		// Without a URL, the fallback avatar is the other role's picture: a doctor sees patient
		// avatars and a patient sees doctor avatars.
		if (!bean.getUrl().equals(""))
		{
			fb = FinalBitmap.create(context);
			fb.display(avatar, bean.getUrl());
		} else
		{
			if (PushUntils.isDoctor)
				avatar.setImageResource(R.drawable.patient_advatar);
			else
				avatar.setImageResource(R.drawable.doctor_advatar);
		}
		ImageView msg_remind = (ImageView) view.findViewById(R.id.msg_remind);
		// A null read flag leaves the reminder icon as the layout sets it. A flag ending in "1"
		// shows it, and any other value hides it while keeping its space.
		if (bean.getRead_flag() != null)
		{
			if (bean.getRead_flag().endsWith("1"))
			{
				msg_remind.setVisibility(View.VISIBLE);
			} else
			{
				msg_remind.setVisibility(View.INVISIBLE);
			}
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView last_msg = (TextView) view.findViewById(R.id.last_msg);
		TextView msg_time = (TextView) view.findViewById(R.id.msg_time);
		name.setText(bean.getUserName());// 设置用户名

		// A null value and the literal text "null" both show as empty; the time below is handled
		// the same way, and only a real value goes through TimeUntil.
		if (bean.getLastContent() != null
				&& !bean.getLastContent().equals("null"))
		{
			last_msg.setText(bean.getLastContent());
		} else
		{
			last_msg.setText("");
		}
		if (bean.getLastTime() != null && !bean.getLastTime().equals("null"))
		{
			msg_time.setText(TimeUntil.showChatTime(bean.getLastTime()));
		} else
		{
			msg_time.setText("");
		}
		return view;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void dataChange(List<AttentionBean> list)
	{
		// The list is replaced by reference, then the view refreshes.
		this.list = list;
		notifyDataSetChanged();
		Log.v("friends adapter", "!!!!!!!!!!");
	}
}
