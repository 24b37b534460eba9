/*
 * Opens the server's forgot-password web page in a WebView with JavaScript on, under a title bar
 * whose left button closes the screen. If the page fails to load, the view switches to a bundled
 * 404 page and a dialog tells the user the network timed out; dismissing that dialog ends the
 * activity.
 */
package com.aldemex.bdk.login.activity;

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
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private TitleView title;
	private WebView webview;

	/**
	 * The server base comes from the system property bdk.server when set, otherwise from the
	 * built-in default host. The password-recovery path is appended to it.
	 */
	private static final String WEBVIEW_URL = System.getProperty("bdk.server", "http://www.health-portal.example:8133") + "/webs/mail/findpass.jsp";//忘记密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthzhuli);
		
		// 初始化webview的值
		{
			webview = (WebView) findViewById(R.id.webview);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);

			/* 加载到网页中 */
			webview.loadUrl(WEBVIEW_URL);
			// The client is installed right after loadUrl is called, but page loading is
			// asynchronous, so load errors for that first request still reach this handler.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// The failed load is stopped before the local 404 page is loaded, so the error
					// page replaces the failed page rather than racing with it.
					view.stopLoading();
					view.loadUrl("file:///android_asset/404.html");
					
					CustomDialog dialog = new CustomDialog.Builder(ForgetPwdActivity.this)
							.setTitle("温馨提示")
							.setMessage("当前网络异常，与服务器连接超时！")
							.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ForgetPwdActivity.this.finish();
								}
							}).create();
					
					dialog.show();
				}
			});
		}

		// 初始化顶部标题栏
		title = (TitleView) findViewById(R.id.title);
		title.setLeftImageButton(R.drawable.actionbar_home, this);
		title.setTitle("忘记密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		}
	}
}
