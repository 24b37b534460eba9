/*
 * Shows a single HealthFormBean as five fixed sections in a list, each position inflating its own
 * layout and filling its text views from the bean's getters. Each getView call inflates a new view
 * and leaves convertView unused. A null bean or a null field leaves the layout's default text in
 * place. Paired left and right values appear only when both sides are present, joined by a comma.
 */
package com.aldemex.bdk.healthrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.bdk.R;
import com.aldemex.bdk.healthrecord.bean.HealthFormBean;

public class HealthFormAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private Context context;

	private HealthFormBean bean;

	public HealthFormAdapter(Context context, HealthFormBean bean) {
		this.context = context;

		inflater = LayoutInflater.from(context);

		this.bean = bean;
	}

	@Override
	public int getCount() {
		// Five sections, positions 0 to 4, match the cases in getView; adding a section needs both
		// a higher count here and a new case, or the new position falls to the default layout with
		// no data.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than data, as every section reads the same bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each position inflates a different layout, so a recycled convertView could hold another
		// section's fields; building a fresh view each time avoids having to check which layout it
		// holds.
		View view = null;
		switch (position) {
		// The blood field reads getSystaltic, and the pulse field reads getPulse.
		case 0:
			// 血压 脉搏 现病史 家族史 目前用药 心电结果
			view = inflater.inflate(R.layout.normal_items, null);
			TextView blood = (TextView) view.findViewById(R.id.blood);
			if (null != bean && null != bean.getSystaltic()) {
				blood.setText(bean.getSystaltic());
			}
			TextView pulse = (TextView) view.findViewById(R.id.pulse);
			if (null != bean && null != bean.getPulse()) {
				pulse.setText(bean.getPulse());
			}

			TextView past_history = (TextView) view.findViewById(R.id.past_history);
			if (null != bean && null != bean.getAnamnesis()) {
				past_history.setText(bean.getAnamnesis());
			}
			TextView family_history = (TextView) view.findViewById(R.id.family_history);
			if (null != bean && null != bean.getFamilySickness()) {
				family_history.setText(bean.getFamilySickness());
			}
			TextView now_status = (TextView) view.findViewById(R.id.now_status);
			if (null != bean && null != bean.getMedicament()) {
				now_status.setText(bean.getMedicament());
			}
			TextView ect_result = (TextView) view.findViewById(R.id.ect_result);
			if (null != bean && null != bean.getGramResult()) {
				ect_result.setText(bean.getGramResult());
			}
			break;
		// Here getDiastolic fills the view with id angiocarpy.
		case 1:// 内科项
			// 呼吸 血压 腹部
			view = inflater.inflate(R.layout.internal_medicine, null);
			TextView respiratory = (TextView) view.findViewById(R.id.respiratory);
			if (null != bean && null != bean.getBreath()) {
				respiratory.setText(bean.getBreath());
			}
			TextView angiocarpy = (TextView) view.findViewById(R.id.angiocarpy);
			if (null != bean && null != bean.getDiastolic()) {
				angiocarpy.setText(bean.getDiastolic());
			}
			TextView belly = (TextView) view.findViewById(R.id.belly);
			if (null != bean && null != bean.getAbdomen()) {
				belly.setText(bean.getAbdomen());
			}
			break;

		// The thyroid view reads getHypothyroid and the breast view reads getGalactophore.
		case 2:
			// 身高 体重 淋巴 甲状腺 乳腺
			view = inflater.inflate(R.layout.out_medicine, null);
			TextView height = (TextView) view.findViewById(R.id.height);
			if (null != bean && null != bean.getHigh()) {
				height.setText(bean.getHigh());
			}
			TextView weight = (TextView) view.findViewById(R.id.weight);
			if (null != bean && null != bean.getWeight()) {
				weight.setText(bean.getWeight());
			}
			TextView lymph = (TextView) view.findViewById(R.id.lymph);
			if (null != bean && null != bean.getLymph()) {
				lymph.setText(bean.getLymph());
			}
			TextView thyroid = (TextView) view.findViewById(R.id.thyroid);
			if (null != bean && null != bean.getHypothyroid()) {
				thyroid.setText(bean.getHypothyroid());
			}
			TextView breast = (TextView) view.findViewById(R.id.breast);
			if (null != bean && null != bean.getGalactophore()) {
				breast.setText(bean.getGalactophore());
			}
			break;
		case 3:
			// 视力 矫正视力 眼底 眼部疾病
			view = inflater.inflate(R.layout.ophthalmology, null);
			TextView vision = (TextView) view.findViewById(R.id.vision);
			// Both eyes must be non-null; for example eyel "5.0" and eyer "4.8" show as "5.0,4.8",
			// while a null right eye leaves the field unchanged.
			if (null != bean && null != bean.getEyel() && null != bean.getEyer()) {
				vision.setText(bean.getEyel() + "," + bean.getEyer());
			}
			TextView adjust_vision = (TextView) view.findViewById(R.id.adjust_vision);
			if (null != bean && null != bean.getRectifyeyel() && null != bean.getRectifyeyer()) {
				adjust_vision.setText(bean.getRectifyeyel() + "," + bean.getRectifyeyer());
			}
			TextView eye_fundus = (TextView) view.findViewById(R.id.eye_fundus);
			if (null != bean && null != bean.getEyeground()) {
				eye_fundus.setText(bean.getEyeground());
			}
			TextView eye_disease = (TextView) view.findViewById(R.id.eye_disease);
			if (null != bean && null != bean.getEyeailment()) {
				eye_disease.setText(bean.getEyeailment());
			}
			break;
		case 4:
			// 听力 鼻部疾病 咽喉
			view = inflater.inflate(R.layout.ent, null);
			TextView hearing = (TextView) view.findViewById(R.id.hearing);
			// Hearing uses the same both-or-nothing rule as vision, with the two values joined by
			// a comma.
			if (null != bean && null != bean.getEareyel() && null != bean.getEareyer()) {
				hearing.setText(bean.getEareyel() + "," + bean.getEareyer());
			}
			TextView nasal_disease = (TextView) view.findViewById(R.id.nasal_disease);
			// The nasal-disease view shows getTrachea.
			if (null != bean && null != bean.getTrachea()) {
				nasal_disease.setText(bean.getTrachea());
			}
			TextView throat = (TextView) view.findViewById(R.id.throat);
			if (null != bean && null != bean.getPharynx()) {
				throat.setText(bean.getPharynx());
			}
			break;

		// Reached only for positions above 4, which getCount never yields; it shows the general
		// layout with no data filled in.
		default:
			view = inflater.inflate(R.layout.normal_items, null);
			break;
		}

		return view;
	}

}
