/*
 * Shows the registration user agreement as a page bundled in the app's assets, inside a WebView
 * under a title bar whose left button closes the screen.
 */
package com.aldemex.bdk.login.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;

/**
 * <p><b>Title:</b><i>用户注册使用协议</i></p>
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener{

	private TitleView titleView;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		initview();
	}
	
	private void initview() {
		titleView = (TitleView) findViewById(R.id.titleView);
		webView = (WebView) findViewById(R.id.webview);
		titleView.setTitle(getResources().getString(R.string.agreement));
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		
		// A plain WebViewClient keeps the asset page and any links it opens inside this WebView
		// instead of handing them to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/RegisterProtol.html");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_imgbtn:
			finish();
			break;
		}
	}

}
