/*
 * Shows a form for adding one relative, with name, age and phone fields and two pick-lists, sex
 * and relation, that open dialogs filled from string-array resources. Save checks the fields in a
 * fixed order, then posts them with FinalHttp to UrlUtil.kinshipAddUrl along with the logged-in
 * user's id. On success the response text goes to MyApplication.initLogin, KinshipActivity is
 * started and this screen finishes. The title's left button and the back key both return to
 * KinshipActivity.
 */
package com.aldemex.bdk.kinship.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.kinship.bean.KinshipBean;
import com.aldemex.bdk.view.TitleView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @Title: KinshipAddActivity.java
 * @package com.aldemex.bdk.kinship.activity
 *
 * 添加亲属
 */
public class KinshipAddActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private EditText name, old; // 姓名、年龄
	private Button save; // 保存
	private EditText number; // 手机号码
	private TextView contact; // 关系
	private TextView sex; // 性别下拉框
	private String[] sex_arry; // 性别数组
	/**
	 * True when the first entry of sex_arry was picked, false for any other; it starts true, but
	 * save refuses to post while the sex text is empty.
	 */
	private boolean sex_flag = true; // 性别标识
	private KinshipBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kinship_add);
		// Resizes the layout when the keyboard opens, and keeps the keyboard hidden when the
		// screen first shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.kinshipadd));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		name = (EditText) findViewById(R.id.name);
		old = (EditText) findViewById(R.id.old);
		number = (EditText) findViewById(R.id.number);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		sex = (TextView) findViewById(R.id.sex);
		contact = (TextView) findViewById(R.id.contact);
		sex.setOnClickListener(this);
		contact.setOnClickListener(this);
		// Loaded from the same resource the sex dialog lists, so the index the dialog passes back
		// maps straight to the text shown.
		sex_arry = getResources().getStringArray(R.array.sex_arry);
	}

	@Override
	public void onClick(View v) {
		// One builder per click; only the sex and relation cases use it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (v.getId()) {
		case R.id.sex: // 性别下拉框点击
			builder.setTitle(getResources().getString(R.string.sex_select)).setItems(R.array.sex_arry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sex.setText(sex_arry[which]);
					// For example, picking the second entry (which = 1) sets the flag to false,
					// which is later sent as "false".
					if (which == 0) {
						sex_flag = true;
					} else {
						sex_flag = false;
					}
				}
			}).create().show();
			break;
		case R.id.contact: // 关系下拉框点击
			builder.setTitle(getResources().getString(R.string.contact_select)).setItems(R.array.contact_arry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the relation array again on each pick, because no field keeps it.
					contact.setText(getResources().getStringArray(R.array.contact_arry)[which]);
				}
			}).create().show();
			break;
		case R.id.save: // 保存数据
			// Checks run top to bottom and stop at the first failure, each showing one toast; for
			// example, a 10-digit number fails the length check before the mobile-number check
			// runs. Age and relation are not checked.
			if (name.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.name));
			} else if (!CommonUtil.isRightStr(name.getText().toString())) {
				verify("姓名中不能有特殊字符");
			} else if (sex.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.sex));
			} else if (number.getText().toString().equals("")) {
				isNullToast(getResources().getString(R.string.label_mobile));
			} else if (number.getText().toString().length() != 11) {
				verify(getResources().getString(R.string.phone));
			} else if (!CommonUtil.isMobieNum(number.getText().toString())) {
				verify(getResources().getString(R.string.phone));
			} else {
				// The progress dialog opens before the request, and each callback of the request
				// closes it.
				showDialog(this, null);
				KinshipPost();
			}
			break;
		// The title's left image button, registered in initView.
		case R.id.left_imgbtn:
			Intent intent = new Intent(this, KinshipActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存
	 */
	private void KinshipPost() {
		// Without a connection no request is made, and NetworkManager.setNetwork is called
		// instead.
		if (NetworkManager.isNetworkConnected(this)) {
			AjaxParams params = new AjaxParams();
			params.put("cname3", name.getText().toString());
			params.put("ccontact3", contact.getText().toString());
			// The boolean is sent as the text "true" or "false".
			params.put("cgender3", sex_flag + "");
			params.put("cnumber3", number.getText().toString());
			params.put("coccupation3", contact.getText().toString());
			// An empty age field is sent as "0".
			params.put("cold3", old.getText().toString().equals("") ? "0" : old.getText().toString());
			// MyApplication.userbean must already hold the logged-in user before save is pressed.
			params.put("customerId", MyApplication.userbean.getUserid() + "");
			FinalHttp fh = new FinalHttp();
			fh.post(UrlUtil.kinshipAddUrl, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dimissDialog();
					Toast.makeText(KinshipAddActivity.this, R.string.post_failed, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						// Any exception thrown in this block, from initLogin or from the
						// navigation, shows the failure toast instead; both paths close the
						// dialog.
						MyApplication.initLogin(t.toString());
						Intent intent = new Intent(KinshipAddActivity.this, KinshipActivity.class);
						startActivity(intent);
						finish();
						Toast.makeText(KinshipAddActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(KinshipAddActivity.this, R.string.post_failed, Toast.LENGTH_SHORT).show();
						dimissDialog();
						return;
					}
					dimissDialog();

				}
			});
		} else {
			NetworkManager.setNetwork(this);
		}
	}

	/**
	 * The toast reads the field label followed by the isnull suffix.
	 */
	private void isNullToast(String text) {
		Toast.makeText(this, text + getResources().getString(R.string.isnull), Toast.LENGTH_SHORT).show();
	}

	private void verify(String text) {
		Toast.makeText(this, text + getResources().getString(R.string.verify), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		// Starts KinshipActivity before the default back handling finishes this screen.
		Intent intent = new Intent(this, KinshipActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}
}
