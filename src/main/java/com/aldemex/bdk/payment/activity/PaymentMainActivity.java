/*
 * Lets the user choose which sbch device number to pay for and how to pay, checks that number with
 * the server, then opens a payment screen. initView reads the bound number and MAC from the
 * "bundleMacAndCh" preferences and switches between showing that number and a text field for
 * another one. onClick stores the chosen payment mode in flag. Submit posts the number to
 * UrlUtil.GET_FWINFO, and on an accepted reply payMethod launches YiJixPayActivity directly or,
 * after a channel dialog, PaymentActivity or YiJixPayActivity. The fields sbch and macstr carry
 * state across these steps and are reloaded from preferences after each launch.
 */
package com.aldemex.bdk.payment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.view.CustomDialog;
import com.aldemex.bdk.view.TitleView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PaymentMainActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private EditText xdb_xh;
	private TextView current_info;
	private RadioGroup xdb_which;
	private RadioButton xdb_current, xdb_other;
	private ImageView remark_kj;
	private ImageView remark_yb;
	private LinearLayout layout_kj;
	private LinearLayout layout_yb;
	private Button submit_btn;
	private Button goback_btn;
	/**
	 * Raw "chstr" preference value, kept before it is passed through CommonUtil.pareScxh.
	 */
	private String sbch_tmp;
	private SharedPreferences sharedPreferences;
	/**
	 * MAC read from preferences and passed to the payment screen; cleared to "" when paying for a
	 * typed-in number.
	 */
	private String macstr = "";
	/**
	 * Device number used for the server check and the launch extras; "" means no bound number was
	 * found.
	 */
	private String sbch = "";
	private String sbch_other = "";
	// 是否验证卡
	private boolean vail_card = false;
	// 代表哪种缴费方式 0代表快捷支付，1代表易宝支付
	private int flag = 0;
	/**
	 * Created anew on every click; payMethod fills it on the flag 0 path, so payMethod must only
	 * run after onClick has set it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_payment_main);
		initView();
	}

	public void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(getResources().getString(R.string.pay_xdb));

		xdb_xh = (EditText) findViewById(R.id.xdb_pay);
		current_info = (TextView) findViewById(R.id.current_info);
		xdb_which = (RadioGroup) super.findViewById(R.id.xdb_which);
		xdb_current = (RadioButton) super.findViewById(R.id.xdb_current);
		xdb_other = (RadioButton) super.findViewById(R.id.xdb_other);
		remark_kj = (ImageView) findViewById(R.id.remark_kj);
		remark_yb = (ImageView) findViewById(R.id.remark_yb);
		layout_kj = (LinearLayout) findViewById(R.id.layout_kj);
		layout_yb = (LinearLayout) findViewById(R.id.layout_yb);
		layout_kj.setOnClickListener(this);
		layout_yb.setOnClickListener(this);
		submit_btn = (Button) findViewById(R.id.submit_paymain);
		goback_btn = (Button) findViewById(R.id.goback_paymain);
		submit_btn.setOnClickListener(this);
		goback_btn.setOnClickListener(this);

		// 获取sharedPreferences中存储的数据
		sharedPreferences = getSharedPreferences("bundleMacAndCh",
				Context.MODE_PRIVATE);
		// An empty default means nothing is bound, which leaves sbch as "".
		sbch_tmp = sharedPreferences.getString("chstr", "");
		macstr = sharedPreferences.getString("macstr", "");
		if (!sbch_tmp.equals("") && sbch_tmp.length() > 0) {
			// A pareScxh result of exactly 15 characters with '6' at index 8 is cut to indices
			// 0-7, e.g. 15 chars become 8; any other length is kept whole.
			sbch = CommonUtil.pareScxh(sbch_tmp);
			if (sbch.length() == 15 && sbch.charAt(8) == '6')
				sbch = sbch.substring(0, 8);
		}
		// Sets the first display to match whichever radio button the layout starts checked.
		if (xdb_current.isChecked()) {
			xdb_xh.setVisibility(View.GONE);
			current_info.setVisibility(View.VISIBLE);
			sbch_tmp = sharedPreferences.getString("chstr", "");
			macstr = sharedPreferences.getString("macstr", "");
			if (!sbch_tmp.equals("") && sbch_tmp.length() > 0) {
				sbch = CommonUtil.pareScxh(sbch_tmp);
				if (sbch.length() == 15 && sbch.charAt(8) == '6')
					sbch = sbch.substring(0, 8);
			}
			if ("".equals(sbch)) {
				current_info.setText("  提示:您当前未绑定心电宝");
			} else {
				current_info.setText("心电宝编号:" + sbch);
			}
		}
		// Preferences are read again on every switch back to the current device, so the shown
		// number follows the latest binding.
		xdb_which.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (xdb_current.getId() == checkedId) {
					xdb_xh.setVisibility(View.GONE);
					current_info.setVisibility(View.VISIBLE);
					sbch_tmp = sharedPreferences.getString("chstr", "");
					macstr = sharedPreferences.getString("macstr", "");
					if (!sbch_tmp.equals("") && sbch_tmp.length() > 0) {
						sbch = CommonUtil.pareScxh(sbch_tmp);
						if (sbch.length() == 15 && sbch.charAt(8) == '6')
							sbch = sbch.substring(0, 8);
					}
					if ("".equals(sbch)) {
						current_info.setText("您当前未绑定心电宝");
					} else {
						current_info.setText("心电宝编号:" + sbch);
					}
				}

				// For another device the typed text is used, so the bound-number label is hidden.
				if (xdb_other.getId() == checkedId) {
					xdb_xh.setVisibility(View.VISIBLE);
					current_info.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.payment_main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		intent = new Intent();
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		case R.id.layout_kj:
			// The tapped payment row gets the fzl image and the other row fzk, so the icons mirror
			// flag.
			flag = 0;
			remark_kj.setImageResource(R.drawable.fzl);
			remark_yb.setImageResource(R.drawable.fzk);
			break;
		case R.id.layout_yb:
			flag = 1;
			remark_kj.setImageResource(R.drawable.fzk);
			remark_yb.setImageResource(R.drawable.fzl);
			break;
		case R.id.submit_paymain:
			// Checks run in order: an empty typed number blocks the other-device path, then a
			// missing bound number blocks the current-device path.
			if (xdb_other.isChecked() && "".equals(xdb_xh.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入要充值的心电宝编号！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (xdb_current.isChecked() && "".equals(sbch)) {
				Toast.makeText(getApplicationContext(), "您当前未绑定心电宝，请尝试为其他心电宝充值！",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// A typed number has no stored MAC, so macstr is emptied and sbch takes the typed
				// text.
				if (!xdb_current.isChecked()) {
					macstr = "";
					sbch = xdb_xh.getText().toString();
				}
				FinalHttp fh = new FinalHttp();
				AjaxParams ajaxParams = new AjaxParams();
				// Only the request and the extras are upper-cased; the sbch field keeps the case
				// it was typed or stored in.
				ajaxParams.put("sbch", sbch.toUpperCase());
				fh.post(UrlUtil.GET_FWINFO, ajaxParams,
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
									JSONObject fw_json = new JSONObject(
											(String) t);

									// Only a "mes" value equal to the literal text "null" counts
									// as unregistered and clears sbch; any other value, or no
									// "mes" key, goes on to payment.
									if (fw_json.has("mes")) {
										if (fw_json.getString("mes").equals(
												"null")) {
											Toast.makeText(
													getApplicationContext(),
													"您的心电宝编号未注册，请输入正确的编号(如:BKA00001)！",
													8000).show();
											sbch = "";
										} else {// 跳转到支付方式
											payMethod();
										}
									} else {// 跳转到支付方式
										payMethod();
									}

								} catch (Exception e) {
									// A reply that is not a JSON string ends here with only a
									// stack trace, and no screen opens.
									e.printStackTrace();
								}

							}

						});

			}
			break;
		case R.id.goback_paymain:
			// 回到主界面
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the payment screen for the mode in flag, then reloads sbch and macstr from preferences
	 * so a typed number does not stay in use.
	 */
	private void payMethod() {
		if (flag == 0) {
			// 跳转到快捷支付界面
			intent.setClass(PaymentMainActivity.this, YiJixPayActivity.class);
			// With op "kj", YiJixPayActivity builds its URL with zffs=1.
			intent.putExtra("op", "kj");
			intent.putExtra("sbch", sbch.toUpperCase());
			intent.putExtra("macstr", macstr);
			startActivity(intent);

			SharedPreferences sharedPreferences = getSharedPreferences(
					"bundleMacAndCh", Context.MODE_PRIVATE);
			String sbch_tmp = sharedPreferences.getString("chstr", "");
			macstr = sharedPreferences.getString("macstr", "");
			if (!sbch_tmp.equals("") && sbch_tmp.length() > 0) {
				sbch = CommonUtil.pareScxh(sbch_tmp);
				if (sbch.length() == 15 && sbch.charAt(8) == '6')
					sbch = sbch.substring(0, 8);
			} else {
				// Nothing bound in preferences leaves sbch empty, so a later submit on the
				// current-device option is refused.
				sbch = "";
			}
		} else {
			// 选择支付渠道
			CustomDialog.Builder payDialog = new CustomDialog.Builder(this);
			payDialog.setTitle("请选择支付渠道");
			View contentView = getLayoutInflater().inflate(
					R.layout.dialog_paymethod, null);
			payDialog.setContentView(contentView);
			payDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent_payment = new Intent();
							// The dialog's inflated view is read when the button is pressed, so
							// the checked channel is the one chosen at that moment.
							RadioGroup rg_pay = (RadioGroup) contentView
									.findViewById(R.id.rg_pay);
							RadioButton rb_pay = (RadioButton) contentView
									.findViewById(rg_pay
											.getCheckedRadioButtonId());
							// Only the label "支付宝" leads to PaymentActivity; any other choice
							// opens YiJixPayActivity without op, which makes it use zffs=2.
							if (rb_pay.getText().toString().equals("支付宝")) {
								intent_payment.setClass(
										PaymentMainActivity.this,
										PaymentActivity.class);
								intent_payment.putExtra("sbch",
										sbch.toUpperCase());
								intent_payment.putExtra("macstr", macstr);
								startActivity(intent_payment);
							} else {
								intent_payment.setClass(
										PaymentMainActivity.this,
										YiJixPayActivity.class);
								intent_payment.putExtra("sbch",
										sbch.toUpperCase());
								intent_payment.putExtra("macstr", macstr);
								startActivity(intent_payment);
							}
							dialog.dismiss();

							// Same reload as on the quick-pay path, run after the channel screen
							// has been started.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"bundleMacAndCh", Context.MODE_PRIVATE);
							String sbch_tmp = sharedPreferences.getString(
									"chstr", "");
							macstr = sharedPreferences.getString("macstr", "");
							if (!sbch_tmp.equals("") && sbch_tmp.length() > 0) {
								sbch = CommonUtil.pareScxh(sbch_tmp);
								if (sbch.length() == 15
										&& sbch.charAt(8) == '6')
									sbch = sbch.substring(0, 8);
							} else {
								sbch = "";
							}

						}
					});
			payDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			payDialog.create().show();
		}
	}

}
