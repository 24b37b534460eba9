package com.aldemex.bdk.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.home.activity.HomeActivity;

/**
 * 欢迎页: shown on the first run; its button leads to the home screen.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		findViewById(R.id.enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
