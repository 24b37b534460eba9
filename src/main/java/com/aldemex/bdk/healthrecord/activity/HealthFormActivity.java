/*
 * Shows one health examination form. The form arrives as a JSON object string in the "data" extra
 * and is parsed into a HealthFormBean. initData builds the bean first; initView then hands it to
 * HealthFormAdapter and fills the header, taking name and gender from MyApplication.userbean and
 * exam time and hospital from the bean. The all_items button shows and hides the items_ll panel,
 * and the section labels scroll the list to fixed rows.
 */
package com.aldemex.bdk.healthrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.healthrecord.adapter.HealthFormAdapter;
import com.aldemex.bdk.healthrecord.bean.HealthFormBean;
import com.aldemex.bdk.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthFormActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView;
	private Button all_items;
	private LinearLayout items_ll;
	private TextView surgery;
	private TextView ophthalmology;
	private TextView ent;
	private TextView ecg_picture;
	private ListView listview;
	private HealthFormAdapter adapter;
	private TextView name,examTime,form_sex,form_hospital;
	private HealthFormBean bean;
	/**
	 * Tracks whether items_ll is currently shown. It starts false, so the first all_items tap
	 * makes the panel visible.
	 */
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthform);
		
		// initData must come first, because initView passes bean to the adapter and reads its exam
		// time and hospital.
		initData();
		initView();
	}
	
	private void initView(){
		titleView = (TitleView)findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.healthform));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		
		all_items = (Button)findViewById(R.id.all_items);
		items_ll = (LinearLayout)findViewById(R.id.items_ll);
		
		surgery = (TextView)findViewById(R.id.surgery);
		ophthalmology = (TextView)findViewById(R.id.ophthalmology);
		ent = (TextView)findViewById(R.id.ent);
		ecg_picture = (TextView)findViewById(R.id.ecg_picture);
		listview = (ListView)findViewById(R.id.listview);
		// If parsing failed, bean is still null here and the adapter receives it that way.
		adapter = new HealthFormAdapter(this, bean);
		listview.setAdapter(adapter);
		all_items.setOnClickListener(this);
		surgery.setOnClickListener(this);
		ophthalmology.setOnClickListener(this);
		ent.setOnClickListener(this);
		all_items.setOnClickListener(this);
		
		name = (TextView)findViewById(R.id.name);
		examTime = (TextView)findViewById(R.id.examTime);
		form_sex = (TextView)findViewById(R.id.form_sex);
		form_hospital = (TextView)findViewById(R.id.form_hospital);
		name.setText(MyApplication.userbean.getName());
		// These null checks leave the layout's default text in place when the bean or a field is
		// missing.
		if(bean != null && bean.getExamTime() != null){
			examTime.setText(bean.getExamTime());
		}
		// isGender true shows the man string, and false shows the woman string.
		if(MyApplication.userbean.isGender()){
			form_sex.setText(getResources().getString(R.string.man));
		}else{
			form_sex.setText(getResources().getString(R.string.woman));
		}
		
		if(bean != null && bean.getHospital()!=null){
			form_hospital.setText(bean.getHospital());
		}
	}
	
	private void initData(){
		Gson gson = new Gson(); 
		try {
			// The JSON text is parsed, serialized back by toString, and then mapped by Gson. A
			// malformed string throws JSONException, so bean stays null.
			JSONObject obj = new JSONObject(getIntent().getStringExtra("data"));
			bean = gson.fromJson(obj.toString(), HealthFormBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.all_items:
			// Each tap flips both the panel's visibility and flag, keeping the two in step.
			if(flag){
				items_ll.setVisibility(View.GONE);
				flag = false;
			}else{
				items_ll.setVisibility(View.VISIBLE);
				flag = true;
			}
			break;
		case R.id.surgery:
			// The jump targets are fixed rows: surgery 2, ophthalmology 3, ent 4. They have to
			// follow the row order HealthFormAdapter builds from bean.
			listview.setSelection(2);
			break;
		case R.id.ophthalmology:
			listview.setSelection(3);
			break;
		case R.id.ent:
			listview.setSelection(4);
			break;
		case R.id.left_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}

}
