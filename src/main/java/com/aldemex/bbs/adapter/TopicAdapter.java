/*
 * Renders topics as rows holding title, author, relative post time, content passed through
 * Util.showExpression, a comment reminder icon and a grid of images. Rows are reused through a
 * ValueHolder kept in the view tag, so each call sets every field that varies per topic, including
 * clearing the grid when a topic has no images. dataChange lets callers push an edited TopicBean
 * back in: it swaps the stored bean with the same id and notifies the view.
 */
package com.aldemex.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.bbs.beans.TopicBean;
import com.aldemex.bbs.clicklisteners.On_AvatarImage_ClickListener;
import com.aldemex.bbs.clicklisteners.On_MyGridView_ItemClickListener;
import com.aldemex.bbs.until.TimeUntil;
import com.aldemex.bbs.until.Util;
import com.aldemex.bbs.widget.MyGridView;
import com.aldemex.bdk.R;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private Context context;
	private List<TopicBean> datas;
	

	public TopicAdapter(List<TopicBean> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ValueHolder valueholder;
		TopicBean topic = datas.get(position);
		if (convertView != null) {
			valueholder = (ValueHolder) convertView.getTag();
		} else {
			valueholder = new ValueHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_item, null);

			valueholder.topic_title = (TextView) convertView.findViewById(R.id.topic_title);

			valueholder.topic_descripte = (TextView) convertView.findViewById(R.id.topic_descripte);

			valueholder.topic_content = (TextView) convertView.findViewById(R.id.topic_content);

			valueholder.topic_showtime = (TextView) convertView.findViewById(R.id.topic_showtime);

			valueholder.topic_avatar = (ImageView) convertView.findViewById(R.id.topic_avatar);

			valueholder.comment_remind = (ImageView) convertView.findViewById(R.id.comment_remind);
			
			valueholder.topic_image = (MyGridView) convertView.findViewById(R.id.topic_image);
			convertView.setTag(valueholder);
		}

		// The reminder icon shows only when the flag is exactly "1", and the flag must not be
		// null; INVISIBLE keeps the icon's space in the row.
		if (topic.getNmsg_flag().equals("1")) {
			valueholder.comment_remind.setVisibility(View.VISIBLE);
		} else {
			valueholder.comment_remind.setVisibility(View.INVISIBLE);
		}

		

		// 标题
		valueholder.topic_title.setText(topic.getTitle());
		// 作者
		valueholder.topic_descripte.setText(topic.getAuthorName());
		// 发布时间
		valueholder.topic_showtime.setText(TimeUntil.showChatTime(topic.getTime()));
		// 图片
		if (topic.getImgpath() != null) {
			// getImageUrls turns the stored image path into the url array used both for the grid
			// cells and for the listener that opens the tapped image.
			TopicGridViewAdapter gridViewAdapter = new TopicGridViewAdapter(context, topic.getImageUrls(topic.getImgpath()));
			valueholder.topic_image.setAdapter(gridViewAdapter);
			valueholder.topic_image.setOnItemClickListener(new On_MyGridView_ItemClickListener(context,topic.getImageUrls(topic.getImgpath())));
		} else {// 复用的行不能留着上一个话题的图片
			valueholder.topic_image.setAdapter(null);
			valueholder.topic_image.setOnItemClickListener(null);
		}
		
		// 发消息中有表情也要显示
		valueholder.topic_content.setText(Util.showExpression(topic.getContent(),context));

		// A new listener is attached on each bind; its onClick does nothing.
		valueholder.topic_avatar.setOnClickListener(new On_AvatarImage_ClickListener());

		return convertView;
	}
	/**
	 * 将改动显示在界面上 找到对应话题返回0，否则返回1
	 */
	public int dataChange(TopicBean topic) {
		// Scans the whole list without breaking, so with duplicate ids the last match wins and -1
		// means none; ids [a, b, a] with topic a set record to 2.
		int record = -1;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getId().equals(topic.getId())) {
				record = i;
			}
		}
		if (record > -1) {
			// Replaces the bean in the list given to the constructor, so the caller's list changes
			// too.
			datas.set(record, topic);

			notifyDataSetChanged();
			return 0;
		} else {
			return 1;
		}

	}

	private class ValueHolder {
		TextView topic_title;
		TextView topic_descripte;
		TextView topic_content;
		TextView topic_showtime;
		ImageView topic_avatar;
		ImageView comment_remind;
		MyGridView topic_image;

	}

}
