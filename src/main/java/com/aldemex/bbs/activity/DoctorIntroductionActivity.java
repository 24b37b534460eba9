/*
 * Shows a doctor's profile, passed in as a serializable "info" extra, and lets the current user
 * follow the doctor or join that doctor's consultation queue. initDate must run before initView,
 * because initView reads the bean and the isFriend/isConsult flags that initDate loads from the
 * local DataService. Each button posts the user's id and the doctor's id to a server endpoint with
 * FinalHttp. On a success code, the handler saves attentionBean locally, calls every listener in
 * the matching public static list, and disables the button.
 */
package com.aldemex.bbs.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.beans.DoctorBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DoctorIntroductionActivity extends BaseActivity implements View.OnClickListener {

	private ImageView doctor_pic;
	private TextView department;
	private TextView name;
	private TextView post;
	private TextView phone;
	private TextView address;
	private TextView introduce;
	private Button consult;
	private Button follow;
	private DoctorBean bean;
	private AttentionBean attentionBean;
	private DataService dataService;
	private boolean isFriend;
	private boolean isConsult;
	private TitleView titleView;
	private FinalBitmap fBitmap;
	
	private String result="";
	
	/**
	 * These lists are static and public, so their listeners outlive any single instance until they
	 * are removed elsewhere; they are called in list order after a successful follow or a
	 * successful queue join.
	 */
	public static ArrayList<AddAttentionEvent> addAttentionEvent = new ArrayList<AddAttentionEvent>();
	public static ArrayList<AddConsultEvent> addConsultEvent = new ArrayList<AddConsultEvent>();
	public interface AddAttentionEvent{
		public void addAttention();
	}
	public interface AddConsultEvent{
		public void addConsult();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_introduction);
		initDate();
		initView();
	}
	private void initDate() {
		// The launching intent must carry a DoctorBean under "info"; every later step here and in
		// initView dereferences bean without a null check.
		bean=(DoctorBean)getIntent().getSerializableExtra("info");
		// One record, built from the doctor with empty last message and time and read flag "0", is
		// reused both as the saved attention on follow and as the saved consult on queue join.
		attentionBean = new AttentionBean();
		attentionBean.setLastContent("");
		attentionBean.setLastTime("");
		attentionBean.setRead_flag("0");
		attentionBean.setUrl(bean.getUrl());
		attentionBean.setUserId(bean.getUserid());
		attentionBean.setUserName(bean.getName());
		dataService = new DataService(getApplicationContext());
		// Both flags are read once at creation, so the buttons reflect only the local store as it
		// was when the screen opened.
		isFriend = dataService.searchAttention(attentionBean.getUserId());
		isConsult =dataService.searchConsult(bean.getUserid());
	}
	private void initView() {
		doctor_pic=(ImageView) findViewById(R.id.doctor_pic);
		department=(TextView) findViewById(R.id.department);
		name=(TextView) findViewById(R.id.name);
		post=(TextView) findViewById(R.id.post);
		phone=(TextView) findViewById(R.id.phone);
		address=(TextView) findViewById(R.id.address);
		introduce=(TextView) findViewById(R.id.introduce);
		consult=(Button) findViewById(R.id.consult);
		follow=(Button) findViewById(R.id.follow);
		titleView = (TitleView) findViewById(R.id.title);
		// A doctor already followed, or already in the consult list, gets a disabled button, so
		// this screen does not send a duplicate request.
		if(isFriend){
			follow.setEnabled(false);
		}else{
			follow.setEnabled(true);
		}
		if(isConsult){
			consult.setEnabled(false);
		}else{
			consult.setEnabled(true);
		}
		follow.setOnClickListener(this);
		consult.setOnClickListener(this);
		fBitmap = FinalBitmap.create(this);
		fBitmap.display(doctor_pic, bean.getUrl());
		department.setText(bean.getGender());
		name.setText(bean.getName());
		post.setText(bean.getDisplayName());
		phone.setText(bean.getMobilePhone());
		address.setText(bean.getHName());
		introduce.setText(bean.getDoctorBrief());
		introduce.setMovementMethod(ScrollingMovementMethod. getInstance()) ;//设置可以滚动
		titleView.setLeftButton("返回", R.drawable.bottle_tip_button_nor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.doctor_introduction, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any id other than consult or follow fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.consult:
			Log.v("--------", "consult------log");
			joinQueue();
			break;
		case R.id.follow:
			addPost();
			break;
		}
	}
	private void addPost() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams param = new AjaxParams();
		// Appending "" turns the user id into a String whatever its type; MyApplication.userbean
		// must already be set or this throws.
		param.put("attention_from", MyApplication.userbean.getUserid()+"");
		param.put("attention_to",bean.getUserid());
		finalHttp.post(URLUntil.ADD_ATENTION,param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "网络异常", Constants.MIDDLE_SHOW_TIME).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Only a response body that is exactly "0" counts as success; any other value,
				// including one with surrounding whitespace, shows the failure toast.
				result = String.valueOf(t);
				if(result.equals("0")){
					// The record is stored before listeners are called, so a listener that reads
					// DataService already finds the new attention.
					dataService.saveAttentionBean(attentionBean);
					for(int i=0;i<addAttentionEvent.size();i++){
						AddAttentionEvent addAttentionListener = addAttentionEvent.get(i);
						addAttentionListener.addAttention();
					}
					Toast.makeText(getApplicationContext(), "请求成功", Constants.MIDDLE_SHOW_TIME).show();
					// The button is disabled only on success; after a network error or a non-"0"
					// reply the user can tap again.
					follow.setEnabled(false);
				}else{
					Toast.makeText(getApplicationContext(), "请求失败", Constants.MIDDLE_SHOW_TIME).show();
				}
			}
		});
	}
	
	/**
	 * Posts the same two ids as addPost, to JOIN_QUEUE. Judging by the toasts, the codes mean: "0"
	 * queue full, "1" already in the hall, "2" joined, "3" this doctor's queue full. Any other
	 * reply shows nothing.
	 */
	private void joinQueue() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("attention_from", MyApplication.userbean.getUserid()+"");
		ajaxParams.put("attention_to",bean.getUserid());
		fh.post(URLUntil.JOIN_QUEUE,ajaxParams,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "网络异常", Constants.MIDDLE_SHOW_TIME).show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// This local variable shadows the result field, so the field keeps the value from
				// the last follow attempt.
				String result = String.valueOf(t);
				Log.v("-------------------", "join-----queue-----"+result);
				if(result.equals("0")){
					Toast.makeText(getApplicationContext(), "当前排队人数已满，请稍后再试", Constants.MIDDLE_SHOW_TIME).show();
				}else if(result.equals("1")){
					Toast.makeText(getApplicationContext(), "您已进入咨询大厅，请不要重复加入", Constants.MIDDLE_SHOW_TIME).show();
				}else if(result.equals("2")){
					// Only code "2" persists the record, notifies the consult listeners and
					// disables the button; the other codes leave the state unchanged.
					dataService.saveConsult(attentionBean);
					for(int i=0;i<addConsultEvent.size();i++){
						AddConsultEvent addConsultListener = addConsultEvent.get(i);
						addConsultListener.addConsult();
					}
					Toast.makeText(getApplicationContext(), "成功加入咨询大厅", Constants.MIDDLE_SHOW_TIME).show();
					consult.setEnabled(false);
				}else if(result.equals("3")){
					Toast.makeText(getApplicationContext(), "当前医生排队人数已满", Constants.MIDDLE_SHOW_TIME).show();
				}
			}
		});		
	}
}
