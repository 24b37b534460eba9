/*
 * Runs one ECG capture from the phone. Tapping the search view starts classic Bluetooth discovery
 * with a 20-second timeout thread, and the discovery receiver and the connection object both
 * report back through one Handler on the UI thread. That Handler connects to a reported address,
 * updates the animation and saves the device serial into the "bundleMacAndCh" preferences. When
 * ECG data arrives it stamps the data with server time, or local time if that request fails,
 * stores it locally and opens EcgserverActivity with the new record id. A shared clicked flag
 * blocks a second search until a failure, loss or timeout clears it, while a separate request
 * counts pending diagnosis results and shows them as a red badge that push events refresh.
 */
package com.aldemex.bdk.ecgMeasurement.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.common.MyTimeUtil;
import com.aldemex.bdk.common.StringUtil;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.ecgMeasurement.bean.EcgData;
import com.aldemex.bdk.ecgMeasurement.bluz.BluetoothLeClass;
import com.aldemex.bdk.ecgMeasurement.bluz.BluzDiscoverReceiver;
import com.aldemex.bdk.ecgMeasurement.bluz.ConnectOprea;
import com.aldemex.bdk.ecgMeasurement.utils.Const;
import com.aldemex.bdk.ecgMeasurement.weight.SearchDevicesView;
import com.aldemex.bdk.receiver.JMsgReceiver;
import com.aldemex.bdk.view.RedPointView;
import com.aldemex.bdk.view.TitleView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类 : 开始测量心电Activity
 * 功能: 处理连接接收数据的逻辑
 */
