/*
 * Lists a user's examination records, which arrive as a JSON array string in the "data" extra.
 * Tapping a row opens a loading dialog and posts that record's physicalexamId to the health-form
 * URL. On success the response body is handed to HealthFormActivity; on failure a toast appears.
 * With no connection the dialog closes and NetworkManager.setNetwork is called instead.
 */
package com.aldemex.bdk.healthrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.healthrecord.adapter.HealthRecordAdapter;
import com.aldemex.bdk.healthrecord.bean.RecordBean;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class HealthRecordActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private List<RecordBean> records;
	private HealthRecordAdapter adapter;
	private ListView listview;
	private LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthrecord);
		// initData runs first, because initView shows either the list or the empty-state layout
		// depending on how many records were parsed.
		initData();
		initView();
	}

	private void initData() {

		records = new ArrayList<RecordBean>();
		Gson gson = new Gson();
		try {
			JSONArray jsonArray = new JSONArray(getIntent()
					.getStringExtra("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is serialized to text and mapped by Gson. A JSON null element
				// becomes the text "null", which Gson maps to null, so the check below skips it.
				RecordBean bean = gson.fromJson(jsonArray.get(i).toString(),
						RecordBean.class);
				if (bean != null) {
					records.add(bean);
				}
			}
		} catch (JSONException e) {
			// A JSONException ends parsing; any records added before it are still shown.
			e.printStackTrace();
		}
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView
				.setTitle(getResources().getString(R.string.health_record));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		
		layout = (LinearLayout)findViewById(R.id.layout);
		listview = (ListView) findViewById(R.id.listview);
		
		if(records  != null && records.size() > 0){
			adapter = new HealthRecordAdapter(records, this);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes records directly, which works because the adapter was built
					// on this same list in the same order.
					RecordBean bean = records.get(position);
					// The request callbacks close this dialog on both success and failure; with no
					// connection HealthFormPost closes it at once.
					showDialog(HealthRecordActivity.this,null);
					HealthFormPost(bean);
				}
			});
		}else{
			listview.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}


	private void HealthFormPost(RecordBean bean){
		if(NetworkManager.isNetworkConnected(this)){
			AjaxParams params = new AjaxParams();
			// The record's physicalexamid becomes the physicalexamId parameter of the request.
			params.put("physicalexamId", bean.getPhysicalexamid());
			FinalHttp fh = new FinalHttp();
			fh.post(UrlUtil.healthFormUrl, params, new AjaxCallBack<Object>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dimissDialog();
					Toast.makeText(HealthRecordActivity.this, R.string.post_failed,Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Intent intent = new Intent(HealthRecordActivity.this,HealthFormActivity.class);
					// The response body is passed on unchanged as "data", and HealthFormActivity
					// parses it as a JSON object.
					intent.putExtra("data", t.toString());
					startActivity(intent);
					// The dialog is dismissed only after the form screen has been started.
					dimissDialog();
				}
				
			});
		}else{
			dimissDialog();
			NetworkManager.setNetwork(this);
		}
	}
	
}
