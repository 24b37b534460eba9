/*
 * Shows the logged-in user's locally stored ECG records as a list and lets the user open or delete
 * one. getData turns each DataHelper record into a map keyed "gramsid", "name", "putdate",
 * "operate", "opedate" and "send", and LocalEcgListAdapter renders those maps. A row tap or the
 * "show" context item starts EcgserverActivity with a "data" bundle holding the record id and
 * state, then finishes this screen. The activity adds itself to JMsgReceiver's static listener
 * lists in onCreate and removes itself in onDestroy. Pushed events either refresh the red badge on
 * the diagnosis button from a server query or jump to ExpertResults.
 */
package com.aldemex.bdk.ecgMeasurement.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CustomProgressDialog;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.ecgMeasurement.adapter.LocalEcgListAdapter;
import com.aldemex.bdk.ecgMeasurement.bean.EcgData;
import com.aldemex.bdk.login.bean.UserBean;
import com.aldemex.bdk.receiver.JMsgReceiver;
import com.aldemex.bdk.view.RedPointView;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class EcgdataActivity extends BaseActivity implements View.OnClickListener, JMsgReceiver.NewExpertResultEvent, JMsgReceiver.CancelResultEvent {
	private ListView listView;
	private TitleView titleView;
	private LocalEcgListAdapter adapter;
	private DataHelper dataHelper;
	private EcgData ecgData= new EcgData();
	private UserBean user;
	/**
	 * Id of the most recently tapped row; 0 means the tap does not navigate.
	 */
	private int gramId = 0;
	/**
	 * State ("send" value) of the most recently tapped row, forwarded as "operatemsg".
	 */
	private int operatemsg;
	private CustomProgressDialog proDialog;
	private RedPointView zhenduanMsg;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecgdata_layout);
		user = MyApplication.userbean;
		// The contains checks keep the activity from being registered twice, which would run each
		// handler twice for one event.
		if (!JMsgReceiver.newExpertResultEvent.contains(this)) {
			JMsgReceiver.newExpertResultEvent.add(this);
		}
		if (!JMsgReceiver.cancelResultEvent.contains(this)) {
			JMsgReceiver.cancelResultEvent.add(this);
		}
		// findViews must run before the adapter is set, because it assigns listView.
		findViews();
		list = this.getData();
		adapter = new LocalEcgListAdapter(this,list);
		listView.setAdapter(adapter);
		setListener();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean flag;
	 // Only the first back event finishes the screen; auto-repeat events from a held key go to the
	 // default handling.
	 if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0)){       		
	 finish();		
	 flag=true;	
	 }else{
	 flag=super.onKeyDown(keyCode, event);      		
	}
	return flag;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener lists are static, so without these removals they would keep the destroyed
		// activity and still call its handlers.
		JMsgReceiver.newExpertResultEvent.remove(this);
		JMsgReceiver.cancelResultEvent.remove(this);
	}
	private void findViews() {
		listView = (ListView) findViewById(R.id.ListView02);
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.localhistory));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);	
       Button ecgrecive=(Button)findViewById(R.id.ecgrecive);//接收心电数据button
       Button zhenduan=(Button)findViewById(R.id.zhenduan);
       // Badge drawn on the diagnosis button, hidden until findExesistMsg reports results.
       zhenduanMsg = new RedPointView(this, zhenduan);
       zhenduanMsg.hide();
       ecgrecive.setOnClickListener(this);
       zhenduan.setOnClickListener(this);
		listView.setDivider(null);
		 // Runs after zhenduanMsg is created, because the response callback writes to it.
		 findExesistMsg();
	}

	/**
	 * Opens a fresh DataHelper on each call and keeps it in the field. If reading throws, the rows
	 * built so far are returned. For example, a record with id 7 and state 1 becomes {gramsid=7,
	 * ..., send=1}.
	 */
	private List<Map<String, Object>> getData(){
		 dataHelper = new DataHelper(EcgdataActivity.this);
		 List<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
		try {
			List<EcgData> ls = dataHelper.GetEcgDataList(MyApplication.userbean.getLoginName());
			for (int i = 0; i < ls.size(); i++) {
				EcgData data = ls.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("gramsid", data.getId());
				map.put("name", data.getName());
				map.put("putdate", data.getUploadTime());
				map.put("operate", "处理时间");
				map.put("opedate", data.getOnWatchDoctorProcessTime());
				map.put("send", data.getGramState());
				lists.add(map);
			}
			return lists;

		} catch (Exception e) {
			e.printStackTrace();
			dataHelper.Close();
		} finally {
			dataHelper.Close();
		}
		return lists;
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Items are the HashMaps built by getData, so the cast matches them.
				HashMap<String, Object> map = (HashMap) parent.getItemAtPosition(position);	
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
				// Values are parsed through toString, so both Integer and String entries parse the
				// same way.
				gramId = Integer.valueOf(map.get("gramsid").toString());
				EcgdataActivity.this.setOperatemsg(Integer.valueOf(map.get("send").toString()));
				adapter.notifyDataSetChanged();
				Bundle d = new Bundle();
				d.putInt("operatemsg", EcgdataActivity.this.getOperatemsg());// 发送
				d.putInt("gramsid", gramId);
				// The bundle is built even for id 0, but it is only sent for a non-zero id.
				if (gramId != 0) {
					Intent intent = new Intent(EcgdataActivity.this,EcgserverActivity.class);
					intent.putExtra("data", d);
					EcgdataActivity.this.startActivity(intent);
					// Finishing leaves only EcgserverActivity on screen after navigation.
					EcgdataActivity.this.finish();
				}
			}

		});
		registerForContextMenu(listView);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("请选择操作");
		menu.add(0, 1, Menu.NONE, "显示");
		menu.add(0, 2, 1, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The id comes from a hidden TextView in the pressed row, not from the map. It must be
		// numeric or the parseInt calls below throw.
		TextView tv = (TextView) menuInfo.targetView.findViewById(R.id.gramidindden);// 获取长按行的gramsid
		String gramid = tv.getText().toString();
		
		TextView send2 = (TextView) menuInfo.targetView.findViewById(R.id.send2);
		Button send = (Button) menuInfo.targetView.findViewById(R.id.send);
		switch (item.getItemId()) {
		case 1:
			Bundle bundle = new Bundle();
			// operatemsg is the record's state, as a row click passes it.
			bundle.putInt("operatemsg", Integer.valueOf(((HashMap) listView.getItemAtPosition(menuInfo.position)).get("send").toString()));
			bundle.putInt("gramsid", Integer.parseInt(gramid));//显示某一条数据
			if (Integer.parseInt(gramid) != 0) {
				Intent intent = new Intent(this, EcgserverActivity.class);
				intent.putExtra("data", bundle);
				startActivity(intent);
				finish();

			} else {
				Toast.makeText(this, "请选择某条心电数据", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			// 删除选中的心电数据
			dataHelper = new DataHelper(this);
			// Only a return value of 1 counts as a successful delete; any other value shows the
			// failure toast.
			int returnValue = dataHelper.DelEcgDataInfo(String.valueOf((Integer
					.parseInt(gramid))));
			dataHelper.Close();
			if (returnValue == 1) {
				Toast toast = Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this, "删除失败,请选择某条心电数据",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			 // Reloads from storage and installs a new adapter so the deleted row disappears.
			 list = getData();
			adapter = new LocalEcgListAdapter(this, list);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			break;
		default:

		}
		// Returning false lets the platform continue its normal menu-item handling.
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		 // Both navigation buttons finish this screen after starting the next one, each with its
		 // own slide animation.
		 case R.id.ecgrecive:
         intent.setClass(EcgdataActivity.this, EcgStartActivity.class);
         startActivity(intent);	
         overridePendingTransition(R.anim.itrf_toright1, R.anim.itrf_toright);
         this.finish();
			break;
		 case R.id.zhenduan:
          intent.setClass(EcgdataActivity.this, ExpertResults.class);
          startActivity(intent);
          overridePendingTransition(R.anim.itrf_toleft1, R.anim.itrf_toleft);
          this.finish();
			break;
		 // The title bar's left button was given this listener in findViews.
		 case R.id.left_imgbtn:
		         this.finish();
				break;
		default:
			break;
		}

	}

	public int getOperatemsg() {
		return operatemsg;
	}

	public void setOperatemsg(int operatemsg) {
		this.operatemsg = operatemsg;
	}

	@Override
	public void onNewResultRemind() {
		findExesistMsg();			
	}

	@Override
	public void onCancelResultEvent() {//如果收到消息则跳转页面，同时销毁本页面
		// The badge is hidden before leaving for the results screen.
		zhenduanMsg.hide();
		    Intent intent_to=new Intent();
			intent_to.setClass(EcgdataActivity.this, ExpertResults.class);
			startActivity(intent_to);
			finish();		
	}
	private void findExesistMsg(){
		// No request is made when no user is logged in. Otherwise the user id is posted as
		// "customerId" to the results URL.
		if(MyApplication.userbean!=null){
         FinalHttp fh=new 	FinalHttp();
		 AjaxParams ajaxParams=new AjaxParams();
		 ajaxParams.put("customerId",String.valueOf(MyApplication.userbean.getUserid()));
		 fh.post(UrlUtil.GET_RESULTS, ajaxParams, new AjaxCallBack<Object>() {
			 @Override
			 public void onFailure(Throwable t, int errorNo, String strMsg) {
			 super.onFailure(t, errorNo, strMsg);		
			 }
			 @Override
			 public void onSuccess(Object t) {	
				 super.onSuccess(t);		
				   try {
					// The response is read as a JSON array and its length becomes the badge
					// number; for example, three entries show 3. An empty array leaves the badge
					// unchanged. A response that is not an array throws JSONException, which is
					// only printed.
					JSONArray jsonArr=new JSONArray(t.toString());	
			         if(jsonArr.length()>0){
			        	 zhenduanMsg.setContent(jsonArr.length());
				         zhenduanMsg.setSizeContent(15);
				         zhenduanMsg.setColorContent(Color.WHITE);
				         zhenduanMsg.setColorBg(Color.RED);
				         zhenduanMsg.setPosition(5,48);
			        	 zhenduanMsg.setVisibility(View.VISIBLE);
			     }
				}catch (JSONException e) {
					e.printStackTrace();
				}
			 }
		});
	}
}
	
}
