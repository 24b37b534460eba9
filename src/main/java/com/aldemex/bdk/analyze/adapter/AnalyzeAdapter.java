/*
 * Backs a list view with analysis records, turning each record into one row that shows its 1-based
 * position, a status label chosen from its state code, and three text fields. The list is held by
 * reference and read on every call, so it must not be null.
 */
package com.aldemex.bdk.analyze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.bdk.R;
import com.aldemex.bdk.analyze.bean.AnalyzeBean;

import java.util.List;

public class AnalyzeAdapter extends BaseAdapter {
	private List<AnalyzeBean> list;
	private LayoutInflater mInflater;
	private Context context;

	public AnalyzeAdapter(List<AnalyzeBean> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A new holder is made on every call, but it is kept only when a row is inflated; for a
		// recycled row it is replaced by the holder that this method stored in the row's tag.
		ViewHolder viewholder = new ViewHolder();
		if (convertView != null) {
			viewholder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.analyze_list_item, null);
			viewholder.physicalexamid = (TextView) convertView
					.findViewById(R.id.physicalexamid);
			viewholder.hospital = (TextView) convertView
					.findViewById(R.id.hospital);
			viewholder.examTime = (TextView) convertView
					.findViewById(R.id.examTime);
			viewholder.doctorSuggest = (TextView) convertView
					.findViewById(R.id.doctorSuggest);
			viewholder.actuality = (TextView) convertView
					.findViewById(R.id.actuality);
			// The stored holder lets later calls that get this view back skip the findViewById
			// lookups.
			convertView.setTag(viewholder);
		}
		AnalyzeBean bean = list.get(position);
		// The row number is the position plus one, so position 0 shows "1".
		viewholder.physicalexamid.setText(position + 1 + "");
		// Codes 1, 2, 5, 6 and 8 each set a fixed label. Any other code, such as 3 or 7, sets an
		// empty label, so a reused row does not keep the status of the record it showed before.
		switch (bean.getGramState()) {
		case 1:
			viewholder.hospital.setText("\u5f85\u503c\u8bca\u8bca\u65ad");
			break;
		case 2:
			viewholder.hospital.setText("待健康管理员处理");
			break;
		case 5:
			viewholder.hospital.setText("已完成");
			break;
		case 6:
			viewholder.hospital.setText("待专家诊断");
			break;
		case 8:
			viewholder.hospital.setText("作废");
			break;
		default:
			viewholder.hospital.setText("");
			break;
		}
		// A null value shows as empty, so a reused row keeps nothing of the record before.
		viewholder.examTime.setText(bean.getExpertName() == null ? "" : bean.getExpertName());
		viewholder.doctorSuggest.setText(bean.getDiagnoseTime() == null ? "" : bean.getDiagnoseTime());
		viewholder.actuality.setText(bean.getInsertTime() == null ? "" : bean.getInsertTime());
		return convertView;
	}

	public class ViewHolder {
		TextView physicalexamid; // 序号
		TextView hospital; // 诊断状态
		TextView examTime;// 专家签名
		TextView doctorSuggest;// 回复时间
		TextView actuality;// 上传时间
	}

}
