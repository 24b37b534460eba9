/*
 * Shows one stored ECG recording as a waveform and lets the user upload it, either for a doctor's
 * consultation or for cloud storage only. onCreate reads the record id and upload status from the
 * "data" bundle, loads the record's comma-separated samples through DataHelper and hands them to
 * the DrawHeart view. The consultation path runs a confirm dialog, then vailfwcs, which checks the
 * remaining service count on the server and either uploads, warns, or opens choosePay. uploadEcg
 * posts the record and writes accessoriesType back as the record's state when the server accepts
 * it. The fields sbch, ecgData, proDialog and accessoriesType are shared state between these
 * steps.
 */
package com.aldemex.bdk.ecgMeasurement.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.ecgMeasurement.bean.EcgData;
import com.aldemex.bdk.ecgMeasurement.bluz.DrawHeart;
import com.aldemex.bdk.ecgMeasurement.utils.HuzAlertDialog;
import com.aldemex.bdk.ecgMeasurement.utils.StringUtil;
import com.aldemex.bdk.login.activity.PersonalDtailsActivity;
import com.aldemex.bdk.login.bean.UserBean;
import com.aldemex.bdk.payment.activity.PaymentActivity;
import com.aldemex.bdk.payment.activity.YiJixPayActivity;
import com.aldemex.bdk.view.CustomDialog;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ecg波型显示页面
 */
