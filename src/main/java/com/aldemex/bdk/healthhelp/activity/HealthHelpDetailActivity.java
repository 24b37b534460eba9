/*
 * Shows one health-help message passed in the launching Intent under "data": its time and its
 * content, plus a salutation built from the logged-in user's name and gender. onCreate binds the
 * views before initData fills them, and the title bar's left button closes the screen.
 */
package com.aldemex.bdk.healthhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.healthhelp.bean.HealthHelpBean;
import com.aldemex.bdk.view.TitleView;

public class HealthHelpDetailActivity extends BaseActivity implements View.OnClickListener{

		private TitleView titleView;
		private TextView time;
		private TextView content;
		private TextView user;   //称呼某先生，某女士
		
		private HealthHelpBean bean;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.healthhelperdetail);
			initView();  //初始化控件
			initData();
		}
		private void initData() {
			// getExtras() is taken to be non-null; if the bean itself is null, only the salutation
			// is filled in.
			bean = (HealthHelpBean) this.getIntent().getExtras().getSerializable("data");
			if(bean != null){
				if(bean.getSprsj() != null){
					// Every ".0" in the time text is removed, so "12:30:00.0" shows as "12:30:00".
					time.setText(bean.getSprsj().replace(".0", ""));
				}
				content.setText(bean.getXxlr());
				
			}
			// A true gender appends 先生 to the name and false appends 女士, so gender must be set on
			// the shared user bean before this screen opens.
			if(MyApplication.userbean.gender){
				user.setText(MyApplication.userbean.getName()+"先生");
			}else{
				user.setText(MyApplication.userbean.getName()+"女士");
			}
			
		}
		private void initView() {
			time = (TextView) findViewById(R.id.time);
			content = (TextView) findViewById(R.id.content);
			user = (TextView) findViewById(R.id.user);
			titleView = (TitleView) findViewById(R.id.titleView);
			titleView.setLeftImageButton(R.drawable.actionbar_home, this);
			titleView.setTitle(this.getResources().getString(R.string.healthhelp_detail));  //设置标题
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.left_imgbtn:
					finish();
					break;
				default:
					break;
			}
		}
	}
