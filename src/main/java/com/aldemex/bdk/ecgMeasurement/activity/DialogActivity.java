/*
 * Shows expert diagnosis results in a dialog built from the intent's extras. A "data" extra
 * holding a JSON array becomes one row map per element, and each element also updates the local
 * diagnosis time through DataHelper. Without it, a non-empty "dialog" extra becomes a single row.
 * The inner adapter reads the shared list field, so the list must be filled before the adapter is
 * set. The close button or the back key dismisses the dialog and finishes the activity.
 */
package com.aldemex.bdk.ecgMeasurement.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.common.SmsBroadcastReceiver;
import com.aldemex.bdk.ecgMeasurement.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogActivity extends BaseActivity {
	/** 数据源列表 */
	private  ListView listView = null;
	/** list列表(用来存放数据对象)数据源 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MyAdapter adapter = null;
	private AlertDialog alert = null;
	Button close;
	private int selected = -1; // 选中行
	private TextView name,gramid,expertResult,expertProcessTime;
	TextView tv;
	MyApplication myApp;
	User user;
	String userString, username;
	SmsBroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			//去除屏幕顶部的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        myApp = (MyApplication) getApplication();
		// Must be set before getData runs, because getData reads the username from it; if it is
		// null, the resulting exception is caught there and the list stays empty.
		user = myApp.getLoginUser();
        //外界的数据
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        String dialog = intent.getStringExtra("dialog");
        // "data" wins over "dialog"; when both are null or empty the list stays empty and the
        // dialog shows no rows.
        if (!"".equals(data)&&data!=null) {
        	list = getData(data);
		}else if(dialog!=null&&!"".equals(dialog)) {
	    	HashMap<String, Object> d = new HashMap<String, Object>();
	    	d.put("expertResult", dialog);
	    	// 列表项中其余字段置空,避免显示时为null
	    	d.put("name", "");
	    	d.put("GramAccessories", "");
	    	d.put("expertProcessTime", "");
	    	list.add(d);
		}
        View view = getLayoutInflater().inflate(R.layout.activity_dialog, null);
		listView = (ListView) view.findViewById(R.id.ListView);
		//创建dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		alert = builder.create();
		//加入view
		alert.setView(view);
		alert.setTitle("诊断信息");
		// Touches outside do nothing, so only the close button or the back key closes the dialog.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		
		//初始化adapter
		adapter = new MyAdapter();
		//初始化listView
		listView.setAdapter(adapter);
		close = (Button) view.findViewById(R.id.close_button);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
				finish();
				
			}
		});
		//添加key监听
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Checking the repeat count of zero keeps a held key from firing again; returning
				// false leaves the dialog's own back handling in place as well.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					alert.dismiss();
					finish();
				}
				return false;
			}
		});
		

	}
	//从外界序列化数据
		private List<Map<String, Object>> getData(String data){
			
			// A JSONException from a missing key ends the loop, but rows already added are kept
			// and returned.
			List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
			try {
				username = user.getUsername();
				JSONArray jsonArr;
					jsonArr = new JSONArray(data);
				if(jsonArr!=null){
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArr.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("gramid", jsonObject.getString("gramid"));
						map.put("GramAccessories", jsonObject.getString("GramAccessories"));
						map.put("name", username);
						// The server sends the literal text "null" for an empty result, which is
						// shown as an empty string instead.
						map.put("expertResult", jsonObject.getString("ExpertResult").equals("null")?"":jsonObject.getString("ExpertResult"));
						map.put("expertProcessTime", jsonObject.getString("ExpertProcessTime").equals("null")?"":jsonObject.getString("ExpertProcessTime"));
						lists.add(map);
						// A new helper is opened and closed for each element; if the update
						// throws, Close is skipped and parsing stops.
						DataHelper dataHelper = new DataHelper(DialogActivity.this);
						//更新确诊时间
						dataHelper.updateDiagnosisTime(jsonObject.getString("OnWatchDoctorProcessTime"), jsonObject.getString("localgramid"));
						dataHelper.Close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lists;
		}
	//按返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back for the activity itself, finishing it and consuming the event so the
		// default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		finish();
		return true;
		}else{
		return super.onKeyDown(keyCode, event);
		}
		} 
	/**
	 * 
	 *数据适配器
	 */
	private class MyAdapter extends BaseAdapter {

		public MyAdapter() {
			init();
		}
		
		public void init(){
		}

		// 选中哪一个进行变色
		public void setSelectedPosition(int position) {
			selected = position;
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
			// Inflates a fresh row each time without using convertView, and overwrites the
			// activity's shared TextView fields.
			final Map<String, Object> map = (Map<String, Object>) getItem(position);
			//先找到数据列表的view
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.ecgdata_results_listitem_layout, null);
			name = (TextView) view.findViewById(R.id.name);
			gramid =(TextView) view.findViewById(R.id.gramid);
			expertResult =(TextView) view.findViewById(R.id.expertResult);
			expertProcessTime = (TextView) view.findViewById(R.id.expertProcessTime);
			// Every row map carries these four keys, from getData or from the single-dialog
			// branch, so toString does not meet a missing value.
			name.setText(map.get("name").toString());
			// The gramid view shows the GramAccessories value, not the "gramid" entry.
			gramid.setText(map.get("GramAccessories").toString());
			expertResult.setText(map.get("expertResult").toString());
			expertProcessTime.setText(map.get("expertProcessTime").toString());
			return view;
		}
	}
}
