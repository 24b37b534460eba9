package com.aldemex.bdk.payment.activity;

import android.os.Bundle;
import android.view.View;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

/**
 * 支付宝支付 for the device number in "sbch" (MAC in "macstr").
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthrecord);
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle("支付宝支付");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_imgbtn) {
			finish();
		}
	}
}
