/*
 * Shows a profile form filled in from the logged-in user held in MyApplication, lets the user pick
 * sex, birthday, nationality and a region, checks the input and posts it to the server. The region
 * is chosen by walking a local SQLite tree table through repeated showDialog calls, which share
 * num, area_name, area_code, province, city and area1. Saving starts from the save button or from
 * the title popup menu, and both lead to personaldtailsPost. When the server's reply is not "0",
 * personaldtailsPost reloads the login from it, stores the raw reply in the "user" preferences and
 * closes the screen.
 */
package com.aldemex.bdk.login.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.database.DBManager;
import com.aldemex.bdk.ecgMeasurement.utils.HuzAlertDialog;
import com.aldemex.bdk.login.adapter.DialogListAdapter;
import com.aldemex.bdk.login.bean.AddrListItem;
import com.aldemex.bdk.view.TitleView;
import com.aldemex.bdk.view.bean.CustomChooser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PersonalDtailsActivity extends BaseActivity implements View.OnClickListener {
	private EditText name, weight, height, phone, email;
	private TextView sex, birthday, area, agree, nation;
	private Dialog alertdialog = null;
	private CheckBox check_agree;
	private String[] sex_arry, nation_arry;
	private Button save, skip;
	private StringBuffer birthday_text;
	private Calendar calendar;
	private TitleView titleView;
	private SharedPreferences sf;
	private DBManager dbm;
	private SQLiteDatabase db;
	/**
	 * Numeric region codes kept as strings, or empty when unset; they are sent as the province,
	 * city and area parameters.
	 */
	private String province, city, area1;
	/**
	 * Number of region levels picked in the current walk; showDialog uses it to index titles, so
	 * it must be 0 to 2 whenever a dialog is built.
	 */
	private int num = 0;
	/**
	 * Built up during one region walk and replaced with new buffers on each area click: names are
	 * joined with "-" and codes with ";".
	 */
	private StringBuffer area_name = null;
	private StringBuffer area_code = null;
	/**
	 * Holds the joined codes once a third level is picked, for example "11;1101;110101".
	 */
	private String code = "";
	private String[] titles = { "请选择省/自治区", "请选择市/自治州", "请选择区/县" };
	/**
	 * "1" means the first entry of sex_arry and "0" the second, the same mapping in initdata and
	 * in the sex picker.
	 */
	private String sex_code = "0";
	/**
	 * Index into nation_arry kept as a string, sent as the national parameter.
	 */
	private String nation_code;
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
			birthday_text.setLength(0);
			// DatePicker months start at zero, so one is added; parts are not zero-padded, so year
			// 1990, month 0, day 5 gives "1990-1-5".
			birthday_text.append(myyear + "-").append((monthOfYear + 1) + "-").append(dayOfMonth);
			updateDate();
		}

		private void updateDate() {
			birthday.setText(birthday_text.toString());
		}
	};
	/**
	 * Handles the popup menu that initPopupWindow builds: position 0 is save and 1 is skip. Its
	 * checks are shorter than the save button's: it does not check the name's characters, the
	 * height and weight ranges or the email.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			popupwindow.dismiss();
			switch (position) {
			case 0:
				if ("".equals(name.getText().toString())) {
					isNullToast(getResources().getString(R.string.name));
				} else if ("".equals(birthday.getText().toString())) {
					isNullToast(getResources().getString(R.string.birthday));
				} else if ("".equals(height.getText().toString())) {
					isNullToast(getResources().getString(R.string.height));
				} else if ("".equals(weight.getText().toString())) {
					isNullToast(getResources().getString(R.string.weight));
				} else if ("".equals(phone.getText().toString())) {
					isNullToast(getResources().getString(R.string.phone));
				} else if (!CommonUtil.isMobieNum(phone.getText().toString())) {
					verify(getResources().getString(R.string.phone));
				} else if ("".equals(area.getText().toString())) {
					isNullToast(getResources().getString(R.string.area));
				} else if ("".equals(nation.getText().toString())) {
					isNullToast(getResources().getString(R.string.nation));
				} else {
					personaldtailsPost();
				}
				break;
			case 1:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personaldtails);
		// Keeps the keyboard hidden on entry and resizes the layout when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initview must run first, because initdata writes into the views it looks up.
		initview();
		initdata();
	}

	private void initdata() {
		// The same preferences file later receives the server reply under the key "user".
		sf = getSharedPreferences("user", MODE_PRIVATE);
		sex_arry = getResources().getStringArray(R.array.sex_arry);
		nation_arry = getResources().getStringArray(R.array.nation_arry);
		// Set to the current time and used only as the date the birthday picker opens on.
		calendar = Calendar.getInstance(Locale.CHINA);
		Date date = new Date();
		calendar.setTime(date);
		birthday_text = new StringBuffer();
		// Stored values that equal the code's placeholders ("未知" for text, "0001-01-01" for the
		// birthday, "0" for height and weight) are shown as empty fields so the user has to fill
		// them in.
		if (MyApplication.userbean != null) {
			if (MyApplication.userbean.getName() != null && MyApplication.userbean.getName().equals("未知"))
				initToast("如需使用服务需完善个人信息");
			name.setText((MyApplication.userbean.getName() != null && !MyApplication.userbean.getName().equals("未知")) ? MyApplication.userbean
					.getName() : "");
			email.setText((MyApplication.userbean.getEmail() != null && !MyApplication.userbean.getEmail().equals("未知")) ? MyApplication.userbean
					.getEmail() : "");
			// true maps to the first sex entry and code "1", false to the second entry and "0".
			if (MyApplication.userbean.gender) {
				sex.setText(sex_arry[0]);
				sex_code = "1";
			} else {
				sex.setText(sex_arry[1]);
				sex_code = "0";
			}
			birthday.setText((MyApplication.userbean.getBirthday() != null && !MyApplication.userbean.getBirthday()
					.equals("0001-01-01")) ? MyApplication.userbean.getBirthday() : "");
			height.setText((MyApplication.userbean.getSg() != null && !MyApplication.userbean.getSg().equals("0")) ? MyApplication.userbean
					.getSg() : "");
			weight.setText((MyApplication.userbean.getTz() != null && !MyApplication.userbean.getTz().equals("0")) ? MyApplication.userbean
					.getTz() : "");
			phone.setText((MyApplication.userbean.getMobilePhone() != null && !MyApplication.userbean.getMobilePhone()
					.equals("未知")) ? MyApplication.userbean.getMobilePhone() : "");
			area.setText(MyApplication.userbean.getHomeAddress() == null ? "" : MyApplication.userbean.getHomeAddress());
			// A negative nationality leaves the field empty; any other value is used directly as
			// an index into nation_arry.
			nation.setText(MyApplication.userbean.getNationality() >= 0 ? nation_arry[MyApplication.userbean
					.getNationality()] : "");
			nation_code = MyApplication.userbean.getNationality() >= 0 ? (MyApplication.userbean.getNationality() + "")
					: "";
		}
		// Region codes of zero or less become empty strings, so an unset region is posted as
		// empty.
		if (MyApplication.customerbean != null) {
			province = MyApplication.customerbean.getProvince() > 0 ? (MyApplication.customerbean.getProvince()+ "") : "";
			city = MyApplication.customerbean.getCity() > 0 ? (MyApplication.customerbean.getCity() + "") : "";
			area1 = MyApplication.customerbean.getArea() > 0 ? (MyApplication.customerbean.getArea() + "") : "";
		}
	}

	private void initview() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.personal_title));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		sex = (TextView) findViewById(R.id.sex);
		birthday = (TextView) findViewById(R.id.birthday);
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		phone = (EditText) findViewById(R.id.phone);
		area = (TextView) findViewById(R.id.area);
		nation = (TextView) findViewById(R.id.nation);
		save = (Button) findViewById(R.id.save);
		skip = (Button) findViewById(R.id.skip);
		save.setOnClickListener(this);
		skip.setOnClickListener(this);
		sex.setOnClickListener(this);
		birthday.setOnClickListener(this);
		area.setOnClickListener(this);
		nation.setOnClickListener(this);
		agree = (TextView) findViewById(R.id.agree);
		agree.setOnClickListener(this);
		check_agree = (CheckBox) findViewById(R.id.check_agree);
		// The save button's look and clickability follow the agreement flag kept in MyApplication.
		if (MyApplication.check_agree) {
			check_agree.setChecked(true);
			save.setBackgroundResource(R.drawable.skip_bg);
			save.setClickable(true);
			save.setEnabled(true);
		} else {
			check_agree.setChecked(false);
			save.setBackgroundResource(R.drawable.login_button_g);
			save.setClickable(false);
			save.setEnabled(true);
		}
		// Checking the box also sets the shared agreement flag to true; unchecking only restyles
		// the button and leaves the flag as it is.
		check_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					save.setBackgroundResource(R.drawable.skip_bg);
					save.setClickable(true);
					save.setEnabled(true);
					MyApplication.check_agree = true;
				} else {
					save.setBackgroundResource(R.drawable.login_button_g);
					save.setClickable(false);
					save.setEnabled(true);
				}
			}
		});
		// Runs after the listener is attached, so the box always ends up checked and the save
		// button styled as active.
		check_agree.setChecked(true);
	}

	@SuppressLint("NewApi")
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		Intent intent = new Intent();
		AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDtailsActivity.this);
		switch (v.getId()) {
		case R.id.birthday:
			// Opens on the date held in calendar; the maximum date is now, so a birthday in the
			// future cannot be picked.
			DatePickerDialog dpd = new DatePickerDialog(this, R.style.AppTheme_Dialog, Datelistener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dpd.getDatePicker().setMaxDate(new Date().getTime());
			dpd.getDatePicker().setFocusable(false);
			dpd.show();
			break;
		case R.id.sex:
			builder.setTitle(getResources().getString(R.string.sex_select))
					.setItems(R.array.sex_arry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sex.setText(sex_arry[which]);
							// Picking item 0 gives code "1" and any other item gives "0".
							sex_code = (which == 0 ? 1 : 0) + "";
						}
					}).create().show();
			break;
		case R.id.save:
			// Each check runs in turn and the first failure shows a single toast and stops. Height
			// must be a whole number from 1 to 300 and weight from 1 to 250, so "175" passes while
			// "0" or "301" shows the verify toast. A phone number passes only if
			// CommonUtil.isMobieNum accepts it.
			if (name.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.name));
			} else if (!CommonUtil.isRightStr(name.getText().toString())) {
				verify("姓名中不能有特殊字符");
			} else if (birthday.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.birthday));
			} else if (height.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.height));
			} else if ((Integer.valueOf(height.getText().toString()) > 300)
					|| (Integer.valueOf(height.getText().toString()) <= 0)) {
				verify("身高值");
			} else if (weight.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.weight));
			} else if ((Integer.valueOf(weight.getText().toString()) > 250)
					|| (Integer.valueOf(weight.getText().toString()) <= 0)) {
				verify("体重值");
			} else if (phone.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.phone));
			} else if (area.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.area));
			} else if (birthday.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.birthday));
			} else if (nation.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.nation));
			} else if (!email.getText().toString().equals("")
					&& !CommonUtil.emailFormat(email.getText().toString())) {
				verify(getResources().getString(R.string.email));
			} else if ((phone.getText().toString().length() != 11)
					&& CommonUtil.isMobieNum(phone.getText().toString())) {
				verify(getResources().getString(R.string.phone));
			} else if (!CommonUtil.isMobieNum(phone.getText().toString())) {
				verify(getResources().getString(R.string.phone));
			} else {
				personaldtailsPost();
			}
			break;
		case R.id.area:
			// A new walk starts from fresh buffers and level 0, with "1" as the parent id of the
			// top-level rows.
			area_name = new StringBuffer();
			area_code = new StringBuffer();
			num = 0;
			showDialog("1");
			break;
		case R.id.nation:
			builder.setTitle(getResources().getString(R.string.nation_select))
					.setItems(R.array.nation_arry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nation.setText(nation_arry[which]);
							nation_code = which + "";
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
			break;
		case R.id.agree:
			intent.setClass(this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.skip:
			// If the name is still the placeholder, the user must confirm skipping; "yes" sets
			// skip_flag before finishing.
			if (MyApplication.userbean.getName() != null && "未知".equals(MyApplication.userbean.getName())) {
				AlertDialog.Builder builder_tip = new HuzAlertDialog.Builder(this);
				builder_tip.setTitle("温馨提示");
				builder_tip.setMessage("完善个人信息可以使医生能够更好地分析您的心脏健康状况，并获得更多的免费关键服务。您确定跳过？");
				builder_tip.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						skip_flag = true;
						finish();
					}
				});
				builder_tip.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
				builder_tip.show();
			} else {
				finish();
			}
			break;
		// The title's left button is the one registered in initview.
		case R.id.left_imgbtn:
			finish();
			break;
		case R.id.right_imgbtn:
			initPopupWindow();
			break;
		}

	}

	/**
	 * 弹出对话框
	 */
	private void showDialog(String id) {
		// Each call opens the database, reads the rows whose parent is the given id and closes the
		// database again before building the list.
		View view = getLayoutInflater().inflate(R.layout.area_dialog, null);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<AddrListItem> list = new ArrayList<AddrListItem>();
		AddrListItem item;
		try {
			String sql = "select NodeID,NodeName from settree where NodeParentID = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { id });
			// The loop adds every row before the last one, and the block after the loop adds the
			// last row, so each row is added once. If an exception occurs, the list keeps the rows
			// read before it.
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = String.valueOf(cursor.getInt(0));
				byte[] bytes = cursor.getBlob(1);
				// Names are stored as UTF-8 blobs, and every "T" is removed after decoding.
				String name = new String(bytes, "UTF-8").replace("T", "");
				item = new AddrListItem();
				item.setName(name);
				item.setPcode(code);
				list.add(item);
				cursor.moveToNext();
			}
			String code = String.valueOf(cursor.getInt(0));
			byte[] bytes = cursor.getBlob(1);
			String name = new String(bytes, "UTF-8").replace("T", "");
			item = new AddrListItem();
			item.setName(name);
			item.setPcode(code);
			list.add(item);
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		DialogListAdapter AddrAdapter = new DialogListAdapter(this, list);
		lv.setAdapter(AddrAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddrListItem data = (AddrListItem) parent.getItemAtPosition(position);
				// A tap past position 30 is handled as a one-level choice: its code becomes the
				// province, city and area are cleared, and the walk ends without opening deeper
				// levels.
				if (position > 30) {
					area_name.append(data.getName());
					area1 = "";
					province = data.getPcode();
					city = "";
					area.setText(area_name.toString());
					alertdialog.dismiss();
				} else {
					// Otherwise each tap moves one level down. Levels 1 and 2 store the province
					// or city code and open that item's children, and level 3 stores the area code
					// and ends the walk. Three picks give a name such as "A-B-C" and codes such as
					// "p;c;a".
					num += 1;
					if (num == 3) {
						area1 = data.getPcode();
						area_name.append(data.getName());
						area_code.append(data.getPcode());
						code = area_code.toString();
						area.setText(area_name.toString());
						alertdialog.dismiss();
					} else if (num == 1) {
						province = data.getPcode();
						area_name.append(data.getName() + "-");
						area_code.append(data.getPcode() + ";");
						alertdialog.dismiss();
						showDialog(data.getPcode());
					} else if (num == 2) {
						city = data.getPcode();
						area_name.append(data.getName() + "-");
						area_code.append(data.getPcode() + ";");
						alertdialog.dismiss();
						showDialog(data.getPcode());
					}
				}
			}
		});
		// The title comes from titles[num], so each deeper dialog shows the next prompt. Cancel
		// clears every region code and the area text, while num and the buffers stay as they are
		// until the next area click.
		alertdialog = new AlertDialog.Builder(this)
				.setTitle(titles[num])
				.setView(view)
				.setPositiveButton(getResources().getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								province = "";
								city = "";
								area1 = "";
								area.setText("");
								dialog.dismiss();
							}
						}).setInverseBackgroundForced(true).create();
		alertdialog.show();
	}

	/**
	 * 弹出框信息
	 */
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow_view, null);
		// Half the screen wide. Save is added first and skip second, matching the positions that
		// listener handles.
		popupwindow = new PopupWindow(contentView, MyApplication.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		List<CustomChooser> customchooser_list = new ArrayList<CustomChooser>();
		CustomChooser customChooser = new CustomChooser();
		customChooser.setIc_resource(R.drawable.actionbar_camera_icon);
		customChooser.setTitle(getResources().getString(R.string.save));
		customchooser_list.add(customChooser);
		customChooser = new CustomChooser();
		customChooser.setIc_resource(R.drawable.actionbar_facefriend_icon);
		customChooser.setTitle(getResources().getString(R.string.skip));
		customchooser_list.add(customChooser);
		CommonUtil.initPopupWindow(popupwindow, this, contentView, titleView, customchooser_list, listener, 1);
	}

	private void verify(String text) {
		// Appends the verify string resource to the given label; isNullToast below builds the same
		// way with the isnull resource.
		Toast.makeText(PersonalDtailsActivity.this, text + getResources().getString(R.string.verify), Toast.LENGTH_SHORT)
				.show();
	}

	private void isNullToast(String text) {
		Toast.makeText(PersonalDtailsActivity.this, text + getResources().getString(R.string.isnull), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 个人信息提交
	 */
	private void personaldtailsPost() {
		// Without a network connection nothing is sent and NetworkManager.setNetwork is called
		// instead.
		if (NetworkManager.isNetworkConnected(this)) {
			AjaxParams params = new AjaxParams();
			params.put("customerId", MyApplication.userbean.getUserid() + "");// id
			params.put("email", email.getText().toString());// 邮箱
			// The sex code goes under the key "general", and the login name and password are
			// copied from userbean.
			params.put("general", sex_code);// 性别
			params.put("birthday", birthday.getText().toString());// 生日
			params.put("sg", height.getText().toString());// 身高
			params.put("tz", weight.getText().toString());// 体重
			params.put("telphone", phone.getText().toString());// 电话
			params.put("province", province);// 省
			params.put("city", city);// 市
			params.put("area", area1);// 区
			params.put("national", nation_code);// 国籍
			params.put("loginName", MyApplication.userbean.getLoginName());// 登录名
			params.put("name", name.getText().toString());
			params.put("show_addr", area.getText().toString().trim());// 地址
			params.put("password", MyApplication.userbean.getPassword());// 密码
			FinalHttp fh = new FinalHttp();
			fh.post(UrlUtil.personaldtailsUrl, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dimissDialog();
					Toast.makeText(PersonalDtailsActivity.this, R.string.post_failed, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dimissDialog();
					// A reply of exactly "0" means the server rejected the data. Any other reply
					// must parse through MyApplication.initLogin; if that throws, a failure toast
					// is shown and the screen stays open.
					if (t.toString().equals("0")) {
						Toast.makeText(PersonalDtailsActivity.this, R.string.post_failed, Toast.LENGTH_SHORT).show();
					} else {
						try {
							MyApplication.initLogin(t.toString());
						} catch (Exception e) {
							Toast.makeText(PersonalDtailsActivity.this, R.string.post_failed, Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// The raw reply is stored only after it parsed, so the saved "user" entry
						// always matches the login that initLogin just loaded.
						SharedPreferences.Editor editor = sf.edit();
						editor.putString("user", t.toString());
						editor.commit();
						finish();
						Toast.makeText(PersonalDtailsActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			NetworkManager.setNetwork(this);
		}
	}

}
