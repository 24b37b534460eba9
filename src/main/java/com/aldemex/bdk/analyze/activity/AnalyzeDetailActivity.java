/*
 * Shows one analysis record, received as a Serializable AnalyzeBean under the "data" extra,
 * together with the logged-in user's name, birthday and sex from MyApplication.userbean. initView
 * must run before initData because initData writes into the TextViews that initView looks up.
 */
package com.aldemex.bdk.analyze.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.analyze.bean.AnalyzeBean;
import com.aldemex.bdk.view.TitleView;

//用户查看文字分析记录
public class AnalyzeDetailActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private TextView username;
	private TextView birthday;
	private TextView sex;
	private TextView expertName;
	private TextView insertTime;
	private TextView result;
	private TextView diagnoseTime;
	private TextView gramState;
	private AnalyzeBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyzedetail);
		initView();
		initData();
	}

	private void initData() {

		// Bean fields that are null are skipped, leaving those views with their layout text.
		bean = (AnalyzeBean) getIntent().getExtras().getSerializable("data");
		if (bean != null && bean.getResult() != null) {
			result.setText(bean.getResult());
		}
		if (bean != null && bean.getInsertTime() != null) {
			insertTime.setText(bean.getInsertTime());
		}
		if (bean != null && bean.getExpertName() != null) {
			expertName.setText(bean.getExpertName());
		}
		if (bean != null && bean.getDiagnoseTime() != null) {
			diagnoseTime.setText(bean.getDiagnoseTime());
		}
		// Requires MyApplication.userbean to be set by a restored or fresh login; initLogin has
		// already cut the birthday down to its date part.
		if (MyApplication.userbean.getLoginName() != null) {
			username.setText(MyApplication.userbean
					.getLoginName());
		}
		if (MyApplication.userbean.getBirthday() != null) {
			birthday.setText(MyApplication.userbean.getBirthday() );
		}
		// true shows 男 and false shows 女.
		if (MyApplication.userbean.isGender()) {
			sex.setText("男");
		} else {
			sex.setText("女");
		}
		
		// Maps state codes to labels; codes other than 1, 2, 5, 6 and 8 leave gramState showing
		// its layout text.
		switch (bean.getGramState()) {
		case 1:
			gramState.setText("待值诊诊断");
			break;
		case 2:
			gramState.setText("待健康管理员处理");
			break;
		case 5:
			gramState.setText("已完成");
			break;
		case 6:
			gramState.setText("待专家诊断");
			break;
		case 8:
			gramState.setText("作废");
			break;

		default:
			break;
		}

	}

	private void initView() {

		username = (TextView) findViewById(R.id.username);
		birthday = (TextView) findViewById(R.id.birthday);
		sex = (TextView) findViewById(R.id.sex);
		gramState = (TextView) findViewById(R.id.gramState);
		diagnoseTime = (TextView) findViewById(R.id.diagnoseTime);
		expertName = (TextView) findViewById(R.id.expertName);
		insertTime = (TextView) findViewById(R.id.insertTime);
		result = (TextView) findViewById(R.id.result);

		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(getResources().getString(R.string.zjfx_detail));

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The title's left button, wired in initView, closes the screen.
		case R.id.left_imgbtn:
			finish();
			break;
		}
	}

}
