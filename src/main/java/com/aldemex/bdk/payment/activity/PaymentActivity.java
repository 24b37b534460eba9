/*
 * Lets the user buy a service package for the recorder passed in "sbch". onCreate posts sbch to
 * GET_XM_LIST and lists the returned packages. A tap builds an Alipay order string for the chosen
 * package, runs PayTask on a worker thread, and posts the outcome back through handler. On success
 * it shows a toast and closes; otherwise the screen stays.
 */
package com.aldemex.bdk.payment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.view.TitleView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 支付宝支付: the service packages (手机即时付) for the recorder in "sbch" (MAC in "macstr"); the
 * chosen one is paid with Alipay, whose server tells ours through NOTICE_URL.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String sbch, macstr;
	private ListView listview;
	/**
	 * Starts empty and is replaced by the server's array, so list positions index straight into
	 * it.
	 */
	private JSONArray packages = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthrecord);
		sbch = getIntent().getStringExtra("sbch");
		macstr = getIntent().getStringExtra("macstr");
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle("支付宝支付");
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		AjaxParams params = new AjaxParams();
		params.put("sbch", sbch);
		// The progress dialog is dismissed in both the failure and the success callback.
		showDialog(this, null);
		new FinalHttp().post(UrlUtil.GET_XM_LIST, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dimissDialog();
				initToast(getResources().getString(R.string.post_failed));
			}

			@Override
			public void onSuccess(Object t) {
				dimissDialog();
				List<String> rows = new ArrayList<String>();
				try {
					// Each package becomes "name  price元（count次）"; for example, name A, price
					// "9.9" and count 3 give "A  9.9元（3次）". A bad entry stops the loop, leaving
					// the earlier rows, and they still line up with packages.
					packages = new JSONArray(t.toString());
					for (int i = 0; i < packages.length(); i++) {
						JSONObject item = packages.getJSONObject(i);
						rows.add(item.getString("name") + "  " + item.getString("price") + "元（" + item.getInt("count") + "次）");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listview.setAdapter(new ArrayAdapter<String>(PaymentActivity.this, android.R.layout.simple_list_item_1, rows));
				// No rows, whether from an empty answer or a parse failure, switches to the
				// empty-state layout.
				if (rows.isEmpty()) {
					listview.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.layout)).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The row position is the index in packages because rows were built in the same order.
			JSONObject item = packages.getJSONObject(position);
			// out_trade_no joins sbch, the package id and the current time in milliseconds, for
			// example X-7-1234, so each attempt gets its own number. subject, mac and notify_url
			// are URL-encoded; a null macstr is sent as empty.
			final String orderInfo = "out_trade_no=" + sbch + "-" + item.getString("id") + "-" + System.currentTimeMillis()
					+ "&subject=" + URLEncoder.encode(item.getString("name"), "UTF-8") + "&total_fee=" + item.getString("price")
					+ "&sbch=" + sbch + "&mac=" + URLEncoder.encode(macstr == null ? "" : macstr, "UTF-8") + "&xm="
					+ item.getString("id") + "&notify_url=" + URLEncoder.encode(UrlUtil.NOTICE_URL, "UTF-8");
			showDialog(this, null);
			// PayTask.pay blocks until Alipay returns, so it runs off the main thread, and the
			// toast and finish are posted back through handler.
			new Thread() {
				public void run() {
					final String result = new PayTask(PaymentActivity.this).pay(orderInfo, true);
					handler.post(new Runnable() {
						public void run() {
							dimissDialog();
							// Only resultStatus 9000 counts as paid. Any other status shows 支付未完成
							// and keeps the screen open.
							if (result.contains("resultStatus={9000}")) {
								pay_flag = true;
								Toast.makeText(getApplicationContext(), "支付成功！", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "支付未完成", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_imgbtn) {
			finish();
		}
	}
}
