/*
 * Shows the details of one ECG record that arrives as a serialized GramBean in the "data" extra.
 * onCreate finds the views first and then fills them from the bean, turning the numeric state and
 * level into text. The handling name comes from the global MyApplication.userbean rather than from
 * the record. Tapping gram_ll opens EcgPictureActivity with the record's accessory id.
 */
package com.aldemex.bdk.healthrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.healthrecord.bean.GramBean;
import com.aldemex.bdk.view.TitleView;

public class EcgDetailActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView; 
	private GramBean bean;
	private TextView gramid,gramstate,gramlevel,custom_name,handletime,doctorresult,receivetime;
	private LinearLayout gram_ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecgdetail);
		
		// initView has to run before initData, because initData writes into the TextView fields
		// that initView looks up; reversing the calls would throw a NullPointerException.
		initView();
		initData();
	}
	
	private void initData(){
		// EcgHistoryActivity puts a GramBean Serializable under "data"; a launch without extras
		// fails here with a NullPointerException.
		bean = (GramBean)getIntent().getExtras().getSerializable("data");
		gramid.setText(bean.getGramAccessories()+"");
		String state = "";
		// Only state 5 counts as handled; any other value, 0 included, shows the in-progress
		// string.
		if(bean.getGramState() == 5){
			state = getResources().getString(R.string.handled);
		}else {
			state = getResources().getString(R.string.handleing);
		}
		gramstate.setText(state);
		
		String level = "";
		// Level codes -1, 1, 2, 3, 4 map to E, A, B, C, D; any other value, such as 0 or 7, falls
		// back to A.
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
		default : 
			level = "A";
			break;
		}
		gramlevel.setText(level);
		// MyApplication.userbean must already be set, or this line throws.
		custom_name.setText(MyApplication.userbean.getName());
		// The "T" that separates date and time in these values becomes a space; a null field
		// leaves the layout's default text in place.
		if(bean.getReceiveTime() != null){
			receivetime.setText(bean.getReceiveTime().replace("T", " "));
		}
		
		if(bean.getOnWatchDoctorProcessTime() != null){
			handletime.setText(bean.getOnWatchDoctorProcessTime().replace("T", " "));
		}
		
		if(bean.getOnWatchDoctorResult() != null){
			doctorresult.setText(bean.getOnWatchDoctorResult());
		}
		
	}
	
	private void initView(){
		gramid = (TextView)findViewById(R.id.gramid);
		gramstate = (TextView)findViewById(R.id.gramstate);
		gramlevel = (TextView)findViewById(R.id.gramlevel);
		custom_name = (TextView)findViewById(R.id.custom_name);
		receivetime = (TextView)findViewById(R.id.receivetime);
		handletime = (TextView)findViewById(R.id.handletime);
		doctorresult = (TextView)findViewById(R.id.doctorresult);
		titleView = (TitleView)findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(getResources().getString(R.string.ecg_detail));
		
		gram_ll = (LinearLayout)findViewById(R.id.gram_ll);
		gram_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		case R.id.gram_ll:
			intent.setClass(EcgDetailActivity.this, EcgPictureActivity.class);
			// The id travels as a string, because EcgPictureActivity reads it with getStringExtra.
			intent.putExtra("data", bean.getGramAccessories()+"");
			startActivity(intent);
		default:
			break;
		}
	}
}
