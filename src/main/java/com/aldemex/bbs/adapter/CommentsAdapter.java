/*
 * Shows CommentBean messages as chat bubbles in list order. getView picks the left or right layout
 * from the send flag and the current role in PushUntils.isDoctor. It then fills in the time, the
 * text with smileys rendered and an avatar, and hides the progress bar. addComment appends one
 * message and updateView swaps the whole list, each followed by a refresh.
 */
package com.aldemex.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.until.TimeUntil;
import com.aldemex.bbs.until.Util;
import com.aldemex.bdk.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("CutPasteId")
public class CommentsAdapter extends BaseAdapter
{

	private List<CommentBean> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept as a field, so it holds the last inflated row between getView calls.
	 */
	private View view;
	private FinalBitmap fb;

	public CommentsAdapter(Context context, List<CommentBean> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		CommentBean bean = list.get(position);
		MyView myView = new MyView();
		// For a doctor, flag "0" is drawn on the left and "1" on the right; for anyone else the
		// sides swap. Only "0" and "1" pick a layout.
		if (PushUntils.isDoctor)
		{
			if (bean.getSend_flag().equals("0"))
			{
				view = inflater.inflate(R.layout.chat_item_left, null);
			} else if (bean.getSend_flag().equals("1"))
			{
				view = inflater.inflate(R.layout.chat_item_right, null);
			}
		} else
		{
			if (bean.getSend_flag().equals("1"))
			{
				view = inflater.inflate(R.layout.chat_item_left, null);
			} else if (bean.getSend_flag().equals("0"))
			{
				view = inflater.inflate(R.layout.chat_item_right, null);
			}
		}
		myView.head = (ImageView) view.findViewById(R.id.icon);
		myView.time = (TextView) view.findViewById(R.id.datetime);
		myView.msg = (TextView) view.findViewById(R.id.textView2);
		myView.imageView = (ImageView) view.findViewById(R.id.icon);
		myView.progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);

		myView.time.setText(TimeUntil.showChatTime(bean.getTime()));
		// Without a URL, the built-in avatar depends only on the flag: "1" shows the doctor
		// picture and anything else the patient picture, for both roles. For example, flag "1" on
		// a doctor's device sits on the right with the doctor picture.
		if (bean.getUrl().equals(""))
		{
			if (PushUntils.isDoctor)
			{
				if (bean.getSend_flag().equals("1"))
				{
					myView.imageView
							.setImageResource(R.drawable.doctor_advatar);
				} else
				{
					myView.imageView
							.setImageResource(R.drawable.patient_advatar);
				}
			} else
			{
				if (bean.getSend_flag().equals("1"))
				{
					myView.imageView.setImageResource(R.drawable.doctor_advatar);
				} else
				{
					myView.imageView
							.setImageResource(R.drawable.patient_advatar);
				}
			}
		} else
		{
			// A new FinalBitmap is created for each row with a URL and loads that image into the
			// icon.
			fb = FinalBitmap.create(context);
			fb.display(myView.imageView, bean.getUrl());
		}
		myView.time.setVisibility(View.VISIBLE);
		myView.msg.setText(Util.showExpression(bean.getContent(), context));
		myView.progressBar.setVisibility(View.GONE);
		myView.progressBar.setProgress(50);
		return view;
	}

	public void addComment(CommentBean bean)
	{
		list.add(bean);
		notifyDataSetChanged();
	}

	/**
	 * The list is replaced by reference, so later changes the caller makes to it appear after the
	 * next refresh.
	 */
	public void updateView(List<CommentBean> list)
	{
		this.list = list;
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
