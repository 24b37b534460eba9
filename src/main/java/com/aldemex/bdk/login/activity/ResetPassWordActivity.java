/*
 * Changes the logged-in user's password. Three fields are validated in a fixed order, then the old
 * and new passwords are posted together with the login name from MyApplication.userbean. On a "1"
 * reply, the remembered "users" preference has the current user's entry replaced by
 * "name;newPassword" and is written back before the screen closes. Any other reply or a failed
 * request shows a message and leaves the screen open.
 */
package com.aldemex.bdk.login.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResetPassWordActivity extends BaseActivity implements View.OnClickListener{
	private TitleView titleView;
	private Button ok;
	private EditText current_password,new_password,affirm_password;
	private SharedPreferences sf;
	/**
	 * users holds only the name part of each non-empty stored entry; usernames holds every entry
	 * as stored, empty ones included, and is the list rewritten after a reset.
	 */
	private List<String> users,usernames;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword);
		// initview assigns sf, so initData has to run after it or it would read from a null field.
		initview();
		initData();
	}
	private void initData(){
		users=new ArrayList<String>();
		usernames=new ArrayList<String>();
		// Stored entries have the form "loginName;password", separated by commas
		String data=sf.getString("users", "");
		// An empty preference is skipped because "".split(",") would yield one empty entry.
		if(!data.equals("")){
			String[] datas=data.split(",");
			for(int i=0;i<datas.length;i++){
				if(!datas[i].equals("")){
					// split(";")[0] yields the name whether or not a semicolon is present:
					// "amy;secret" gives "amy", and "amy" stays "amy".
					users.add(datas[i].split(";")[0]);
				}
				usernames.add(datas[i]);
			}
		}
		
	}
	private void initview(){
		titleView=(TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.reset_password));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		ok=(Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		current_password=(EditText) findViewById(R.id.current_password);
		new_password=(EditText) findViewById(R.id.new_password);
		affirm_password=(EditText) findViewById(R.id.affirm_password);
		sf=getSharedPreferences("user", Context.MODE_PRIVATE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		case R.id.ok:
			if(CommonUtil.isNotEmpty(current_password.getText().toString().trim())){
				if(CommonUtil.isNotEmpty(new_password.getText().toString().trim())){
					if(CommonUtil.isNotEmpty(affirm_password.getText().toString().trim())){
						// Order of checks: each field non-empty, the new password differs from the
						// current one, the confirmation matches the new one, then at least 6
						// characters and isVailForStr, and last chineseVerify rejects; each
						// failure shows its own message and stops there.
						if(!current_password.getText().toString().trim().equals(new_password.getText().toString().trim())){
							if(new_password.getText().toString().trim().equals(affirm_password.getText().toString().trim())){
								if(CommonUtil.isNotEmpty(new_password.getText().toString().trim())&&new_password.getText().toString().trim().length()>=6&&CommonUtil.isVailForStr(new_password.getText().toString().trim())){
									if(CommonUtil.chineseVerify(new_password.getText().toString().trim())){
										initToast(getResources().getString(R.string.password_vail));
									}else{
										if(NetworkManager.isNetworkConnected(this)){
											showDialog(this, null);
											
											AjaxParams params=new AjaxParams();
											// MyApplication.userbean must already be set here; the
											// request sends the untrimmed text of both password
											// fields, unlike the trimmed checks above.
											params.put("userName", MyApplication.userbean.getLoginName());
											params.put("oldPwd", current_password.getText().toString());
											params.put("newPwd", new_password.getText().toString());
											FinalHttp fh=new FinalHttp();
											fh.post(UrlUtil.RESET_PASSWORD, params, new AjaxCallBack<Object>() {
												@Override
												public void onFailure(Throwable t, int errorNo, String strMsg) {
													super.onFailure(t, errorNo, strMsg);
													dimissDialog();
													Toast.makeText(ResetPassWordActivity.this, R.string.post_failed, Toast.LENGTH_SHORT).show();
												}
												@Override
												public void onSuccess(Object t) {
													super.onSuccess(t);
													if(t.toString().equals("1")){
														// A matching entry is removed and "name;newPassword"
														// is appended, so the user's entry ends up last; if
														// nothing matches, the list is written back
														// unchanged.
														for(int i=0;i<usernames.size();i++){
															if(usernames.get(i).split(";")[0].equals(MyApplication.userbean.getLoginName())){
																usernames.remove(i);
																usernames.add(MyApplication.userbean.getLoginName()+";"+new_password.getText().toString());
															}
														}
														// Joins the entries with commas only between them,
														// e.g. [a;x, b;y] becomes "a;x,b;y".
														StringBuffer data=new StringBuffer();
														for(int i=0;i<usernames.size();i++){
															if(i==0){
																data.append(usernames.get(i));
															}else{
																data.append(","+usernames.get(i));
															}
														}
														SharedPreferences.Editor editor=sf.edit();
														editor.putString("users", data.toString());
														editor.commit();
														
														// The message is shown before finish so it stays
														// visible while the screen closes.
														initToast(getResources().getString(R.string.pwd_reset_sucess));
														dimissDialog();
														finish();
													}else{
														initToast(getResources().getString(R.string.reset_failed));
														dimissDialog();
													}
												}
											});
											
										}else{
											NetworkManager.setNetwork(this);
										}
									}
								}else{
									initToast(getResources().getString(R.string.password_vail));
								}
							}else{
								initToast(getResources().getString(R.string.affirm_new_equls));
							}
						}else{
							initToast(getResources().getString(R.string.old_new_equls));
						}
					}else{
						initToast(getResources().getString(R.string.affirm_password_null));
					}
				}else{
					initToast(getResources().getString(R.string.new_password_null));
				}
			}else{
				initToast(getResources().getString(R.string.current_password_null));
			}
			break;
		default:
			break;
		}
	}
}
