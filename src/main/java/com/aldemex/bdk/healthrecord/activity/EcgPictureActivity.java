/*
 * Downloads and shows one ECG image for the id passed as a string in the "data" extra. It first
 * posts the id to a draw endpoint while a loading dialog is open. Only when that call answers
 * "true" does a background thread download the PNG, rotate it and store it in bmp. The thread then
 * reports to the main-thread handler with code 0 (show image), 1 (no image) or 2 (error). Every
 * ending path closes the dialog.
 */
package com.aldemex.bdk.healthrecord.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.HttpUtils;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.common.Util;
import com.aldemex.bdk.view.TitleView;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;

import uk.co.senab.photoview.PhotoView;

public class EcgPictureActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private PhotoView photoview;
	private String gramid;
	private ImageLoadingListener animateFirstListener = new Util.AnimateFirstDisplayListenerRotate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecgpicture);
		// initView comes first, so photoview exists by the time the handler shows the image the
		// request started in initData produces.
		initView();
		initData();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(getResources().getString(R.string.ecg_picture));

		photoview = (PhotoView) findViewById(R.id.photoview);
	}

	private void initData() {
		gramid = getIntent().getStringExtra("data");
		toRequestDrawEcg();
	}

	/**
	 * bmp is written on the worker thread before message 0 is sent, and read by the handler on the
	 * main thread after it arrives. Sending the message is what passes the bitmap across threads.
	 */
	Bitmap bmp;
	/**
	 * This handler is created while the activity is being built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				
				dimissDialog();
				photoview.setImageBitmap(bmp);

				break;
			case 1:
				dimissDialog();
				Toast.makeText(getApplicationContext(), "图片加载失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dimissDialog();
				Toast.makeText(getApplicationContext(), "网络环境不好,请检查网络！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_imgbtn:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * 请求DrawEcg
	 */
	public void toRequestDrawEcg() {
		AjaxParams params = new AjaxParams();
		// Concatenating with "" turns a missing id into the text "null", which is then posted as
		// xdtid.
		params.put("xdtid", gramid + "");
		FinalHttp fh = new FinalHttp();
		showDialog(this, null);
		fh.post(UrlUtil.RQUEST_DRAW_ECG, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dimissDialog();
				initToast(getResources().getString(R.string.post_failed));
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Line breaks are stripped and the result trimmed, so a body of "true\r\n" counts
				// as success. equals is case-sensitive, so "TRUE" or any other text goes to the
				// failure branch.
				String msg_ty = t.toString().replace("\r", "")
						.replace("\n", "");
				if (msg_ty.trim().equals("true")) {
					// The download runs off the main thread because Android forbids network calls
					// there. The dialog stays open until the handler receives a code.
					Thread imageThread = new Thread(new LoadImageThread());
					imageThread.start();
				} else {
					dimissDialog();
					initToast(getResources().getString(
							R.string.request_ecg_failed));
				}
			}

		});
	}

	/**
	 * Posts an empty parameter list to url and decodes the response as a Bitmap. A download
	 * exception is printed and leaves bitimage null. The result is then rotated 270 degrees by
	 * CommonUtil.rotate.
	 */
	private Bitmap getData(String id, String url) {
		Bitmap bitimage = null;
		try {
			List<NameValuePair> ls = new ArrayList<NameValuePair>();
			bitimage = HttpUtils.getHttpUtils().queryByteForPost(url, ls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CommonUtil.rotate(bitimage, 270);
	}

	class LoadImageThread implements Runnable {
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				// For gramid "12", the address is UrlUtil.SHOW_ECG followed by "xdt12.png".
				bmp = getData(gramid, UrlUtil.SHOW_ECG + "xdt" + gramid + ".png");
				// A null bitmap sends code 1. getData catches its own download errors, so code 2
				// is reached only when something else in this block throws.
				if (bmp != null) {
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}
}
