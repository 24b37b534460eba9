/*
 * Binds HealthHelpBean messages to healthhelp_item rows, recycling rows through a ViewHolder kept
 * in each view's tag. updateDataItem changes the bean in place and redraws the list, so its red
 * point goes away.
 */
package com.aldemex.bdk.healthhelp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.bdk.R;
import com.aldemex.bdk.healthhelp.bean.HealthHelpBean;

import java.util.List;

/**
 * 健康助手消息列表: the time, the text, and a red point while the message is unread (readState "0").
 */
public class HealthHelpAdapter extends BaseAdapter {
	private List<HealthHelpBean> list;
	private Context context;

	/**
	 * The list is kept by reference, so marking an item read changes the caller's bean too.
	 */
	public HealthHelpAdapter(List<HealthHelpBean> list, Context context) {
		this.list = list;
		this.context = context;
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

	/** 标记为已读 */
	public void updateDataItem(int position) {
		// notifyDataSetChanged makes the list call getView again, which now hides this row's
		// point.
		list.get(position).setReadState("1");
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row does the findViewById lookups; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.healthhelp_item, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HealthHelpBean bean = list.get(position);
		holder.time.setText(bean.getSprsj());
		holder.content.setText(bean.getXxlr());
		// Only a readState of exactly "0" shows the point. null or any other value hides it, and
		// INVISIBLE keeps its space so row layouts stay aligned.
		holder.iv_flag.setVisibility("0".equals(bean.getReadState()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public static class ViewHolder {
		TextView time, content;
		public ImageView iv_flag;
	}
}
