/*
 * Lets a new user choose a login name and password, checks them on the device, and posts them to
 * the registration endpoint. On start-up, the "user" preference file supplies the remembered login
 * names. When the name field loses focus, a separate request checks whether the name is available,
 * while the register button runs the full validation chain before sending. A successful reply is
 * handed to MyApplication.initLogin and saved under "user", and the name is added to the
 * remembered list. A dialog then leads on to PersonalDtailsActivity.
 */
package com.aldemex.bdk.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.view.CustomDialog1;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private TitleView titleView;
	private Button register;
	private TextView agree;
	private CheckBox check_agree;
	private Button login;
	private EditText username,password;
	private SharedPreferences sf;
	/**
	 * Login names read from the comma-separated "users" preference; a newly registered name is
	 * appended here and the whole list is written back.
	 */
	private List<String> users;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// initData sets sf, which the registration callback later uses to save the reply, so both
		// init calls must finish before any request can complete.
		initview();
		initData();
	}
	/**
	 * Splits the stored list on commas and drops empty pieces, so a missing preference (default
	 * "") gives an empty list, and "a,,b" gives [a, b].
	 */
	private void initData(){
		sf=getSharedPreferences("user", android.content.Context.MODE_PRIVATE);
		users=new ArrayList<String>();
		String[] datas = sf.getString("users", "").split(",");
		for( int i=0;i<datas.length;i++){
			if(!datas[i].equals("")){
				users.add(datas[i]);
			}
		}
	}
	private void initview(){
		login=(Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		titleView=(TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.register));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		register=(Button) findViewById(R.id.register);
		register.setOnClickListener(this);
		agree=(TextView) findViewById(R.id.agree);
		agree.setOnClickListener(this);
		check_agree=(CheckBox) findViewById(R.id.check_agree);
		// Ticking the agreement box gives the register button its active background and makes it
		// clickable; unticking swaps the background and turns clickability off, while the enabled
		// flag stays true.
		check_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					register.setBackgroundResource(R.drawable.register_button_selector);
					register.setClickable(true);
					register.setEnabled(true);
				}else{
					register.setBackgroundResource(R.drawable.login_button_g);
					register.setClickable(false);
					register.setEnabled(true);
				}
			}
		});
		username=(EditText) findViewById(R.id.username);
		password=(EditText) findViewById(R.id.password);
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus leaves the name field: a non-empty name accepted by
				// isLoginName is checked with the server when online, otherwise the network
				// settings prompt appears; a rejected name shows the username hint.
				if(!username.hasFocus()){
					if(CommonUtil.isNotEmpty(username.getText().toString().trim())&&CommonUtil.isLoginName(username.getText().toString().trim())){
						if(NetworkManager.isNetworkConnected(RegisterActivity.this)){
							queryUsername();
						}else{
							NetworkManager.setNetwork(RegisterActivity.this);
						}
					}else{
						initToast(getResources().getString(R.string.username_vail));
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		case R.id.register:
			// Checks run in order: the trimmed name must be non-empty and pass isLoginName, then
			// the trimmed password must be non-empty, at least 6 characters and accepted by
			// isRightStr, and finally any password flagged by chineseVerify is turned away with
			// the same password message.
			if(CommonUtil.isNotEmpty(username.getText().toString().trim())&&CommonUtil.isLoginName(username.getText().toString().trim())){
				if(CommonUtil.isNotEmpty(password.getText().toString().trim())&&password.getText().toString().trim().length()>=6&&CommonUtil.isRightStr(password.getText().toString().trim())){
					if(CommonUtil.chineseVerify(password.getText().toString().trim())){
						initToast(getResources().getString(R.string.password_vail));
					}else{
						if(NetworkManager.isNetworkConnected(this)){
							// The progress dialog opens before the request, and every outcome of
							// the callback (failure, initLogin error, name taken, success)
							// dismisses it.
							showDialog(RegisterActivity.this,null);
							register();
						}else{
							NetworkManager.setNetwork(this);
						}
					}
				}else{
					initToast(getResources().getString(R.string.password_vail));
				}
			}else{
				initToast(getResources().getString(R.string.username_vail));
			}
			break;
		case R.id.login:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			// The transition is set right after startActivity so the login screen slides in, and
			// this screen is then closed.
			overridePendingTransition(R.anim.itrf_toleft1, R.anim.itrf_toleft);
			finish();
			break;
		case R.id.agree:
			intent.setClass(this, AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the trimmed name and password; the reply is read as text, where "0" means the name is
	 * taken and anything else is treated as the login payload.
	 */
	private void register(){
		AjaxParams params=new AjaxParams();
		params.put("loginName", username.getText().toString().trim());
		params.put("password", password.getText().toString().trim());
		FinalHttp fh=new FinalHttp();
		fh.post(UrlUtil.registerUrl, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(RegisterActivity.this, R.string.post_failed, Toast.LENGTH_SHORT).show();
				dimissDialog();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(!t.toString().equals("0")){
					try {
						// If initLogin throws, both application beans are set to null, nothing is
						// written to preferences, and the method returns after closing the dialog.
						MyApplication.initLogin(t.toString());
					} catch (Exception e) {
						Toast.makeText(RegisterActivity.this, R.string.post_failed, Toast.LENGTH_SHORT).show();
						MyApplication.userbean=null;
						MyApplication.customerbean=null;
						dimissDialog();
						return;
					}
					
					SharedPreferences.Editor editor=sf.edit();
					// The raw reply is committed under "user" before the name list is touched, so
					// it is saved even when the name is already remembered.
					editor.putString("user", t.toString());
					editor.commit();
					
					// Remembered login names are kept as a comma-separated list
					if(!users.contains(username.getText().toString())){
						users.add(username.getText().toString());
						// Rebuilds the whole list with commas only between entries, e.g. [a, b]
						// plus c becomes "a,b,c".
						StringBuffer data=new StringBuffer();
						for(int i=0;i<users.size();i++){
							if(i==0){
								data.append(users.get(i));
							}else{
								data.append(","+users.get(i));
							}
						}
						editor.putString("users", data.toString());
						editor.commit();
					}
					
					
					
					// The dialog's single button opens PersonalDtailsActivity and finishes this
					// screen, so returning from there skips registration.
					CustomDialog1 dialog = new CustomDialog1.Builder(RegisterActivity.this)  
									.setTitle("温馨提示")  
							        .setMessage(getResources().getString(R.string.after_reg))  
							        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							                        public void onClick(DialogInterface dialog,int whichButton) { 
							                        	Intent intent=new Intent();
														intent.setClass(RegisterActivity.this, PersonalDtailsActivity.class);
														startActivity(intent);
														finish();
							                        }  
							                    })
							         .create();  
							        dialog.show(); 
				}else if(t.toString().equals("0")){
					Toast.makeText(RegisterActivity.this, R.string.username_exist, Toast.LENGTH_SHORT).show();
				}
				// Runs after both the success branch and the name-taken branch, closing the
				// progress dialog in either case.
				dimissDialog();
			}
		});
	}
	
	/**
	 * Sends the untrimmed name text; a reply of "1" means the name is taken, and any other reply
	 * is reported as available. A failed request only reaches the base callback and shows nothing
	 * to the user.
	 */
	private void queryUsername(){
		AjaxParams params=new AjaxParams();
		params.put("username", username.getText().toString());
		FinalHttp fh=new FinalHttp();
		fh.post(UrlUtil.userName_exitUrl, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(t.toString().equals("1")){
					Toast.makeText(RegisterActivity.this, R.string.username_exist, Toast.LENGTH_SHORT).show();
				}else{
					
					Toast.makeText(RegisterActivity.this, R.string.username_available, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Text watcher that replaces the field's content with CommonUtil.StringFilter's result and
	 * moves the cursor to the end.
	 */
	public class vailStr implements TextWatcher{
		  private boolean isChanged = false;
		  private EditText ed;
		  public vailStr(EditText ed) {
		   this.ed = ed;
		  }
		  @Override
		  public void afterTextChanged(Editable s) {
		   if(!isChanged){
		    try {
		     // isChanged is raised around setText because setText fires afterTextChanged again;
		     // without the flag, the handler would re-enter itself on every rewrite.
		     isChanged = true;
		     ed.setText(CommonUtil.StringFilter(ed.getText().toString()));
		     ed.setSelection(ed.getText().toString().length());
		     isChanged = false;
		     ed.invalidate();
		     } catch (Exception e) {
		     }
		   }
		  }
		  @Override
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		   if(isChanged){
		   }
		  }
		  @Override
		  public void onTextChanged(CharSequence s, int start, int before, int count) {
		  }
		 }
}