public class EcgStartActivity extends BaseActivity implements View.OnClickListener,
		JMsgReceiver.NewExpertResultEvent, JMsgReceiver.CancelResultEvent {

	/**
	 * Registered in onCreate and unregistered in onDestroy; it is given mHandler so its findings
	 * come back into the state machine below.
	 */
	private BluzDiscoverReceiver bluzReceiver;
	private Context mContext;
	private boolean isBLE = false;
	/**
	 * Address of the device last reported by the LE scan callback; connectThread reads it on its
	 * own thread, so it must be set before that thread starts, as onLeScan does.
	 */
	private String amin_mac = "";
	public String mac = "";
	private BluetoothLeClass mBLE;
	private BluetoothAdapter bluzAdapter = null;
	private BluetoothManager myBluetoothManager;
	private BluetoothDevice bluzDevice;
	private ConnectOprea connectOprea = null;
	private boolean mScanning;
	/**
	 * LE scans stop after this many milliseconds (10 s), half the 20 s limit that ClockThread puts
	 * on classic discovery.
	 */
	private static final long SCAN_PERIOD = 10000;
	private EcgData ecgData = new EcgData();
	private DataHelper dataHelper;
	private int gram_id;
	/**
	 * Static and public, so it outlives this activity; set to true whenever the LE scan reports a
	 * device and never reset here.
	 */
	public static boolean dev_double = false;
	/**
	 * Keeps the search view from starting a second discovery and timer; only the connect-fail,
	 * lost, send-fail and timeout branches of mHandler set it back to false.
	 */
	private boolean clicked = false;
	private RedPointView zhenduanMsg;// 定义红色小圆点
	private SearchDevicesView sev_startEcg;// 开始测量心电自定义控件
	private ClockThread myClockThread;// 计时线程，超过20s则停止搜索
	private TitleView titleView;
	private SharedPreferences sharedPreferences;
	private String sb = "";// 接收到的心电数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_start);
		initview();
		// Static event lists hold this activity until the matching removals in onDestroy.
		JMsgReceiver.newExpertResultEvent.add(this);
		JMsgReceiver.cancelResultEvent.add(this);
		mContext = EcgStartActivity.this;
		// The adapter is assigned after initview, which works because the search listener reads
		// bluzAdapter only when tapped; regSpp must follow, since the receiver is built with this
		// adapter.
		bluzAdapter = BluetoothAdapter.getDefaultAdapter();
		regSpp();
		// The same file receives "chstr" from the serial message and "macstr" after ECG data
		// arrives.
		sharedPreferences = getSharedPreferences("bundleMacAndCh", MODE_PRIVATE);
	}

	// 蓝牙设备搜索结果reciever...
	private void regSpp() {
		bluzReceiver = new BluzDiscoverReceiver(mHandler, this, bluzAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND); // 有可用的设备
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST); // 有配对请求
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); // 设备绑定状态改变
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED); // 蓝牙设备可检测状态改变
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙设备状态改变
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); // 开始搜索
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 完成搜索
		registerReceiver(bluzReceiver, filter);
	}

	private void initview() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.xindian));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		TextView userid = (TextView) findViewById(R.id.userid);
		// Requires MyApplication.userbean to be non-null at this point.
		userid.setText("当前用户：" + MyApplication.userbean.getLoginName());
		Button localecg = (Button) findViewById(R.id.localecg);
		localecg.setOnClickListener(this);
		Button zhenduan = (Button) findViewById(R.id.zhenduan);
		// The badge sits on the diagnosis button and stays hidden until findExesistMsg finds at
		// least one result.
		zhenduanMsg = new RedPointView(this, zhenduan);
		zhenduanMsg.hide();
		zhenduan.setOnClickListener(this);
		sev_startEcg = (SearchDevicesView) findViewById(R.id.start_ecg);
		sev_startEcg.setOnClickListener(new SearchDevicesView.OnClickListener() {
			@Override
			public void onClickListener() {
				// If Bluetooth is off, a tap only asks the adapter to turn on; the user must tap
				// again to start searching.
				if (bluzAdapter.isEnabled()) {
					// A tap during a running search is ignored until mHandler resets clicked.
					if (!clicked) {
						clicked = true;
						sev_startEcg.setSearching(true);
						bluzAdapter.startDiscovery();
						// A fresh timer for each search: STATE_CONNECTING_START and
						// STATE_BOUND_SUCCESS interrupt it; otherwise after 20 s it cancels
						// discovery and posts timeout code 100.
						myClockThread = new ClockThread();
						myClockThread.start();
					}
				} else {
					Toast.makeText(mContext, "手机蓝牙未打开，请检查！", Toast.LENGTH_SHORT)
							.show();
					bluzAdapter.enable();
				}
			}
		});
		// The badge request runs once at creation; onNewResultRemind repeats it on each push.
		findExesistMsg();
	}

	@Override
	public void onClick(View v) {
		// Both navigation branches finish this activity after starting the next, so Back does not
		// return here; the home button only finishes.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.localecg:
			intent.setClass(EcgStartActivity.this, EcgdataActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.itrf_toleft1, R.anim.itrf_toleft);
			finish();
			break;
		case R.id.zhenduan:
			intent.setClass(EcgStartActivity.this, ExpertResults.class);
			startActivity(intent);
			overridePendingTransition(R.anim.itrf_toleft1, R.anim.itrf_toleft);
			finish();
			break;
		case R.id.left_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}

	// 搜索BLE 设备
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		// A new callback is built on each call; when it sees a device it stops the discovery
		// timeout, records the address and connects on a new thread rather than inside the
		// callback.
		final BluetoothAdapter.LeScanCallback myReLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi,
					byte[] scanRecord) {
				if (myClockThread != null && myClockThread.isAlive()) {
					myClockThread.interrupt();
				}
				dev_double = true;
				amin_mac = device.getAddress();
				new Thread(new connectThread()).start();
			}
		};
		if (enable) {
			// When enabled, a task delayed on mHandler ends the scan after SCAN_PERIOD; mScanning
			// records whether a scan is running.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					bluzAdapter.stopLeScan(myReLeScanCallback);
				}
			}, SCAN_PERIOD);
			mScanning = true;
			bluzAdapter.startLeScan(myReLeScanCallback);
		} else {
			mScanning = false;
			bluzAdapter.stopLeScan(myReLeScanCallback);
		}
	}

	/**
	 * Calls mBLE.connect with amin_mac, so mBLE must be set before this thread starts.
	 */
	class connectThread implements Runnable {
		@Override
		public void run() {
			mBLE.connect(amin_mac);
		}
	}

	/**
	 * Replaces bluzAdapter with the manager's adapter; returns false if the Bluetooth system
	 * service or its adapter is missing, true otherwise; the manager is fetched once and then
	 * reused.
	 */
	@SuppressLint("NewApi")
	public boolean initialize() {
		if (myBluetoothManager == null) {
			myBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (myBluetoothManager == null) {
				return false;
			}
		}
		bluzAdapter = myBluetoothManager.getAdapter();
		if (bluzAdapter == null) {
			return false;
		}
		return true;
	}

	// 处理蓝牙搜索、连接和数据接收的消息
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// At the end of the state branch a non-empty rstMsg is shown as a toast; branches that
			// leave it empty only log or update the view.
			String rstMsg = "";
			switch (msg.what) {
			// 关闭当前界面
			case 5:
				finish();
				break;
			case Const.MESSAGE_CH: {// 将设备串号存入本地sharedpreference
				// Stores the serial carried in the message under "chstr", overwriting any earlier
				// value.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("chstr", msg.getData().getString(
						Const.DEVICE_CH));
				editor.commit();
				break;
			}
			case Const.MESSAGE_ECG_DATA: {// 收到心电数据后保存并跳转
				// Kept in a field because the HTTP callback runs later and reads sb.
				sb = msg.getData().getString(Const.ECG_DATA);
				// Server time only decides the upload time: success uses the response text,
				// failure uses the phone's current time. Both branches then build the same record
				// with gram state 2, save it through DataHelper and pass the returned id as
				// "gramsid", with operatemsg 2, to EcgserverActivity.
				FinalHttp fh = new FinalHttp();
				fh.post(UrlUtil.GET_SERVER_TIME, null,
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								ecgData.setUploadTime(MyTimeUtil
										.getCurrentTime());
								ecgData.setName(MyApplication.userbean
										.getLoginName());
								ecgData.setUploader(0);
								ecgData.setOnWatchDoctorProcessTime(" ");
								ecgData.setGramData(sb.toString());
								ecgData.setGramState(2);
								ecgData.setUploadaccount(MyApplication.userbean
										.getLoginName());
								ecgData.setLocalGramId(StringUtil
										.autoLocalGramId());
								ecgData.setMac(MyApplication.bundleMac);
								dataHelper = new DataHelper(
										EcgStartActivity.this);
								// The id returned here is what the next screen receives; the
								// helper is closed right after saving.
								gram_id = dataHelper.SaveEcgDataInfo(ecgData);
								if (dataHelper != null)
									dataHelper.Close();
								Bundle bundle = new Bundle();
								bundle.putInt("gramsid", gram_id);
								bundle.putInt("operatemsg", 2);
								Intent intent_EcgServer = new Intent(
										EcgStartActivity.this,
										EcgserverActivity.class);
								intent_EcgServer.putExtra("data", bundle);
								startActivity(intent_EcgServer);
								finish();
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								ecgData.setUploadTime(t.toString());
								ecgData.setName(MyApplication.userbean
										.getLoginName());
								ecgData.setUploader(0);
								ecgData.setOnWatchDoctorProcessTime(" ");
								ecgData.setGramData(sb.toString());
								ecgData.setGramState(2);
								ecgData.setUploadaccount(MyApplication.userbean
										.getLoginName());
								ecgData.setLocalGramId(StringUtil
										.autoLocalGramId());
								ecgData.setMac(MyApplication.bundleMac);
								dataHelper = new DataHelper(
										EcgStartActivity.this);
								gram_id = dataHelper.SaveEcgDataInfo(ecgData);
								if (dataHelper != null)
									dataHelper.Close();
								Bundle bundle = new Bundle();
								bundle.putInt("gramsid", gram_id);
								bundle.putInt("operatemsg", 2);
								Intent intent_EcgServer = new Intent(
										EcgStartActivity.this,
										EcgserverActivity.class);
								intent_EcgServer.putExtra("data", bundle);
								startActivity(intent_EcgServer);
								finish();
							}
						});
				// These steps run at once, before the server-time request answers, so the MAC is
				// saved and the connection stopped before the record is built in the callback.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("macstr", MyApplication.bundleMac);
				editor.commit();
				if (connectOprea != null) {
					connectOprea.stop();
					connectOprea = null;
				}
				break;
			}
			case Const.MESSAGE_STATE_CHANGE:// 发送和接受数据的状态机
				// arg1 selects the step; code 100 is posted by ClockThread.
				switch (msg.arg1) {
				case Const.STATE_NONE:// 无数据
					// The null checks matter because onDestroy sets sev_startEcg to null while
					// messages may still be queued.
					if (sev_startEcg != null) {
						sev_startEcg.setTranslate(false);
					}
					break;
				case Const.STATE_SEND_SUCCESS:// 发送成功
					rstMsg = "数据发送成功";
					Log.d("process", rstMsg);
					break;
				case Const.STATE_CONNECTED_SUCCESS:// 接收中
					if (sev_startEcg != null) {
						sev_startEcg.setTranslate(true);
					}
					break;
				case Const.STATE_CONNECTED_FAIL:// 连接失败
					rstMsg = "连接失败，请检查设备尝试重新接收";
					Log.d("process", rstMsg);
					if (sev_startEcg != null) {
						sev_startEcg.setTranslate(false);
					}
					clicked = false;
					break;
				case Const.STATE_CONNECTED_LOST:// 接收失败
					rstMsg = "接收失败，请检查设备尝试重新接收";
					Log.d("process", rstMsg);
					if (sev_startEcg != null) {
						sev_startEcg.setTranslate(false);
					}
					clicked = false;
					break;
				case Const.STATE_SEND_FAIL:// 发送失败
					rstMsg = "数据发送失败";
					Log.d("process", rstMsg);
					clicked = false;
					break;
				case Const.STATE_ACCEPTE_SUCCESS:// 接收成功
					rstMsg = "数据接收成功";
					Log.d("process", rstMsg);
					if (sev_startEcg != null) {
						sev_startEcg.setTranslate(false);
					}
					break;
				case Const.STATE_CONNECTING_START:// 连接找到的设备
					// A device was found in time, so the 20 s timeout is cancelled before
					// connecting to the address carried under "address".
					myClockThread.interrupt();
					String address = msg.getData().getString("address");
					bluzDevice = bluzAdapter.getRemoteDevice(address);
					// Each connection gets a new ConnectOprea that shares mHandler, so its
					// progress and data return to this same switch; it is stopped after ECG data
					// arrives or in onDestroy.
					connectOprea = new ConnectOprea(mContext, mHandler,
							bluzAdapter);
					connectOprea.connect(bluzDevice);
					break;
				case Const.STATE_DISCOVER_START:// 发现设备
					sev_startEcg.setSearching(true);
					break;
				case Const.STATE_BOUND_SUCCESS:// 搜索结束，重新搜索
					// After this interrupt no timeout message arrives, so discovery restarts after
					// every finish, one second later (without holding up the UI thread), until a
					// device is connected or the activity is destroyed.
					myClockThread.interrupt();
					postDelayed(new Runnable() {
						public void run() {
							bluzAdapter.startDiscovery();
						}
					}, 1000);
					break;
				// Clearing clicked after the timeout lets the user tap to search again.
				case 100:// 搜索超时
					rstMsg = "没有搜索到心电设备,请重新接收...";
					Log.d("process", rstMsg);
					if (sev_startEcg != null) {
						sev_startEcg.setTranslate(false);
					}
					clicked = false;
					break;
				default:
					break;
				}
				// Only steps that set rstMsg produce a toast; for example a lost connection shows
				// its message, while STATE_NONE shows nothing.
				if (!rstMsg.equals("")) {
					Toast.makeText(getApplicationContext(), rstMsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	// 开始启动蓝牙设备
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so Bluetooth is switched on again if it was
		// turned off in the meantime.
		if (bluzAdapter == null) {
			Toast.makeText(mContext, "设备不支持蓝牙！", Toast.LENGTH_SHORT).show();
		} else if (!bluzAdapter.isEnabled()) {
			Toast.makeText(mContext, "尝试开启蓝牙设备，请稍等...", Toast.LENGTH_SHORT)
					.show();
			bluzAdapter.enable();
		} else {
			Toast.makeText(mContext, "蓝牙设备已经开启...", Toast.LENGTH_SHORT).show();
		}
	}

	// 组件要被销毁的时候.不再接收蓝牙接收或断开信息.关闭蓝牙
	@Override
	protected void onDestroy() {
		// Turns the phone's Bluetooth off on leaving if it is on, then stops the timer and any
		// open connection.
		super.onDestroy();
		JMsgReceiver.newExpertResultEvent.remove(this);
		JMsgReceiver.cancelResultEvent.remove(this);
		unregisterReceiver(bluzReceiver);
		if (bluzAdapter != null && bluzAdapter.isEnabled())
			bluzAdapter.disable();
		if (myClockThread != null && myClockThread.isAlive()) {
			myClockThread.interrupt();
		}
		if (connectOprea != null) {
			connectOprea.stop();
			connectOprea = null;
		}
		// With the view nulled, handler messages still queued skip their animation updates.
		sev_startEcg = null;
	}

	@Override
	public void onNewResultRemind() {
		findExesistMsg();
	}

	@Override
	public void onCancelResultEvent() {
		// On a cancel event the badge is hidden and the results screen replaces this one.
		zhenduanMsg.hide();
		Intent intent_to = new Intent();
		intent_to.setClass(EcgStartActivity.this, ExpertResults.class);
		startActivity(intent_to);
		finish();
	}

	// 判断是否存在新的诊断成果
	private void findExesistMsg() {
		// No request is made without a logged-in user bean.
		if (MyApplication.userbean != null) {
			FinalHttp fh = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("customerId", MyApplication.userbean.getUserid()
					+ "");
			fh.post(UrlUtil.GET_RESULTS, ajaxParams,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								// The response is read as a JSON array whose length becomes the
								// badge count; for example, three elements show 3 in white on red.
								// An empty array leaves the badge as it was, and failures or parse
								// errors change nothing.
								JSONArray jsonArr = new JSONArray(t.toString());
								if (jsonArr.length() > 0) {
									zhenduanMsg.setContent(jsonArr.length());
									zhenduanMsg.setSizeContent(15);
									zhenduanMsg.setColorContent(Color.WHITE);
									zhenduanMsg.setColorBg(Color.RED);
									zhenduanMsg.setPosition(5, 48);
									zhenduanMsg.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	// 搜索超时计时线程
	class ClockThread extends Thread {
		@Override
		public void run() {
			try {
				// An interrupt during this sleep jumps to the catch, so neither the cancel nor the
				// timeout message happens.
				Thread.sleep(20000);
				Log.v("com.aldemex.bdk.ecgMeasurement", Thread.currentThread()
						.getName() + "超过20s...");
				if (bluzAdapter.isDiscovering())
					bluzAdapter.cancelDiscovery();
				// The timeout goes out as MESSAGE_STATE_CHANGE with arg1 100 and is handled on the
				// UI thread, where the view is updated.
				Message msg = mHandler.obtainMessage();
				msg.what = Const.MESSAGE_STATE_CHANGE;
				msg.arg1 = 100;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.v("com.aldemex.bdk.ecgMeasurement", Thread.currentThread()
						.getName() + "is interrupted...");
			}
		}
	}

}
