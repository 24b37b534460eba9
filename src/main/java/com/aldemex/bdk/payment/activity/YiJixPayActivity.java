/*
 * Shows a web payment page in a WebView and closes when that page reports success. onCreate builds
 * the URL from the logged-in user id and the sbch and macstr extras, using zffs=1 when op is "kj"
 * and zffs=2 otherwise. init then sets up the view, and loadurl loads the URL. The WebViewClient
 * keeps every navigation inside the view, stores each started page in pageUrl and shows a progress
 * dialog, which the handler hides at 100% progress. The page calls back through the
 * "interface_test" JavaScript object.
 */
package com.aldemex.bdk.payment.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.view.CustomDialog;
import com.aldemex.bdk.view.TitleView;

@SuppressLint("SetJavaScriptEnabled")
public class YiJixPayActivity extends BaseActivity {

	private TitleView titleView;

	WebView wv;

	ProgressDialog pd;

	int userid = 0;

	private String sbch = "";
	private String macstr = "";
	private String op = "";

	private String url_yjf = "";
	// 当前页面，只有本站页面可调用支付回调
	private volatile String pageUrl = "";

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_yijixpay);

		// The launching Intent must carry extras; a missing "op" gives null, which selects the
		// zffs=2 branch.
		op = (String) getIntent().getExtras().get("op");
		macstr = (String) getIntent().getExtras().get("macstr");
		sbch = (String) getIntent().getExtras().get("sbch");
		if (op != null && !"".equals(op) && op.equals("kj")) {
			url_yjf = UrlUtil.GET_XM_LIST_YJ
					+ "?userid="
					+ MyApplication.userbean.getUserid()
					+ "&scxh="
					+ sbch
					+ "&mac="
					+ macstr
					+ "&zffs=1";
		} else {
			url_yjf = UrlUtil.GET_XM_LIST_YJ
					+ "?userid="
					+ MyApplication.userbean.getUserid()
					+ "&scxh="
					+ sbch
					+ "&mac="
					+ macstr
					+ "&zffs=2";
		}

		// init replaces this dialog with a configured spinner, and it must run before loadurl
		// because it assigns wv.
		pd = new ProgressDialog(this);
		init();

		pd.show();
		// loadurl posts the load to the view, so it starts only after onCreate returns and handler
		// below has been assigned for onProgressChanged.
		loadurl(wv, url_yjf);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					pd.show();
					break;
				case 1:
					if (pd.isShowing()) {
						pd.hide();
					}
					break;
				case 5:
					Toast.makeText(getApplicationContext(), "登录成功！",
							Toast.LENGTH_SHORT).show();
					// Sets up the view and dialog again before reloading the payment URL.
					init();
					loadurl(wv, url_yjf);
					break;
				case 7:
					Toast.makeText(getApplicationContext(), "网络环境不好,请检查网络！",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen rather than stepping back through WebView history; key repeats
		// fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint("JavascriptInterface")
	public void init() {

		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(getResources().getString(R.string.yjf_title));
		titleView.setLeftImageButton(R.drawable.actionbar_home,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});

		wv = (WebView) findViewById(R.id.yjp_webview);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only full progress hides the dialog, through message 1.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});

		// Exposes the payCallBack methods to page JavaScript as the global object interface_test.
		wv.addJavascriptInterface(new payCallBack(), "interface_test");

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps links inside this WebView
				// instead of passing them to another app.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Written on the UI thread and read by payCallBack, whose methods WebView calls on
				// a separate thread, so the field is volatile.
				pageUrl = url;
				// 如果dlg已经被dismiss掉了，根据activity接着自动重新打开了
				if (pd == null || !pd.isShowing()) {
					pd.setMessage("正在加载，请稍候...");
				}
				pd.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Swaps in the bundled 404 page, and the dialog's only button closes the activity.
				view.stopLoading();
				view.loadUrl("file:///android_asset/404.html");
				CustomDialog dialog = new CustomDialog.Builder(
						YiJixPayActivity.this)
						.setTitle("温馨提示")
						.setMessage("当前网络异常，与服务器连接超时！")
						.setPositiveButton("我知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create();
				dialog.show();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}
		});

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
	}

	/**
	 * Posting the load to the view's queue keeps loadUrl on the UI thread whichever thread calls
	 * this.
	 */
	public void loadurl(final WebView view, final String url) {
		view.post(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	class payCallBack {
		@JavascriptInterface
		public void opreate() {
			// Calls from pages outside UrlUtil.url_webview_gk are ignored, so no toast appears and
			// the screen stays open.
			if (!pageUrl.startsWith(UrlUtil.url_webview_gk)) {
				return;
			}
			pay_flag = true;
			Toast.makeText(getApplicationContext(), "支付成功！", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		@JavascriptInterface
		public void backToHome() {
			finish();
		}
	}
}
