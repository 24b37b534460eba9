/*
 * Runs the login screen: it fills the form from saved accounts, sends the credentials to the login
 * URL, and on success records the account and moves on. Saved accounts live in the private "user"
 * preferences under "users" as comma-separated entries of either "name" or "name;password"; the
 * password part is present only when the remember switch was on. initview must run before
 * initData, because initData reads the preferences and writes into the fields that initview looks
 * up. After login the outcome depends on the "action" extra and the "loginname" bundle value:
 * either a delayed broadcast is sent, the health-helper main screen opens, or the activity just
 * closes.
 */
package com.aldemex.bdk.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.healthhelp.activity.HealthHelpMainActivity;
import com.aldemex.bdk.login.bean.WeiBoBean;
import com.aldemex.bdk.view.CustomDialog;
import com.aldemex.bdk.view.DefaultTextWatcher;
import com.aldemex.bdk.view.SlipButton;
import com.aldemex.bdk.view.TitleView;
import com.aldemex.bdk.view.onCheckChange;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * <p>
 * <b>Title:</b>
 * <i>用户登录界面</i>
 * </p>
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		onCheckChange {

	private TitleView titleView;
	private Button register, login;
	private EditText username, password;// 设置输入的用户名与密码
	private SharedPreferences sf;
	private TextView forget, rl_tv;
	/**
	 * username_check holds the user name initData put in the form. The text watcher compares
	 * against it to decide when the saved password no longer applies.
	 */
	private String action, username_check = "", loginName_str = "";
	/**
	 * users keeps only the name of each saved entry. usernames keeps each raw "name" or
	 * "name;password" string, in stored order, so its last item is the most recent login.
	 */
	private List<String> users, usernames;
	private ImageButton user_ib;
	private SlipButton slipButton;
	private ImageView line;
	/**
	 * flag mirrors the remember-password switch through pressBoolean and decides whether the
	 * password is written with the account after a successful login.
	 */
	private boolean flag = false;
	private Handler handler = new Handler();
	/**
	 * loginname is a name passed in through the "data" bundle. When it is non-empty, initData
	 * selects that account and a successful login opens the health-helper main screen.
	 */
	private String loginname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Bundle bundle = getIntent().getBundleExtra("data");
		if (null != bundle) {
			loginname = bundle.getString("loginname");
			if ("".equals(loginname)) {

			}
		}
		initview();
		initData();
	}

	/**
	 * Parses the stored list. For example, "alice;pw1,bob" gives users [alice, bob] and usernames
	 * ["alice;pw1", "bob"]. If loginname matches a saved name, that account fills the form.
	 * Otherwise the last entry (the most recent login) is used. The remember switch is turned on
	 * only when the chosen entry carries a password.
	 */
	private void initData() {
		action = getIntent().getStringExtra("action");
		users = new ArrayList<String>();
		usernames = new ArrayList<String>();
		String data = sf.getString("users", "");
		if (!data.equals("")) {
			String datas[] = data.split(",");
			for (int i = 0; i < datas.length; i++) {
				// Empty segments, such as those left by a leading comma, are kept out of users but
				// are still added to usernames.
				if (!datas[i].equals("")) {
					users.add(datas[i].split(";")[0]);
				}
				usernames.add(datas[i]);
			}
		}
		if (usernames.size() > 0) {
			if (!"".equals(loginname)) {
				String[] str_user;
				for (int i = 0; i < usernames.size(); i++) {
					str_user = usernames.get(i).split(";");
					if (str_user[0].equals(loginname)) {
						username.setText(str_user[0]);
						if (str_user.length > 1) {
							password.setText(str_user[1]);
							slipButton.setChecked(true);
						} else {
							slipButton.setChecked(false);
						}
					}
				}
			} else {
				String currentUser[] = usernames.get(usernames.size() - 1)
						.split(";");
				if (currentUser.length > 1) {
					username.setText(currentUser[0]);
					password.setText(currentUser[1]);
					slipButton.setChecked(true);
				} else {
					username.setText(currentUser[0]);
					slipButton.setChecked(false);
				}
			}
		}
		// This is captured after the form is filled. While setText ran above, username_check was
		// still "", so the watcher could not clear the password during initialisation.
		username_check = username.getText().toString();
	}

	/**
	 * 初始化视图
	 */
	private void initview() {
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		rl_tv = (TextView) findViewById(R.id.rl_tv);
		forget = (TextView) findViewById(R.id.forget);
		forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forget.setOnClickListener(this);
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.login));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);

		sf = getSharedPreferences("user", MODE_PRIVATE);
		user_ib = (ImageButton) findViewById(R.id.user_ib);
		user_ib.setOnClickListener(this);
		line = (ImageView) findViewById(R.id.line);
		// Deleting characters from the pre-filled name clears the password. For example, a loaded
		// "alice" (length 5) edited to "alic" (length 4) gives 5 > 4, so the saved password is
		// removed. Typing that makes the text longer leaves the password alone.
		username.addTextChangedListener(new DefaultTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (username_check.length() > username.getText().toString().length()) {
					password.setText("");
				}
			}
			
		});

		slipButton = (SlipButton) findViewById(R.id.slipButton);
		// Registers this activity as the switch's callback, so pressBoolean receives every toggle.
		// The starting state then follows the application-wide check_pwd value until initData
		// overrides it from the stored entry.
		slipButton.initIPressBoolean(this);
		if(MyApplication.check_pwd){
			slipButton.setChecked(true);
		}else{
			slipButton.setChecked(false);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();

			break;

		case R.id.register:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.itrf_toright1, R.anim.itrf_toright);
			finish();

			break;

		case R.id.user_ib:
			initPopupWindow();
			break;

		case R.id.login:
			// The emptiness checks use trimmed text, but the request sends the raw field values.
			if (CommonUtil.isNotEmpty(username.getText().toString().trim())) {
				if (CommonUtil.isNotEmpty(password.getText().toString().trim())) {
					if (NetworkManager.isNetworkConnected(LoginActivity.this)) {
						showDialog(LoginActivity.this, null);
						AjaxParams params = new AjaxParams();
						params.put("loginName", username.getText().toString());
						params.put("password", password.getText().toString());

						FinalHttp fh = new FinalHttp();

						fh.post(UrlUtil.loginUrl, params,
								new AjaxCallBack<Object>() {

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										dimissDialog();
										Toast.makeText(LoginActivity.this,
												R.string.post_failed,
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(Object t) {
										super.onSuccess(t);
										try {
											// initLogin parses the server response. Any exception
											// from it, or from the steps after it, is caught below
											// and treated as a failed login.
											MyApplication.initLogin(t
													.toString());
											//启动后台获取消息
											startService(new Intent("com.bdk.service.newmsg").setPackage(getPackageName()));
											// Removes a stored entry whose name matches the typed
											// name ignoring case, so that the fresh entry appended
											// next becomes the last item and is chosen as the
											// default on the next start.
											for (int i = 0; i < usernames
													.size(); ++i) {
												if (usernames.get(i)
														.split(";")[0]
														.toLowerCase()
														.equals(username
																.getText()
																.toString()
																.toLowerCase())) {
													usernames.remove(i);
												}
											}
											if (flag) {
												usernames.add(username
														.getText().toString()
														+ ";"
														+ password.getText()
																.toString());
											} else {
												usernames.add(username
														.getText().toString());
											}
											// Rejoins the entries with commas, with no leading or
											// trailing separator, so the string parses back the
											// same way in initData.
											StringBuffer data = new StringBuffer();
											for (int j = 0; j < usernames
													.size(); j++) {

												if (j == 0) {
													data.append(usernames
															.get(j));
												} else {
													data.append(","
															+ usernames.get(j));
												}
											}
											SharedPreferences.Editor editor = sf
													.edit();
											editor.putString("users",
													data.toString());
											editor.commit();
											// When a non-empty action was supplied, the broadcast
											// is posted two seconds later and is protected by the
											// app's broadcast permission. In that branch the
											// activity and progress dialog are left as they are.
											if (action != null
													&& !action.equals("")) {
												handler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																Intent intent = new Intent(
																		action);
																sendBroadcast(intent, MyApplication.BROADCAST_PERMISSION);
															}
														}, 2000);
											} else {

												if (!loginname.equals("")) {
													Intent intent = new Intent(
															LoginActivity.this,
															HealthHelpMainActivity.class);
													startActivity(intent);
													LoginActivity.this
															.finish();
												} else {
													dimissDialog();
													finish();
												}

											}
										} catch (Exception e) {
											Toast.makeText(LoginActivity.this,
													R.string.login_failed,
													Toast.LENGTH_SHORT).show();
											dimissDialog();
											// Clearing the global user and customer beans undoes
											// any partial state set by initLogin. The return skips
											// initCountData.
											MyApplication.userbean = null;
											MyApplication.customerbean = null;
											return;
										}

										initCountData();
									}

								});
					} else {
						NetworkManager.setNetwork(LoginActivity.this);
					}
				} else {
					Toast.makeText(this, R.string.password_null,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.username_null,
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 忘记密码
		case R.id.forget:
			CustomDialog dialog = new CustomDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("忘记密码可访问\nhttp://www.health-portal.example:8133 点击'忘记密码'")
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											LoginActivity.this,
											ForgetPwdActivity.class);
									startActivity(intent);
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();

			dimissDialog();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means that leaving this screen, for example to open the
		// forgot-password page, ends it. Coming back needs a new launch.
		finish();
	}

	/**
	 * Re-reads the stored accounts and posts all saved names, each followed by a comma, to the
	 * health-helper endpoint. For example, "alice;pw,bob" gives "alice,bob,". loginName_str is a
	 * field, so it keeps growing if this method runs more than once. The reply is ignored.
	 */
	private void initCountData() {
		users = new ArrayList<String>();
		sf = getSharedPreferences("user", MODE_PRIVATE);
		String data = sf.getString("users", "");
		if (!data.equals("")) {
			String datas[] = data.split(",");
			for (int i = 0; i < datas.length; i++) {
				if (!datas[i].equals("")) {
					users.add(datas[i].split(";")[0]);
				}
				loginName_str += datas[i].split(";")[0] + ",";
			}
		}
		AjaxParams params = new AjaxParams();
		params.put("loginnamelb", loginName_str);
		FinalHttp fh = new FinalHttp();

		fh.post(UrlUtil.HEALTH_HELPER_wdsl, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}
				});

	}

	/**
	 * 初始化用户名显示列表
	 */
	private void initPopupWindow() {
		// The drop-down opens only when at least one saved entry exists. It is made as wide as the
		// user-name field's parent.
		if (usernames != null && usernames.size() > 0) {
			View contentView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.popupwindow_view, null);
			popupwindow = new PopupWindow(contentView,
					((ViewGroup) username.getParent()).getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			CommonUtil.initUsersPopupWindow(popupwindow, this, contentView,
					username, usernames, listener, line);
		}
	}

	@Override
	public void pressBoolean(boolean isChecked) {
		flag = isChecked;

		if (flag) {
			MyApplication.check_pwd = true;
			rl_tv.setTextColor(getResources().getColor(android.R.color.black));
		} else {
			MyApplication.check_pwd = false;
			rl_tv.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
		}
	}

	/*
	 * 弹出下拉用户列表对应的item点击事件
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The password is cleared and the switch turned off first, then both are restored only
			// if the chosen entry has a non-empty password after the ";".
			String[] datas = usernames.get(position).split(";");
			username.setText(datas[0]);
			password.setText("");
			slipButton.setChecked(false);
			if (datas.length > 1 && datas[1] != null && !datas[1].equals("")) {
				password.setText(datas[1]);
				slipButton.setChecked(true);
			}
			popupwindow.dismiss();
		}
	};

	/**
	 * Logs in through a Weibo profile with a GET request. The gender is sent as "1" when the
	 * bean's gender ends with "m" (for example "m") and as "0" otherwise (for example "f").
	 */
	private void OtherRegAction(WeiBoBean bean) {
		AjaxParams params = new AjaxParams();
		params.put("id", bean.getId());
		params.put("name", bean.getName());
		params.put("location", bean.getLocation());
		params.put("gender", bean.getGender().endsWith("m") ? "1" : "0");

		FinalHttp fh = new FinalHttp();

		fh.get(UrlUtil.WEIBO_LOGIN, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					// On success the activity closes without saving the account to the stored
					// list. A parse failure clears the global beans the same way as the password
					// login does.
					MyApplication.initLogin(t.toString());
					LoginActivity.this.finish();
				} catch (Exception e) {
					Toast.makeText(LoginActivity.this, R.string.post_failed,
							Toast.LENGTH_SHORT).show();
					dimissDialog();
					MyApplication.userbean = null;
					MyApplication.customerbean = null;
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dimissDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