public class EcgserverActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Opened in getData and closed in onDestroy; uploadEcg also uses it to store the new record
	 * state after a successful upload.
	 */
	private DataHelper dataHelper;
	private Button transmit; // 传给服务器
	private SharedPreferences mPreferences;
	private Button notransmit = null; // 不传
	private DrawHeart dh; // 画图类
	private TitleView titleView;
	private int operatemsg = 2; // 2:不传，0:没传，1:传了 默认2
	private Button ecgsave; // 仅保存到云端
	private MyApplication myApp;
	private UserBean user;
	private int screenheight;
	private int screenwidth;
	/**
	 * Local record id taken from the "gramsid" extra; getData loads the record by this field, not
	 * by its own argument.
	 */
	private int gramId = 0;
	/**
	 * Parsed sample values handed to DrawHeart; stays empty when the record has no data.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	/**
	 * Empty placeholder until getData replaces it with the stored record; uploadEcg and choosePay
	 * read its data, id, MAC and time.
	 */
	private EcgData ecgData = new EcgData();
	private Message msgs;
	/**
	 * One progress dialog shared by every upload path; each server reply or failure cancels it if
	 * it exists.
	 */
	private ProgressDialog proDialog = null;
	/**
	 * Card number sent as "sbch" to both server calls and passed on to the payment screens; it
	 * keeps its last value when the stored "chstr" string is empty.
	 */
	private String sbch = "";
	private String sbch_tmp = "";

	/**
	 * Sent to the server as AccessoriesType and, after an accepted or repeated upload, stored as
	 * the record's gram state.
	 */
	public int accessoriesType = 2;// 0:仅保存十云端，1:会诊并云端保存,2:不保存,默认2


	// 获取传入的gramid和operatemsg
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ecgtest);
		Bundle bundle = this.getIntent().getBundleExtra("data");
		// Bundle.getInt returns 0 for a missing key, so a missing "operatemsg" is treated like the
		// 0 case in initview.
		this.operatemsg = bundle.getInt("operatemsg"); // operatemsg:1成功传输，//operatemsg:0没有传
		this.gramId = bundle.getInt("gramsid");
		// Must run after operatemsg is read, because initview uses it to decide which buttons
		// start disabled.
		this.initview();

		// onRestart resumes an upload only while pay_flag is true, so the screen starts with no
		// pending upload.
		pay_flag = false;
		myApp = (MyApplication)this.getApplication();
		user = myApp.userbean;

		dh = (DrawHeart) findViewById(R.id.myView);
		// 获取屏幕的高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenheight = dm.heightPixels;
		this.screenwidth = dm.widthPixels;
		// 获取标题栏和按钮栏的高度
		LinearLayout buttom_layout = (LinearLayout) this
				.findViewById(R.id.ecgserver_butoom);
		// The views have not been laid out yet in onCreate, so an UNSPECIFIED measure pass is used
		// to learn the title bar's natural height.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		buttom_layout.measure(w, h);

		this.titleView.measure(w, h);
		int title_height = this.titleView.getMeasuredHeight();
		// The drawing area gets the screen height minus the title bar and a 10 px margin; for
		// example, 1920 − 120 − 10 = 1790.
		dh.setScreenHeight(this.screenheight - title_height - 10);
		dh.setScreenWidth(this.screenwidth);

		// Reads the samples from the database and passes them to the view before first display.
		list = getData(gramId); // 根据gramId从数据库读取心电数据
		dh.setList(list);
		mPreferences=this.getSharedPreferences("PaypluginTestDemo", MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dataHelper stays null only if getData failed before creating it.
		if (dataHelper != null) {
			dataHelper.Close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event returns to the list screen; held-key repeats fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, EcgdataActivity.class);
			this.startActivity(intent);
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 从数据库读取心电数据
	private List<Integer> getData(int id) {
		List<Integer> datalist = new ArrayList<Integer>();
		try {
			dataHelper = new DataHelper(this);
			ecgData = dataHelper.getEntityById(gramId);
			String datas = ecgData.getGramData();
			// Null or empty data skips parsing and leaves the list empty.
			if (datas != null && !datas.equals("") && datas.length() > 0) {
				String str[] = datas.split(",");

				for (int i = 0; i < str.length; i++) {
					// Each comma-separated value becomes one sample; for example, "12,-3,40" gives
					// [12, -3, 40].
					datalist.add(Integer.parseInt(str[i]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datalist;
	}

	// 初始化控件
	private void initview() {
		this.titleView = (TitleView) this.findViewById(R.id.titleView);
		this.titleView.setTitle(this.getResources().getString(R.string.ecg_show));
		this.titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		this.transmit = (Button) this.findViewById(R.id.transmit);
		this.transmit.setOnClickListener(this);

		this.notransmit = (Button) this.findViewById(R.id.notransmit);
		this.notransmit.setOnClickListener(this);
		
		this.ecgsave = (Button) this.findViewById(R.id.ecgsave);
		this.ecgsave.setOnClickListener(this);
		

		// Both status 1 and status 0 disable the upload and save-only buttons, so only status 2
		// leaves them active; the "notransmit" button stays enabled in every case.
		if (operatemsg == 1) {
			this.transmit.setEnabled(false);
			this.ecgsave.setEnabled(false);
		}

		if (operatemsg == 0) {
			this.transmit.setEnabled(false);
			this.ecgsave.setEnabled(false);
		}
	}

	// 验证服务次数
	private void vailfwcs() {
		// Without a logged-in user, no request is sent.
		if (MyApplication.userbean != null) {
			sbch_tmp = this.getSharedPreferences("bundleMacAndCh",
					MODE_PRIVATE).getString("chstr", "");
			// The stored string is converted with CommonUtil.pareScxh; a 15-character result whose
			// ninth character is '6' is cut to its first 8 characters, while any other result is
			// used as it is.
			if (sbch_tmp.length() > 0) {
				sbch = CommonUtil.pareScxh(sbch_tmp);
				if (sbch.length() == 15 && sbch.charAt(8) == '6') {
					sbch = sbch.substring(0, 8);
				}
			}
		
			final FinalHttp fh = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sbch", sbch);
			// The server reply is JSON; "mes" equal to the text "null" means the card is unknown,
			// and otherwise "yfwcs" holds the remaining service count.
			fh.post(UrlUtil.GET_FWINFO, ajaxParams, new AjaxCallBack<Object>() {
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					if (proDialog != null) {
						proDialog.cancel();
					}
					Toast.makeText(getApplicationContext(), "网络环境不好,请检查网络！",
							Toast.LENGTH_SHORT).show();
					transmit.setEnabled(true);
				}

				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject fw_json = new JSONObject((String) t);
						if (fw_json.has("mes")
								&& fw_json.getString("mes").equals("null")) {
							if (proDialog != null) {
								proDialog.cancel();
							}
							Toast.makeText(
									getApplicationContext(),
									"您当前使用的卡片未注册，暂时不能上传心电图！",
									5000).show();
						} else {
							// The branches are tested in order, so 2 shows a warning before
							// uploading, 1 and values above 2 upload at once, 0 asks before an
							// overdraft upload, and any negative value opens the payment choice.
							final int yfwcs = fw_json.getInt("yfwcs");
							fw_json.getInt("ckdh");
							if (yfwcs == 0) {
								if (proDialog != null) {
									proDialog.cancel();
								}
								new AlertDialog.Builder(
										EcgserverActivity.this)
										.setIcon(
												R.drawable.alert_dialog_icon)
										.setTitle(
												"您的服务次数已用完，请尽快充值，确定透支一次吗？")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														// Confirming the overdraft uploads with the current
														// accessoriesType, which the transmit path has set
														// to 1.
														uploadEcg();

													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														return;
													}
												}).show();
							} else if (yfwcs == 2) {
								if (proDialog != null) {
									proDialog.cancel();
								}
								new AlertDialog.Builder(
										EcgserverActivity.this)
										.setIcon(
												R.drawable.alert_dialog_icon)
										.setTitle(
												"您的服务次数仅剩2次,请尽快充值")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														uploadEcg();

													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															int which) {

														return;
													}
												}).show();
							} else if (yfwcs <= -1) {
								if (proDialog != null) {
									proDialog.cancel();
								}
								// No upload happens on this path; transmit is re-enabled so the
								// user can retry after paying.
								initToast("您的服务次数已用完，请充值");
								choosePay();// 支付方式
								transmit.setEnabled(true);
							} else if (yfwcs > 0) {
								uploadEcg();
							}

						}
					} catch (JSONException e) {
						// A reply that is not valid JSON, or that lacks "yfwcs", is reported as a
						// network problem and transmit is re-enabled.
						e.printStackTrace();
						if (proDialog != null) {
							proDialog.cancel();
						}
						Toast.makeText(getApplicationContext(),
								"网络环境不好,请检查网络！", Toast.LENGTH_SHORT).show();
						transmit.setEnabled(true);
					}
				}
			});

		}
	}

	protected void onRestart() {
		super.onRestart();
		// When pay_flag is set on return to this screen, the upload runs straight away without
		// checking the service count again, and the flag is then cleared.
		if (pay_flag) {
			proDialog = ProgressDialog.show(EcgserverActivity.this, "",
					"数据发送中...", true, true);
			proDialog.show();
			transmit.setEnabled(false);
			uploadEcg();
			pay_flag = false;

		}
		// skip_flag repeats the transmit button's consultation prompt; uploadEcg clears it after a
		// successful save.
		if (skip_flag) {

			accessoriesType = 1;
			AlertDialog.Builder builder = new HuzAlertDialog.Builder(
					EcgserverActivity.this);
			builder.setIcon(R.drawable.alert_dialog_icon);
			builder.setTitle("接受医生分析建议会产生一次费用，您是否愿意？");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							proDialog = ProgressDialog
									.show(EcgserverActivity.this, "",
											"数据发送中...", true, true);
							proDialog.show();
							transmit.setEnabled(false);
							vailfwcs();

						}
					});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
		}
	}

	public int getOperatemsg() {
		return operatemsg;
	}

	public void setOperatemsg(int operatemsg) {
		this.operatemsg = operatemsg;
	}

	/**
	 * Re-derives sbch the same way as vailfwcs, then posts the whole record. Server "mes" values:
	 * "save_succses" and "save_repeat" store the state and lock both buttons, while any other
	 * reply or a failure re-enables them.
	 */
	private void uploadEcg() {

		sbch_tmp = this.getSharedPreferences("bundleMacAndCh",
				MODE_PRIVATE).getString("chstr", "");
		if (sbch_tmp.length() > 0) {
			sbch = CommonUtil.pareScxh(sbch_tmp);
			if (sbch.length() == 15 && sbch.charAt(8) == '6') {
				sbch = sbch.substring(0, 8);
			}

		}
		
		final FinalHttp fh = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("userid", String.valueOf(myApp.userbean.getUserid()));
		ajaxParams.put("gramdata", ecgData.getGramData());
		ajaxParams.put("localgramid", ecgData.getLocalGramId());
		// The card number and the record's MAC are joined with a comma; for example, "ABC" and
		// "M1" give "ABC,M1", and an empty sbch gives ",M1".
		ajaxParams.put("mac", sbch + "," + ecgData.getMac());
		ajaxParams.put("uploadtime", ecgData.getUploadTime());
		// 0:仅保存十云端，1:会诊并云端保存,2:不保存,默认2
		ajaxParams.put("AccessoriesType",String.valueOf(accessoriesType));

		fh.post(UrlUtil.UPECG, ajaxParams, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (proDialog != null) {
					proDialog.cancel();
				}
				transmit.setEnabled(true);
				ecgsave.setEnabled(true);
				initToast("发送失败，请稍后重试！");

			}

			public void onSuccess(Object object) {

				JSONObject jsb;
				try {
					jsb = new JSONObject((String) object);
					if (jsb.get("mes").equals("save_succses")) {

						/** 设置状态 */

						ecgData.setGramState(accessoriesType);
						// Stores accessoriesType (0 save-only or 1 consultation) as the local
						// record's state, so later visits can reflect it.
						dataHelper.updateEcgData(ecgData);

						transmit.setEnabled(false);
						ecgsave.setEnabled(false);
						if (proDialog != null) {
							proDialog.cancel();
						}

						// The success message depends on which path started the upload.
						if(accessoriesType == 1)
							initToast("发送成功等待医生分析建议短信");
						else
							initToast("云端存储成功");
						toastStart.setGravity(Gravity.CENTER, 0, 10);
						// Stops onRestart from asking the consultation question again after a
						// successful upload.
						skip_flag = false;

					} else if (jsb.get("mes").equals("save_fail")) {
						if (proDialog != null) {
							proDialog.cancel();
						}
						initToast("数据发送失败，请重新发送");
						toastStart.setGravity(Gravity.CENTER, 0, 10);
						transmit.setEnabled(true);
						ecgsave.setEnabled(true);

					} else if (jsb.get("mes").equals("save_repeat")) {

						// A record the server already holds is marked locally the same way as a
						// new success.
						ecgData.setGramState(accessoriesType);
						dataHelper.updateEcgData(ecgData);
						if (proDialog != null) {
							proDialog.cancel();
						}

						initToast("此心电图已上传");
						toastStart.setGravity(Gravity.CENTER, 0, 10);
						transmit.setEnabled(false);
						ecgsave.setEnabled(false);
					} else {
						if (proDialog != null) {
							proDialog.cancel();
						}
						initToast("数据发送失败，请重新发送");
						toastStart.setGravity(Gravity.CENTER, 0, 10);
						transmit.setEnabled(true);
						ecgsave.setEnabled(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (proDialog != null) {
						proDialog.cancel();
					}
					initToast("数据发送失败，请重新发送");
					toastStart.setGravity(Gravity.CENTER, 0, 10);
					transmit.setEnabled(true);
					ecgsave.setEnabled(true);
				}

			}
		});
	}

	/**
	 * 支付拉起
	 */
	private void choosePay() {
		// Shows a dialog of payment choices; the positive button opens a screen based on the
		// checked radio button's text and passes sbch and the record's MAC.
		final CustomDialog.Builder payDialog = new CustomDialog.Builder(
				EcgserverActivity.this);
		payDialog.setTitle("请选择支付方式");
		final View contentView = EcgserverActivity.this.getLayoutInflater()
				.inflate(R.layout.dialog_paymethod_forecg, null);
		payDialog.setContentView(contentView);
		payDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RadioGroup rg_pay_three = (RadioGroup) contentView
								.findViewById(R.id.rg_pay_three);
						RadioButton rb_pay = (RadioButton) contentView
								.findViewById(rg_pay_three
										.getCheckedRadioButtonId());
						
						// The three label texts are distinct, so at most one of these branches
						// starts an activity, even though the first test is a separate if.
						if (rb_pay.getText().toString().equals("易极付快捷支付")) {
							Intent intent = new Intent(EcgserverActivity.this,
									YiJixPayActivity.class);
							intent.putExtra("op", "kj");// 易极付快捷支付
							intent.putExtra("sbch", sbch);
							intent.putExtra("macstr", ecgData.getMac());
							EcgserverActivity.this
									.startActivity(intent);
						}
						if (rb_pay.getText().toString().equals("支付宝一般支付")) {
							Intent intent = new Intent(EcgserverActivity.this,
									 PaymentActivity.class);
							 intent.putExtra("sbch", sbch);
							 intent.putExtra("macstr", ecgData.getMac());
							EcgserverActivity.this.startActivity(intent);
						} else if (rb_pay.getText().toString()
								.equals("易极付一般支付")) {
							Intent intent = new Intent(EcgserverActivity.this,
									YiJixPayActivity.class);
							intent.putExtra("op", "yb");// 易极付一般支付
							intent.putExtra("sbch", sbch);
							intent.putExtra("macstr", ecgData.getMac());
							EcgserverActivity.this
									.startActivity(intent);
							
						}

						// The dialog closes whether or not any label matched.
						dialog.dismiss();

					}
				});
		payDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		payDialog.create().show();
	}

	// 按钮点击事件
	public void onClick(View v) {
		// A single Intent is reused by whichever branch needs it.
		Intent intent = new Intent();
		Bundle bundle;
		switch (v.getId()) {
		case R.id.left_imgbtn:
			intent.setClass(this, EcgdataActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.transmit:// 点击传输按钮
			// Clicks for which StringUtil.isFastClick returns true are ignored.
			if (!StringUtil.isFastClick()) {

			// 提示是否需要会诊
			if ("".equals(MyApplication.userbean.getName())
					|| MyApplication.userbean.getName() == null
					|| MyApplication.userbean.getName().equals("未知")) {
				// An empty, null or "未知" user name sends the user to the personal details screen
				// instead of uploading.
				intent.setClass(this, PersonalDtailsActivity.class);
				this.startActivity(intent);

			} else {
				// Set before the dialog so that vailfwcs and uploadEcg send the consultation type.
				accessoriesType = 1;
				AlertDialog.Builder builder = new HuzAlertDialog.Builder(EcgserverActivity.this);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle("接受医生分析建议会产生一次费用，您是否愿意？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								proDialog = ProgressDialog.show(EcgserverActivity.this, "","数据发送中...", true, true);
								proDialog.show();
								transmit.setEnabled(false);
								vailfwcs();

							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			}
			}
			break;
		case R.id.notransmit:// 点击不传按钮
			// Returns to the list screen with returnValue 2 in the "data" bundle and sends nothing
			// to the server.
			accessoriesType = 2;
			bundle = new Bundle();
			bundle.putInt("returnValue", 2);
			Intent intent_to = new Intent(EcgserverActivity.this,EcgdataActivity.class);
			intent_to.putExtra("data", bundle);
			this.startActivity(intent_to);
			EcgserverActivity.this.finish();

			break;

		case R.id.ecgsave:
			// 仅保存至云端

			if (!StringUtil.isFastClick()) {
			// The save-only path skips the service-count check in vailfwcs and uploads directly.
			proDialog = ProgressDialog.show(EcgserverActivity.this, "",
					"数据发送中...", true, true);
			proDialog.show();
			ecgsave.setEnabled(false);
			// Must be set before uploadEcg, which reads it into the request and into the stored
			// record state.
			accessoriesType = 0;
			uploadEcg();
			}
			break;
		default:
			break;
		}
	}
}
