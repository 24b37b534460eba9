/*
 * Drives the home screen: an endlessly cycling three-page banner with dot indicators, a grid of
 * feature tiles, a top-right account menu and a red count badge on the helper tile. Most tiles
 * check MyApplication.userbean first. Without a user they open LoginActivity with an "action"
 * extra naming the wanted destination; with one they start the screen, POST the user id and pass
 * the reply to a result screen, or send a permission-protected broadcast. MyReceiver, registered
 * for those same action strings, turns each broadcast into navigation or a server request. The
 * banner is moved by mRunnable through viewHandler and by swipes through MyListener, both sharing
 * the num position counter.
 */
package com.aldemex.bdk.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.aldemex.bbs.activity.CommunityActivity;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.analyze.activity.AnalyzeActivity;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.ecgMeasurement.activity.EcgStartActivity;
import com.aldemex.bdk.ecgMeasurement.activity.ExpertResults;
import com.aldemex.bdk.healthhelp.activity.HealthHelpMainActivity;
import com.aldemex.bdk.healthrecord.activity.EcgHistoryActivity;
import com.aldemex.bdk.healthrecord.activity.HealthRecordActivity;
import com.aldemex.bdk.help.activity.HelpCenterActivity;
import com.aldemex.bdk.help.activity.QuestionBackActivity;
import com.aldemex.bdk.kinship.activity.KinshipActivity;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.login.activity.PersonalDtailsActivity;
import com.aldemex.bdk.login.activity.ResetPassWordActivity;
import com.aldemex.bdk.payment.activity.PaymentActivity;
import com.aldemex.bdk.payment.activity.PaymentMainActivity;
import com.aldemex.bdk.payment.activity.YiJixPayActivity;
import com.aldemex.bdk.receiver.JMsgReceiver;
import com.aldemex.bdk.view.RedPointView;
import com.aldemex.bdk.view.TitleView;
import com.aldemex.bdk.view.bean.CustomChooser;
import com.aldemex.bdk.yxbk.activity.HealthZhuliActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Registers itself as the click listener of every tile and the title bar button, and as a
 * JMsgReceiver listener so helper results can refresh the badge.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,JMsgReceiver.NewHelperResultEvent{
    private ViewPager viewPager; // android-support-v4中的滑动组件
    private List<View> images; // 滑动的图片集合
    private LinearLayout viewpager_ll;// 声明ViewPager中小圆点LinearLayout布局
    private ImageView[] imageViews; // ImageView 数组（小圆点图片）
    /**
     * One receiver instance handles every navigation action registered in initView, and it is
     * unregistered once in onDestroy.
     */
    private MyReceiver receiver;
    /**
     * Absolute pager position shared by the auto-scroll runnable, which increments it, and
     * MyListener, which resets it to the page the user lands on; it starts at 300, which is 0
     * modulo the three banner pages.
     */
    private int num = 300;
    private View ecgMeasurement_layout;
    private LinearLayout health_record;
    private LinearLayout consultation,medication,help,payment,bloodpress,helper;
    private TitleView titleView;
    /**
     * Sum of the per-record counts parsed from the last helper count reply.
     */
    private	int msgcount =0;
    /**
     * Red badge drawn over the helper tile; hidden until a count above zero arrives.
     */
    private RedPointView helperMsg;
    /**
     * Handle to the "user" preferences file: its "user" key is blanked on sign-out and its "users"
     * key is parsed in HealthHelpCountPost.
     */
    private SharedPreferences sf;
    /**
     * First ';'-field of each non-empty entry in the "users" preference, rebuilt on each count
     * request.
     */
    private List<String> users;
    /**
     * The same first fields, each followed by a comma, for example "u1,u2,".
     */
    private String loginName_str = "";
	/**
	 * Stores the version code in MyApplication before the UI is built. initView must run before
	 * initData, because initData adds the dot indicators into viewpager_ll, which initView looks
	 * up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		MyApplication.VersionCode = CommonUtil.getVersionCode(HomeActivity.this);
		// The listener added here is removed in onDestroy, so the shared list stops referring to
		// this activity once it is destroyed.
		JMsgReceiver.newHelperResultEvent.add(this);
		initView();
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to JPush, matching the JPushInterface.onResume call in onResume.
		JPushInterface.onPause(getApplicationContext());
	}  
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
		// The badge count is fetched only when a user is signed in, because HealthHelpCountPost
		// reads the login name from userbean; running it on every resume refreshes the count after
		// returning from other screens.
		if(MyApplication.userbean!=null&&!"".equals(MyApplication.userbean)){
			HealthHelpCountPost();
		}		
	}
	/**
	 * Inflates the three banner pages and builds one 12 by 12 pixel dot per page with a 10 pixel
	 * left margin. The first dot is white to match the starting position 300, since 300 % 3 is 0.
	 */
	private void initData(){
		images = new ArrayList<View>();
		LayoutInflater mInflater=getLayoutInflater();
		images.add(mInflater.inflate(R.layout.viewpager1, null));
		images.add(mInflater.inflate(R.layout.viewpager2, null));
		images.add(mInflater.inflate(R.layout.viewpager3, null));
		// 图片数量
		imageViews = new ImageView[images.size()];
		// 小圆点图片的参数
		for (int i = 0; i < images.size(); i++) {
			imageViews[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(12, 12);
			lp.setMargins(10, 0, 0, 0);
			imageViews[i].setLayoutParams(lp);
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.white);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.black);
			}
			viewpager_ll.addView(imageViews[i]);
		}
	}
	/**
	 * Binds the title bar, banner and tiles, starts the banner's auto-advance and schedules
	 * updateCheck after 2000 ms, then registers MyReceiver for each navigation action.
	 */
	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setBackGround(R.drawable.logo);
		titleView.setRightImageButton(R.drawable.actionbar_menu_selector, R.drawable.actionbar_menu, this);
		sf = getSharedPreferences("user", Context.MODE_PRIVATE);
		viewPager = (ViewPager) findViewById(R.id.viewPager);	
		viewpager_ll = (LinearLayout) findViewById(R.id.viewpager_ll);
		viewPager.setAdapter(new MyAdapter());
		// Starting far from 0 lets the user swipe backwards as well as forwards through the
		// endless page count; 300 % 3 = 0 selects the first banner page.
		viewPager.setCurrentItem(300); // 设置viewpager显示在第一页
		viewPager.setOnPageChangeListener(new MyListener());
		// The first advance comes after 6000 ms; after that, mRunnable reposts itself every 3000
		// ms.
		viewHandler.postDelayed(mRunnable, 6000);
		
		ecgMeasurement_layout = findViewById(R.id.ecgMeasurement_layout);
		ecgMeasurement_layout.setOnClickListener(this);
		
		health_record = (LinearLayout)findViewById(R.id.health_record);	
		health_record.setOnClickListener(this);
		
		consultation = (LinearLayout)findViewById(R.id.consultation);	
		consultation.setOnClickListener(this);
		
		medication = (LinearLayout)findViewById(R.id.medication);	
		medication.setOnClickListener(this);
		
		help = (LinearLayout)findViewById(R.id.help);	
		help.setOnClickListener(this);
		
		payment = (LinearLayout)findViewById(R.id.payment);	
		payment.setOnClickListener(this);
		
		bloodpress = (LinearLayout)findViewById(R.id.bloodpress);	
		bloodpress.setOnClickListener(this);
		
		helper = (LinearLayout)findViewById(R.id.helper);	
		helper.setOnClickListener(this);
		findViewById(R.id.community).setOnClickListener(this);
		
		helperMsg = new RedPointView(this,helper);
		helperMsg.hide();
		
		viewHandler.postDelayed(new Runnable() {
			public void run() {
				updateCheck();
			}
		}, 2000);
		
		// Each registration adds one action to the same receiver object. Passing
		// BROADCAST_PERMISSION means only senders holding it are delivered here, and the single
		// unregisterReceiver call in onDestroy removes every filter.
		receiver = new MyReceiver();
		IntentFilter intentFilter1 = new IntentFilter(MyApplication.EcgHistoryActivity);
		registerReceiver(receiver, intentFilter1, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter2 = new IntentFilter(MyApplication.HealthRecordActivity);
		registerReceiver(receiver, intentFilter2, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter3 = new IntentFilter(MyApplication.EcgStartActivity);
		registerReceiver(receiver, intentFilter3, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter4 = new IntentFilter(MyApplication.CommunityActivity);
		registerReceiver(receiver, intentFilter4, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter5 = new IntentFilter(MyApplication.KinshipActivity);
		registerReceiver(receiver, intentFilter5, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter6 = new IntentFilter(MyApplication.PaymentActivity);
		registerReceiver(receiver, intentFilter6, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter7 = new IntentFilter(MyApplication.YiJixPayActivity);
		registerReceiver(receiver, intentFilter7, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter8 = new IntentFilter(MyApplication.ExpertResults);
		registerReceiver(receiver, intentFilter8, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter9 = new IntentFilter(MyApplication.QuestionBackActivity);
		registerReceiver(receiver, intentFilter9, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter10 = new IntentFilter(MyApplication.AnalyzeActivity);
		registerReceiver(receiver, intentFilter10, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter11 = new IntentFilter(MyApplication.PaymentMainActivity);
		registerReceiver(receiver, intentFilter11, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter13 = new IntentFilter(MyApplication.HealthHelpMainActivity);
		registerReceiver(receiver, intentFilter13, MyApplication.BROADCAST_PERMISSION, null);
		
		IntentFilter intentFilter12 = new IntentFilter(MyApplication.Update);
		registerReceiver(receiver, intentFilter12, MyApplication.BROADCAST_PERMISSION, null);
	}
	/**
	 * Stops the banner loop, drops the receiver and the JMsgReceiver listener added during
	 * creation, and stops the new-message service addressed by its action within this package.
	 */
	@Override
    protected void onDestroy() {
    	super.onDestroy();
	 	// Without this, the self-reposting mRunnable would keep running on the main looper and
	 	// keep a reference to the activity.
	 	viewHandler.removeCallbacks(mRunnable);
	 	unregisterReceiver(receiver);
	 	JMsgReceiver.newHelperResultEvent.remove(this);
	 	stopService(new Intent("com.bdk.service.newmsg").setPackage(getPackageName()));
	}
	
	/**
	 * Builds one Intent per click and fills it in the chosen case. Tiles behind login pass
	 * LoginActivity the matching MyApplication constant as "action", the same strings MyReceiver
	 * is registered for. Signed-in users go on directly, through a server request, or through a
	 * broadcast that MyReceiver converts into startActivity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {		
			case R.id.ecgMeasurement_layout:
				if(MyApplication.userbean==null){
					intent.setClass(HomeActivity.this, LoginActivity.class);	
					intent.putExtra("action", MyApplication.EcgStartActivity);
					startActivity(intent);
				}else{
					intent.setClass(HomeActivity.this, EcgStartActivity.class);	
					startActivity(intent);
				}		
				break;
				
			case R.id.health_record:			
				if(MyApplication.userbean==null){
					intent.setClass(HomeActivity.this, LoginActivity.class);
					intent.putExtra("action", MyApplication.EcgHistoryActivity);
					startActivity(intent);		
				}else{
					// The progress dialog shown here is dismissed by the request's success or
					// failure callback.
					showDialog(HomeActivity.this,null);
					EcgHistoryPost();				
				}			
				break;
				
			case R.id.consultation:
				if(MyApplication.userbean==null){
					intent.setClass(HomeActivity.this, LoginActivity.class);
					intent.putExtra("action", MyApplication.AnalyzeActivity);
					startActivity(intent);
				}else{		
					showDialog(HomeActivity.this,null);
					AnalyzePost();				
				}						
				break;		
				
			case R.id.helper:
				if(MyApplication.userbean==null){
					intent.setClass(HomeActivity.this, LoginActivity.class);
					intent.putExtra("action", MyApplication.HealthHelpMainActivity);
					startActivity(intent);
				}else{
					Intent intent1 = new Intent();
					intent1.setClass(HomeActivity.this, HealthHelpMainActivity.class);
					startActivity(intent1);
				}						
				break;
				
			case R.id.payment:
				if(MyApplication.userbean==null){
					intent.setClass(HomeActivity.this, LoginActivity.class);
					intent.putExtra("action", MyApplication.PaymentMainActivity);
					startActivity(intent);
				}
				else{					
					// The payment, blood-pressure and community tiles send their action as a
					// broadcast, so the MyReceiver branch for that action performs the navigation.
					intent.setAction(MyApplication.PaymentMainActivity);
		    		sendBroadcast(intent, MyApplication.BROADCAST_PERMISSION);			   
				}
				break;
				
			// The medication and help tiles need no sign-in.
			case R.id.medication:
				intent.setClass(HomeActivity.this, HealthZhuliActivity.class);
				intent.putExtra("action", "HealthZhuliActivity");
				startActivity(intent);
				break;
				
			case R.id.help:
				intent.setClass(HomeActivity.this, HelpCenterActivity.class);
				startActivity(intent);
				break;
				
			case R.id.bloodpress:
				if(MyApplication.userbean==null){
					intent.setClass(HomeActivity.this, LoginActivity.class);
					intent.putExtra("action", MyApplication.QuestionBackActivity);
					startActivity(intent);
				}else{
					intent.setAction(MyApplication.QuestionBackActivity);
		    		sendBroadcast(intent, MyApplication.BROADCAST_PERMISSION);
				}					
				break;
				
			case R.id.community:
				if(MyApplication.userbean==null){
					intent.setClass(HomeActivity.this, LoginActivity.class);
					intent.putExtra("action", MyApplication.CommunityActivity);
					startActivity(intent);
				}else{
					intent.setAction(MyApplication.CommunityActivity);
		    		sendBroadcast(intent, MyApplication.BROADCAST_PERMISSION);
				}
				break;
				
			// The right title button, wired in initView, opens the account menu.
			case R.id.right_imgbtn:
				initPopupWindow();						
				break;
				
			default:
				break;
		}	
	}
	
	/**
	 * Builds the account menu, half the screen wide, in the order the item listener's positions
	 * expect. Position 0 is the login name or a sign-in label. When a non-empty login name exists,
	 * positions 1 to 4 are personal details, bind relatives, change password and switch user;
	 * signed out, only position 0 exists.
	 */
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_view, null);
		popupwindow = new PopupWindow(contentView,MyApplication.widthPixels / 2,ViewGroup.LayoutParams.WRAP_CONTENT);
		List<CustomChooser> customchooser_list = new ArrayList<CustomChooser>();	
		
		CustomChooser customChooser = new CustomChooser();
		customChooser.setIc_resource(R.drawable.actionbar_facefriend_icon);
		// getLoginName must be non-null whenever userbean exists, since equals is called on its
		// result.
		if(MyApplication.userbean!=null&&!MyApplication.userbean.getLoginName().equals("")){
			customChooser.setTitle(MyApplication.userbean.getLoginName());
		}else{
			customChooser.setTitle("登录/注册");
		}				
		customchooser_list.add(customChooser);	
		
		if(MyApplication.userbean!=null&&!MyApplication.userbean.getLoginName().equals("")){
			CustomChooser customChooser4 = new CustomChooser();
			customChooser4.setIc_resource(R.drawable.actionbar_details);
			customChooser4.setTitle("个人信息");
			customchooser_list.add(customChooser4);	
			
			CustomChooser customChooser1 = new CustomChooser();
			customChooser1.setIc_resource(R.drawable.actionbar_friend_icon);
			customChooser1.setTitle("绑定亲友");
			customchooser_list.add(customChooser1);		
			
			CustomChooser customChooser3 = new CustomChooser();
			customChooser3.setIc_resource(R.drawable.actionbar_reset);
			customChooser3.setTitle("修改密码");
			customchooser_list.add(customChooser3);
			
			CustomChooser customChooser2 = new CustomChooser();
			customChooser2.setIc_resource(R.drawable.actionbar_exit_icon);
			customChooser2.setTitle("切换用户");
			customchooser_list.add(customChooser2);		
		}								
		
		CommonUtil.initPopupWindow(popupwindow,HomeActivity.this, contentView, titleView, customchooser_list, listener,0);
	}
	
	// 创建listview子项点击事件监听器
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		// Dismisses the menu, picks the target by position and starts it with the zoom transition.
		// Positions 1, 3 and 4 appear only for a signed-in user, so they start their screens
		// without checking userbean. Each of the five positions sets a class, so the final
		// startActivity has a target.
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {					
			Intent intent = new Intent();
			popupwindow.dismiss();
			switch (position) {
			
			case 0:
				if(MyApplication.userbean!=null){
					intent.setClass(HomeActivity.this, PersonalDtailsActivity.class);
				}else{
					intent.setClass(HomeActivity.this, LoginActivity.class);
				}		
				break;
				
			case 1:
				intent.setClass(HomeActivity.this, PersonalDtailsActivity.class);	
				break;
				
			case 2:
				if(MyApplication.userbean!=null){
					intent.setClass(HomeActivity.this, KinshipActivity.class);
				}else{
					intent.setClass(HomeActivity.this, LoginActivity.class);
					intent.putExtra("action", MyApplication.KinshipActivity);
				}				
				break;
				
			case 3:
				intent.setClass(HomeActivity.this, ResetPassWordActivity.class);
				break;
				
			case 4:
				// Signing out clears the in-memory user, sets the push login flag to "0", blanks
				// the stored "user" preference and stops JPush before the login screen is shown.
				MyApplication.userbean = null;
				PushUntils.login = "0";
				SharedPreferences.Editor editor = sf.edit();
				editor.putString("user", "");
				// commit writes synchronously, so the blank value is stored before the login
				// screen starts.
				editor.commit();
				intent.setClass(HomeActivity.this, LoginActivity.class);		
				JPushInterface.stopPush(MyApplication.context);
				break;
			}
			
			HomeActivity.this.startActivity(intent);
			HomeActivity.this.overridePendingTransition(R.anim.itrf_zoomout,R.anim.itrf_zoomin);	
		}
	};
	
	
	/**
	 * Makes the banner endless over the three views in images by reporting Integer.MAX_VALUE pages
	 * and mapping each position to position % 3.
	 */
	class MyAdapter extends PagerAdapter {
		// 获得size
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		// 判断是否由对象生成界面 官方提示这样写baseobject
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key is the view itself, so an identity comparison matches a page to its
			// key.
			return arg0 == arg1;
		}

		// 第一个参数表示被滑动的,第2个参数表示要显示的position 返回一个对象
		@Override
		public Object instantiateItem(View container, int position) {
			// The same three views serve every position and destroyItem never removes them, so
			// adding one that is already in the pager throws because the child already has a
			// parent. The catch prints that exception and the view is still returned.
			try {
				((ViewPager) container).addView(images.get(position % images.size()), 0);

			} catch (Exception e) {
				System.out.println(e.toString());
			}
			// Example: position 301 gives images[1], 302 gives images[2] and 303 gives images[0]
			// again.
			return images.get(position % images.size());
		}

		// 页面循环复用，不移除视图
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * The adapter itself saves and restores no state; restoreState ignores its input.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	
	/**
	 * Created on the main thread during construction, so messages are handled there; msg.what is
	 * the absolute pager position to show.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	/**
	 * Reposts itself first so the 3000 ms cycle keeps going, then advances num by one and hands it
	 * to viewHandler. Example: num 300 becomes 301, which shows page 1 of 3.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			viewHandler.postDelayed(mRunnable, 3000);
			num++;
			viewHandler.sendEmptyMessage(num);
		}
	};
	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps num in step with the page actually shown, so after a manual swipe to 305 the next
		 * auto-advance goes to 306. The selected dot is position % 3, for example 305 % 3 = 2;
		 * that dot is set white and every other dot black.
		 */
		@Override
		public void onPageSelected(int arg0) {
			num = arg0;
			int newPosition = arg0 % images.size();
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[newPosition].setBackgroundResource(R.drawable.white);
				if (newPosition != i) {
					imageViews[i].setBackgroundResource(R.drawable.black);
				}
			}
		}
	}
	
	/**
	 * Posts the signed-in user's id as customerId to the ECG history endpoint and opens
	 * EcgHistoryActivity with the raw reply as the "data" extra. userbean must be non-null,
	 * because the id is read before the request is sent. When offline, no request is made and the
	 * call goes to NetworkManager.setNetwork instead.
	 */
	private void EcgHistoryPost() {
		if (NetworkManager.isNetworkConnected(HomeActivity.this)) {
    		AjaxParams params = new AjaxParams();
    		params.put("customerId", MyApplication.userbean.getUserid()+"");
    		FinalHttp fh = new FinalHttp();
    		fh.post(UrlUtil.ecgHistoryUrl, params, new AjaxCallBack<Object>() {
    			@Override
    			public void onFailure(Throwable t, int errorNo,String strMsg) {
    				super.onFailure(t, errorNo, strMsg);	
    				// Both callbacks dismiss the dialog that onClick shows before calling this
    				// method.
    				dimissDialog();
    				initToast(getResources().getString(R.string.post_failed));
    			}

    			@Override
    			public void onSuccess(Object response) {
    				super.onSuccess(response);			
    				Intent intent = new Intent(HomeActivity.this,EcgHistoryActivity.class); 
    				intent.putExtra("data", response.toString());
    				HomeActivity.this.startActivity(intent);	
    				dimissDialog();
    			}
    		});
		}else{
			NetworkManager.setNetwork(HomeActivity.this);
		}
	}
	
	/**
	 * Follows the same flow as EcgHistoryPost against the health record endpoint and opens
	 * HealthRecordActivity; only MyReceiver calls it.
	 */
	private void HealthRecordPost() {
		if (NetworkManager.isNetworkConnected(HomeActivity.this)) {
    		AjaxParams params = new AjaxParams();
    		params.put("customerId", MyApplication.userbean.getUserid()+"");
    		FinalHttp fh = new FinalHttp();
    		fh.post(UrlUtil.healthRecordUrl, params, new AjaxCallBack<Object>() {
    			@Override
    			public void onFailure(Throwable t, int errorNo,String strMsg) {
    				super.onFailure(t, errorNo, strMsg);	
    				dimissDialog();
    				initToast(getResources().getString(R.string.post_failed));
    			}

    			@Override
    			public void onSuccess(Object response) {
    				super.onSuccess(response);			
    				Intent intent = new Intent(HomeActivity.this,HealthRecordActivity.class); 
    				intent.putExtra("data", response.toString());
    				HomeActivity.this.startActivity(intent);	
    				dimissDialog();
    			}
    		});
		}else{
			NetworkManager.setNetwork(HomeActivity.this);
		}
	}
	
	/**
	 * Follows the same flow against the analysis endpoint and opens AnalyzeActivity; the
	 * consultation tile and MyReceiver both call it.
	 */
	private void AnalyzePost() {
		if (NetworkManager.isNetworkConnected(HomeActivity.this)) {
    		AjaxParams params = new AjaxParams();
    		params.put("customerId", MyApplication.userbean.getUserid()+"");
    		FinalHttp fh = new FinalHttp();
    		fh.post(UrlUtil.Analyzeurl, params, new AjaxCallBack<Object>() {
    			@Override
    			public void onFailure(Throwable t, int errorNo,String strMsg) {
    				super.onFailure(t, errorNo, strMsg);	
    				dimissDialog();
    				initToast(getResources().getString(R.string.post_failed));
    			}

    			@Override
    			public void onSuccess(Object response) {
    				super.onSuccess(response);			
    				Intent intent = new Intent(HomeActivity.this,AnalyzeActivity.class); 
    				intent.putExtra("data", response.toString());
    				HomeActivity.this.startActivity(intent);	
    				dimissDialog();
    			}
    		});
		}else{
			NetworkManager.setNetwork(HomeActivity.this);
		}
	}	
	
    /**
     * Fetches the helper counts for the signed-in login name, then updates the badge and
     * MyApplication.HealthHelpNum. Unlike the other requests it does not check the network first,
     * and a failed post only shows a toast.
     */
    private void HealthHelpCountPost() {
  	  loginName_str = "";
  	  users = new ArrayList<String>();
  	  sf = getSharedPreferences("user", Context.MODE_PRIVATE);
  	  // "users" holds comma-separated entries whose fields are separated by ';', and only the
  	  // first field is kept. Example: "u1;a,u2;b" gives users [u1, u2] and loginName_str "u1,u2,".
  	  // An empty entry is skipped in users but still adds a lone comma to loginName_str.
  	  String data = sf.getString("users", "");
  	  if(!data.equals("")){
  		String[] datas = data.split(",");
  		for(int i=0;i<datas.length;i++){
  		  if(! datas[i].equals("")){
  		     users.add(datas[i].split(";")[0]);
  		  }
  		  loginName_str = loginName_str + datas[i].split(";")[0] + ",";
  		}          
  	  }
  	  
  	  AjaxParams params = new AjaxParams();
      // The login name is trimmed before it is sent.
      params.put("loginnamelb", MyApplication.userbean.getLoginName().trim());
      FinalHttp fh = new FinalHttp();
      fh.post(UrlUtil.HEALTH_HELPER_wdsl, params, new AjaxCallBack<Object>() {
          @Override
          public void onFailure(Throwable t, int errorNo,String strMsg) {
              super.onFailure(t, errorNo, strMsg);        
              initToast(getResources().getString(R.string.post_failed));
          }
          @Override
          public void onSuccess(Object response) {
              super.onSuccess(response);                    
              // Reset before summing, so repeated resumes do not add to the previous total.
              msgcount = 0;
              // Line breaks are removed and the reply is split into '#'-separated records whose
              // second ','-field is an integer count. Example: "a,2#b,3" sums to 5. Records
              // without a comma are ignored, and a non-numeric second field makes Integer.valueOf
              // throw.
              String[] users_back = response.toString().replace("\r", "").replace("\n", "").split("#");
              for(int i=0;i<users_back.length;i++){
            	  if(users_back[i].split(",").length>1){
	            	  msgcount = msgcount + Integer.valueOf(users_back[i].split(",")[1]);	  
            	  }         	       	 
              }
              helperMsg.setContent(msgcount);
      		  helperMsg.setSizeContent(15);
      		  helperMsg.setColorContent(0xffffffff);
      		  helperMsg.setColorBg(0xffff0000);
      		  helperMsg.setPosition(5, 48);
      		  // A zero count hides the badge, so no empty red dot is drawn.
      		  if(msgcount>0){
      			helperMsg.show();
      		  }else{
      			helperMsg.hide();
      		  }
      		  // Stored so onNewHelperResultRemind can redraw the same number later.
      		  MyApplication.HealthHelpNum = msgcount;
          }
      });
    }
    
  	/**
  	 * Compares the action against each MyApplication constant in turn. The EcgHistory,
  	 * HealthRecord and Analyze actions start server requests, Update calls updateApk, and each
  	 * remaining action starts its matching screen.
  	 */
  	public class MyReceiver extends BroadcastReceiver {
  		@Override
  		public void onReceive(Context context, Intent intent) {  			
  			String action = intent.getAction();		
  			if(action.equals(MyApplication.EcgHistoryActivity)){
  				EcgHistoryPost();
  			}
  			if(action.equals(MyApplication.HealthRecordActivity)){
  				HealthRecordPost();
  			}	
  			if(action.equals(MyApplication.EcgStartActivity)){
  				// This branch reuses the received Intent, so the started activity also gets the
  				// broadcast action and any extras it carried, plus "action" set to
  				// "EcgStartActivity".
  				intent.setClass(HomeActivity.this, EcgStartActivity.class);	
  				intent.putExtra("action", "EcgStartActivity");
				startActivity(intent);				
  			}	
  			if(action.equals(MyApplication.CommunityActivity)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, CommunityActivity.class);
  				HomeActivity.this.startActivity(intent1);
  			}	
  			if(action.equals(MyApplication.KinshipActivity)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, KinshipActivity.class);
  				HomeActivity.this.startActivity(intent1);
  			}	
  			if(action.equals(MyApplication.PaymentActivity)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, PaymentActivity.class);
  				HomeActivity.this.startActivity(intent1);
  			}
  			if(action.equals(MyApplication.YiJixPayActivity)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, YiJixPayActivity.class);
  				HomeActivity.this.startActivity(intent1);
  			}
  			if(action.equals(MyApplication.ExpertResults)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, ExpertResults.class);
  				HomeActivity.this.startActivity(intent1);
  			}
  			if(action.equals(MyApplication.QuestionBackActivity)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, QuestionBackActivity.class);
  				HomeActivity.this.startActivity(intent1);
  			}
  			if(action.equals(MyApplication.AnalyzeActivity)){
  				AnalyzePost();
  			}
  			if(action.equals(MyApplication.PaymentMainActivity)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, PaymentMainActivity.class);
  				startActivity(intent1);
  			}
  			if(action.equals(MyApplication.HealthHelpMainActivity)){
  				Intent intent1 = new Intent();
  				intent1.setClass(HomeActivity.this, HealthHelpMainActivity.class);
  				startActivity(intent1);
  			}
  			if(action.equals(MyApplication.Update)){
  				updateApk();
  			}
  		}
  	}
  	
	/**
	 * Runs through JMsgReceiver's listener list and shows the badge with the count last stored in
	 * MyApplication.HealthHelpNum, without the zero check that HealthHelpCountPost applies.
	 */
	@Override
	public void onNewHelperResultRemind() {
		helperMsg.setContent(MyApplication.HealthHelpNum);
		helperMsg.show();
	}
}
