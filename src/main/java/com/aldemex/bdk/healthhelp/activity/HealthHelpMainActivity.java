/*
 * Lists health-help messages for the logged-in user, plus a horizontal strip of the accounts saved
 * on the device with their message counts. onCreate binds the views, then starts two independent
 * asynchronous posts: initData loads the message list and initCountData loads the per-account
 * counts. onCreate also clears all notifications. Tapping a message marks it read locally, posts
 * the read state, and opens HealthHelpDetailActivity only when the server answers with something
 * other than "0". Tapping another account opens LoginActivity for it and closes this screen.
 */
package com.aldemex.bdk.healthhelp.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.healthhelp.adapter.HealthHelpAdapter;
import com.aldemex.bdk.healthhelp.adapter.HorizontalListViewAdapter;
import com.aldemex.bdk.healthhelp.bean.HealthHelpBean;
import com.aldemex.bdk.healthhelp.weight.HorizontalListView;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;

public class HealthHelpMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TitleView titleView;
	private ListView listview ;
	private HealthHelpAdapter adapter;
	private List<HealthHelpBean> healthHelps;
	private LinearLayout layout,layout2;
	/**
	 * Raw JSON text of the message-list response, forwarded to UEActivity; it stays null until
	 * that response arrives.
	 */
	private String ts_msg_str;
	//横向滑动的控件
	private HorizontalScrollView horizontalscrollview;
	private Button btn_yh_ty;
	
	private String loginName_str = "";
	/**
	 * Each map holds "loginname" and, when the server sent one, "msgcount"; the list is only
	 * appended to and never cleared.
	 */
	private List<Map<String ,Object>> user_count  = new ArrayList<Map<String,Object>>();
	private SharedPreferences sf ;
	private List<String> users;
	private HorizontalListView hlv;
	private HorizontalListViewAdapter hlva;
	private TextView tv;
	private String everyLoginName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_help_main);
		hlv = (HorizontalListView) findViewById(R.id.horizontallistview1);
		initView();
		initData();
		initCountData();
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	private void initData() {
		if (NetworkManager.isNetworkConnected(this)) {
			//实例化参数类
			AjaxParams params = new AjaxParams();
			// A null or empty login name takes the same branch as having no network, so no request
			// is sent.
			if(MyApplication.userbean.getLoginName() == null || "".equals(MyApplication.userbean.getLoginName())){
				NetworkManager.setNetwork(this);
			}else{
				params.put("loginname",MyApplication.userbean.getLoginName());
				showDialog(this,null);
				//请求网络
				FinalHttp fh = new FinalHttp();
				fh.post(UrlUtil.HEALTH_HELPER_tsxx, params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						initToast(getResources().getString(R.string.post_failed));
						dimissDialog();
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						
						healthHelps = new ArrayList<HealthHelpBean>();
						ts_msg_str = t.toString();
						Gson gson = new Gson();
				    	try {
				    		JSONArray jsonobj = new JSONArray(ts_msg_str);
							for(int i=0;i<jsonobj.length();i++){
								// Each element is stripped of CR/LF, and every "bz" in its JSON
								// text is renamed to "readState" before Gson maps it onto
								// HealthHelpBean. Because the replacement covers the whole text, a
								// "bz" inside a value is renamed as well.
								HealthHelpBean h = gson.fromJson(jsonobj.get(i).toString().trim().replace("\r", "").replace("\n", "").replace("bz", "readState"), HealthHelpBean.class);
								healthHelps.add(h);
							}
							
							//设置数据
							if(healthHelps != null && healthHelps.size()>0){
								adapter = new HealthHelpAdapter(healthHelps,HealthHelpMainActivity.this);
								listview.setAdapter(adapter);
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										
										HealthHelpAdapter.ViewHolder holder = (HealthHelpAdapter.ViewHolder) view.getTag();
										
										// The unread flag is hidden on the tapped row first. Only
										// a bean whose readState is "0" is updated in the adapter
										// and lowers the app-wide unread count, so tapping an
										// already read item does not lower the count again.
										holder.iv_flag.setVisibility(View.INVISIBLE);
										
										HealthHelpBean bean = (HealthHelpBean) adapter.getItem(position);
										if(bean.getReadState().equals("0")){
											adapter.updateDataItem(position);
											MyApplication.HealthHelpNum=MyApplication.HealthHelpNum-1;
										}
										HealthHelpCountPost(bean);
									}
								});
							}else{
								listview.setVisibility(View.GONE);
								layout.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
				        	e.printStackTrace();
				        }
						dimissDialog();
					}
				});
			}
		}else{
			NetworkManager.setNetwork(this);
		}
	}
	private void initCountData() {
		users = new ArrayList<String>();
		// Builds a comma-terminated list that starts with the current login name. Saved entries
		// are "name;..." separated by commas, and only the part before ';' is kept. For example,
		// current user "a" with saved "a;x,b;y" gives "a,b,", because the current account is
		// skipped.
		loginName_str = MyApplication.userbean.getLoginName()+",";
		//本机保存过的其他用户
		sf= getSharedPreferences("user", MODE_PRIVATE);
		String data  = sf.getString("users", "");
		if(!data.equals("")){
			String[] datas = data.split(",");
			for(int i=0;i<datas.length;i++){
				if(!datas[i].equals("") && !datas[i].split(";")[0].trim().equals(MyApplication.userbean.getLoginName().trim())){
					users.add(datas[i].split(";")[0]);
					loginName_str +=datas[i].split(";")[0]+",";
				}
			}
		}	
		//数据
		AjaxParams params = new AjaxParams();
		params.put("loginnamelb",loginName_str);
		FinalHttp fh = new FinalHttp();
		fh.post(UrlUtil.HEALTH_HELPER_wdsl,params,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				initToast(getResources().getString(R.string.post_failed));
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Records are separated by '#', and each one is "loginname,count"; for example,
				// "a,3#b" yields {loginname a, msgcount 3} and {loginname b} with no count.
				String[] users_back = t.toString().replace("\r", "").replace("\n", "").split("#");
				for(int i=0;i<users_back.length;i++){
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("loginname", users_back[i].split(",")[0]);
					if(users_back[i].split(",").length>1){
						map.put("msgcount", users_back[i].split(",")[1]);
					}
					user_count.add(map);
				}
				hlva = new HorizontalListViewAdapter(HealthHelpMainActivity.this,user_count);
				hlva.notifyDataSetChanged();
				hlv.setAdapter(hlva);
				hlv.setOnItemClickListener(HealthHelpMainActivity.this);
			}
		});	
	}
	private void initView() {
		layout = (LinearLayout) findViewById(R.id.layout);
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(this.getResources().getString(R.string.healthhelp_title));  //设置标题
		
		listview = (ListView) findViewById(R.id.listview_heathhelp);
		layout2 = new LinearLayout(this);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		
		
		btn_yh_ty = (Button) findViewById(R.id.btn_yh_ty);
		btn_yh_ty.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_yh_ty:
			intent.setClass(HealthHelpMainActivity.this, UEActivity.class);
			intent.putExtra("data", ts_msg_str);
			startActivity(intent);
			overridePendingTransition(R.anim.itrf_toleft1, R.anim.itrf_toleft);
    		// This screen closes after UEActivity starts with the slide-left animation.
    		finish();
			break;
		case R.id.left_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the customer id and message id. A response of exactly "0" is treated as a failure and
	 * shows a toast; any other response opens the detail screen with the bean.
	 */
	private void HealthHelpCountPost(final HealthHelpBean bean) {
		if (NetworkManager.isNetworkConnected(this)) {
			showDialog(this,null);
			//实例化参数类
			AjaxParams params = new AjaxParams();
			params.put("customerId", MyApplication.userbean.getUserid()+"");
			params.put("msgId", bean.getId());
			//请求网络
			FinalHttp fh = new FinalHttp();
			fh.post(UrlUtil.HealthHelp_ReadState, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dimissDialog();
					initToast(getResources().getString(R.string.post_failed));
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dimissDialog();
					if(t.toString().equals("0")){
						initToast(getResources().getString(R.string.post_failed));
					}else{
						Intent intent = new Intent(HealthHelpMainActivity.this,HealthHelpDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", bean);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		}else{
			NetworkManager.setNetwork(this);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adp,View v,int position,long arg3) {
		// Items in the strip are the maps from user_count. Tapping the current account does
		// nothing; any other account is passed to LoginActivity as a bundle stored under the extra
		// "data".
		String loginname = (String) ((Map<String,Object>)(adp.getItemAtPosition(position))).get("loginname");
		if(!MyApplication.userbean.getLoginName().trim().equals(loginname.trim())){
			Intent intent = new Intent(HealthHelpMainActivity.this, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("loginname",loginname);
			intent.putExtra("data",bundle);
			startActivity(intent);
			finish();
		}
	}
}
