/*
 * Backs a chat list of ChatBean messages, one row per message in list order. getView inflates a
 * left or right bubble from the send flag. It shows the server avatar when a URL is given, and
 * otherwise a built-in doctor or patient picture chosen through PushUntils.isDoctor. addMsg
 * appends at the end, addHistoryMsg puts older messages in front, and both refresh the list.
 */
package com.aldemex.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.bbs.beans.ChatBean;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.until.TimeUntil;
import com.aldemex.bbs.until.Util;
import com.aldemex.bdk.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("CutPasteId")
public class ChatMsgAdapter extends BaseAdapter
{

	private List<ChatBean> msgList;
	private LayoutInflater layoutInflater;
	private Context context;
	private FinalBitmap fb;

	public ChatMsgAdapter(Context context, List<ChatBean> msgList)
	{
		this.context = context;
		this.msgList = msgList;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return msgList.size();
	}

	public Object getItem(int position)
	{
		return msgList.get(position);
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		// The recycled view passed in is never reused; each call inflates a fresh row. Flag "1"
		// gives the left layout and any other value the right one.
		ChatBean msgBean = msgList.get(position);
		String iscome = msgBean.getSend_flag();
		MyView myView = new MyView();
		if (iscome.equals("1"))
			view = layoutInflater.inflate(R.layout.chat_item_left, null);
		else
			view = layoutInflater.inflate(R.layout.chat_item_right, null);
		myView.head = (ImageView) view.findViewById(R.id.icon);
		myView.time = (TextView) view.findViewById(R.id.datetime);
		myView.msg = (TextView) view.findViewById(R.id.textView2);
		myView.imageView = (ImageView) view.findViewById(R.id.icon);
		myView.progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		// Without a URL, when isDoctor is true, flag "0" shows the doctor avatar and anything else
		// the patient avatar; otherwise the mapping is reversed.
		if (msgBean.getUrl().equals(""))
		{
			if (PushUntils.isDoctor)
			{
				if (iscome.equals("0"))
					myView.imageView.setImageResource(R.drawable.doctor_advatar);
				else
					myView.imageView
							.setImageResource(R.drawable.patient_advatar);
			} else
			{
				if (iscome.equals("0"))
					myView.imageView
							.setImageResource(R.drawable.patient_advatar);
				else
					myView.imageView.setImageResource(R.drawable.doctor_advatar);
			}
		} else
		{
			// A FinalBitmap is created for each row that has a URL and loads that image into the
			// icon.
			fb = FinalBitmap.create(context);
			fb.display(myView.imageView, msgBean.getUrl());
		}
		myView.time.setText(TimeUntil.showChatTime(msgBean.getTime()));
		myView.time.setVisibility(View.VISIBLE);
		myView.msg.setText(Util.showExpression(msgBean.getContent(), context));
		// The progress bar is hidden in every row.
		myView.progressBar.setVisibility(View.GONE);
		myView.progressBar.setProgress(50);

		return view;
	}

	public void addMsg(ChatBean msg)
	{
		Log.v("---------", "addmsg");
		msgList.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Inserts at index 0 starting from the batch's last item, so the batch keeps its order ahead
	 * of existing rows: with [x] shown, [a, b, c] gives [c, x], then [b, c, x], then [a, b, c, x].
	 */
	public void addHistoryMsg(List<ChatBean> list)
	{
		Log.v("--------", "add history msg");
		int count = 0;
		int size = list.size();
		for (int i = 0; i < list.size(); i++)
		{
			if (count < size)
			{
				msgList.add(0, list.get(size - 1 - count));
				count++;
			}
		}
		notifyDataSetChanged();
	}

	static class MyView
	{

		ImageView head;
		ImageView imageView;
		TextView time, msg;
		ProgressBar progressBar;
	}
}
