/*
 * Binds a list of DoctorBean entries to rows: each getView call inflates patient_find_item, then
 * fills the picture, name and office views from the bean at that position. Count and items are
 * read straight from the list passed to the constructor, so the adapter shows whatever that shared
 * list holds, and positions serve as item ids.
 */
package com.aldemex.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.bbs.beans.DoctorBean;
import com.aldemex.bdk.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 *
 *  病人“找专家”适配器
 */
public class PatientFindDoctorsAdapter extends BaseAdapter {

    private List<DoctorBean> list;
    private Context context;
    /**
     * Replaced on every getView call by a FinalBitmap created for the context, which then loads
     * the bean's url into the row's image.
     */
    private FinalBitmap fb;

    public PatientFindDoctorsAdapter(List<DoctorBean> list, Context context) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorBean bean = list.get(position);
        // convertView is ignored, so every row is a newly inflated view and nothing from an
        // earlier row carries over when a field is null.
        View view = LayoutInflater.from(context).inflate(R.layout.patient_find_item, null);
        fb = FinalBitmap.create(context);

        ImageView Avatar_img = (ImageView) view.findViewById(R.id.doctor_pic);
        Avatar_img.setVisibility(View.VISIBLE);
        if (bean.getUrl() != null) {

            fb.display(Avatar_img, bean.getUrl());
        }

        TextView name = (TextView) view.findViewById(R.id.doctor_name);
        name.setVisibility(View.VISIBLE);
        if (bean.getName() != null) {
            name.setText(bean.getName());
        }

        TextView display_name = (TextView) view.findViewById(R.id.office);
        if (bean.getDisplayName() != null) {
            display_name.setText(bean.getDisplayName());
        }

        return view;
    }

}
