/*
 * Base screen for pages shown in a WebView. A subclass supplies only the URL and the title.
 * onCreate loads the URL with JavaScript on, and a load error swaps in the bundled 404 page and
 * shows a notice whose button closes the screen. The title bar's home button also closes it.
 */
package com.aldemex.bdk.help.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.view.CustomDialog;
import com.aldemex.bdk.view.TitleView;

/**
 * 网页界面: a title bar and a WebView showing one page; when it cannot be loaded, the 404 page
 * and a notice.
 */
public abstract class WebPageActivity extends BaseActivity implements View.OnClickListener {
	protected TitleView title;
	protected WebView webview;

	protected abstract String getPageUrl();

	protected abstract String getPageTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthzhuli);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl(getPageUrl());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The failing load is stopped and the local 404.html shown behind the dialog.
				// Confirming the dialog finishes the activity rather than retrying.
				view.stopLoading();
				view.loadUrl("file:///android_asset/404.html");
				new CustomDialog.Builder(WebPageActivity.this).setTitle("温馨提示")
						.setMessage("当前网络异常，与服务器连接超时！")
						.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create().show();
			}
		});
		title = (TitleView) findViewById(R.id.title);
		title.setLeftImageButton(R.drawable.actionbar_home, this);
		title.setTitle(getPageTitle());
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is wired to this listener.
		if (v.getId() == R.id.left_imgbtn) {
			finish();
		}
	}
}
