/*
 * Lists analysis records passed in as a JSON array string under the "data" extra, and opens
 * AnalyzeDetailActivity for the tapped record. initData fills beans before initView chooses
 * between the list and the empty placeholder layout.
 */
package com.aldemex.bdk.analyze.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.analyze.adapter.AnalyzeAdapter;
import com.aldemex.bdk.analyze.bean.AnalyzeBean;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//用户查看文字分析记录
public class AnalyzeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Parsed records; an empty list shows the placeholder layout instead of the ListView.
	 */
	private List<AnalyzeBean> beans;
	private AnalyzeAdapter adapter;
	private ListView listview;
	private LinearLayout layout;
	private Handler handler = new Handler();
	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analyze);
		initData();
		initView();
	}

	private void initData() {

		beans = new ArrayList<AnalyzeBean>();
		Gson gson = new Gson();

		try {
			// A parse error stops the loop and is only logged, so beans keeps the records parsed
			// before it, possibly none.
			JSONArray jsonobj = new JSONArray(getIntent().getStringExtra("data"));
			for (int i = 0; i < jsonobj.length(); i++) {
				// Each element is turned back into text and mapped by Gson, so its field names
				// must match AnalyzeBean.
				AnalyzeBean bean = gson.fromJson(jsonobj.get(i).toString(), AnalyzeBean.class);
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(getResources().getString(R.string.zjfx));

		listview = (ListView) findViewById(R.id.listview);
		layout = (LinearLayout) findViewById(R.id.layout);

		if (beans != null && beans.size() > 0) {
			adapter = new AnalyzeAdapter(beans, AnalyzeActivity.this);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The record goes to the detail screen as a Serializable under the same "data"
					// key that AnalyzeDetailActivity reads.
					AnalyzeBean bean = (AnalyzeBean) adapter.getItem(position);
					Intent intent = new Intent(AnalyzeActivity.this, AnalyzeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", bean);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

		} else {
			listview.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Only the title's left button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		}
	}

}
