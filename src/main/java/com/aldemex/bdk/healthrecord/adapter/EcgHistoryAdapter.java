/*
 * Lists ECG records (GramBean) in an Android list, one inflated row per record, with rows reused
 * through a ViewHolder kept in each view's tag. getView fills the receive time, turns the numeric
 * level into a letter, and shows either the doctor's processing time or, when that is missing, the
 * upload time under a label chosen by attachment type.
 */
package com.aldemex.bdk.healthrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.bdk.R;
import com.aldemex.bdk.healthrecord.bean.GramBean;

import java.util.List;

public class EcgHistoryAdapter extends BaseAdapter {

	private List<GramBean> list;
	private Context context;
	private LayoutInflater mInflater;

	public EcgHistoryAdapter(List<GramBean> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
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
		// Ids follow the row position, not any field of the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on each call but swapped for the tagged one when a row is
		// recycled, since every inflated row gets its holder set as tag below.
		ViewHolder viewholder = new ViewHolder();
		if (convertView != null) {

			viewholder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.ecghistort_list_item, null);

			viewholder.receiveTime = (TextView) convertView.findViewById(R.id.receiveTime);

			viewholder.gramLevel = (TextView) convertView.findViewById(R.id.gramLevel);

			viewholder.processTime = (TextView) convertView.findViewById(R.id.processTime);

			viewholder.label_ecglevel = (TextView) convertView.findViewById(R.id.label_ecglevel);

			convertView.setTag(viewholder);

		}// else结束

		GramBean bean = list.get(position);
		
		if (bean.getReceiveTime() != null) {
			// Times come with a "T" between date and time; a value of the form dateTtime is shown
			// as "date time".
			viewholder.receiveTime.setText(bean.getReceiveTime().replace("T", " "));
		}
		
		String level = "";
		// Levels 1 to 4 become A to D and -1 becomes E; any other value, such as 0, shows the
		// cloud-storage text when the attachment type is 0 and an empty string otherwise.
		switch (bean.getGramLevel()) {
		case -1:
			level = "E";
			break;
		case 1:
			level = "A";
			break;
		case 2:
			level = "B";
			break;
		case 3:
			level = "C";
			break;
		case 4:
			level = "D";
			break;

		default:
			if (bean.getAccessoriesType() == 0) {
				level = "云端存储";
			}
			break;
		}
		viewholder.gramLevel.setText(level);
		
		// An empty processing time counts as missing, so the upload time is shown in its place.
		if (bean.getOnWatchDoctorProcessTime() != null && !"".equals(bean.getOnWatchDoctorProcessTime())) {
			viewholder.processTime.setText(bean.getOnWatchDoctorProcessTime().replace("T", " "));
		} else {
			
			// Attachment type 1 gets the ECG-level label; every other type gets the
			// processing-status label.
			if (bean.getAccessoriesType() == 1) {
				viewholder.label_ecglevel.setText("心电等级");
			} else {
				viewholder.label_ecglevel.setText("处理状态");
			}
			
			if (bean.getUploadTime() != null) {
				viewholder.processTime.setText(bean.getUploadTime().replace("T", " "));
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView receiveTime;
		TextView gramLevel;
		TextView processTime;
		TextView label_ecglevel;
	}

}
