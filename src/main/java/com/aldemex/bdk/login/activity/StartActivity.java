/*
 * Routes the app at launch: when the "first" preference is not "true", it opens WelcomeActivity
 * and sets the flag; later launches go straight to HomeActivity. Either way this screen finishes
 * right away, so it never stays on the back stack.
 */
package com.aldemex.bdk.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.home.activity.HomeActivity;

public class StartActivity extends BaseActivity{
	private  SharedPreferences sf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sf=getSharedPreferences("user", Context.MODE_PRIVATE);
		String flag=sf.getString("first", "");
		Intent intent=new Intent();
		if(flag.equals("true")){
			intent.setClass(this, HomeActivity.class);
		}else{
			intent.setClass(this, WelcomeActivity.class);
			SharedPreferences.Editor editor=sf.edit();
			editor.putString("first", "true");
			editor.commit();
		}
		startActivity(intent);
		finish();
	}
}
