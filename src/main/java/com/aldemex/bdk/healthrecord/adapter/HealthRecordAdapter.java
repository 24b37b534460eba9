/*
 * Lists health-check records (RecordBean) with one row per record, reusing rows through a
 * ViewHolder kept in each view's tag. Each row shows the report number, hospital, exam time,
 * doctor's advice and the actuality text.
 */
package com.aldemex.bdk.healthrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.bdk.R;
import com.aldemex.bdk.healthrecord.bean.RecordBean;

import java.util.List;

public class HealthRecordAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so later changes to it are reflected in getCount and getView
	 * once the view is refreshed.
	 */
	private List<RecordBean> list;
	private Context context;
	private LayoutInflater mInflater;

	public HealthRecordAdapter(List<RecordBean> list, Context context) {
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
		// Ids follow the row position, not the report number.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on each call but swapped for the tagged one on reuse; every
		// inflated row stores its holder as tag, so a recycled row always has one.
		ViewHolder viewholder = new ViewHolder();
		if (convertView != null) {

			viewholder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.healthrecord_list_item, null);

			viewholder.physicalexamid = (TextView) convertView.findViewById(R.id.physicalexamid);

			viewholder.hospital = (TextView) convertView.findViewById(R.id.hospital);

			viewholder.examTime = (TextView) convertView.findViewById(R.id.examTime);

			viewholder.doctorSuggest = (TextView) convertView.findViewById(R.id.doctorSuggest);

			viewholder.actuality = (TextView) convertView.findViewById(R.id.actuality);

			convertView.setTag(viewholder);

		}// else结束

		RecordBean bean = list.get(position);
		// Each text is shown as stored, with no "T" replacement as in the ECG list; a null value
		// shows as empty, so a reused row keeps nothing of the record before.
		viewholder.physicalexamid.setText(bean.getPhysicalexamid() == null ? "" : bean.getPhysicalexamid());

		viewholder.hospital.setText(bean.getHospital() == null ? "" : bean.getHospital());

		viewholder.examTime.setText(bean.getExamTime() == null ? "" : bean.getExamTime());

		viewholder.doctorSuggest.setText(bean.getDoctorSuggest() == null ? "" : bean.getDoctorSuggest());

		viewholder.actuality.setText(bean.getActuality() == null ? "" : bean.getActuality());

		return convertView;

	}

	/**
	 * Holds the five text views found once per inflated row, so a recycled row skips the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		TextView physicalexamid;
		TextView hospital;
		TextView examTime;
		TextView doctorSuggest;
		TextView actuality;
	}

}
