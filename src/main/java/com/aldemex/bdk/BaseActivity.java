/*
 * Base screen that the app's other activities extend, giving them a portrait lock, a custom toast,
 * a shared loading dialog and the update flow. updateCheck posts to the update endpoint and closes
 * the loading dialog. When the server reports a higher version code than
 * MyApplication.VersionCode, it offers a dialog whose confirm button calls updateApk. updateApk
 * downloads the package into the "update" directory made in onCreate, shows progress, then hands
 * the file to the system installer.
 */
package com.aldemex.bdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.view.CustomDialog;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BaseActivity extends FragmentActivity {
	/**
	 * Created with the activity, so it posts to the main thread; initToast uses it to re-show the
	 * toast later.
	 */
	public Handler handler = new Handler();
	/**
	 * Set in onCreate, so updateApk can run only after onCreate has run.
	 */
	public File file;
	public Toast toastStart;
	public PopupWindow popupwindow;
	public ProgressDialog progressdialog;
	/**
	 * Static, so it holds only the dialog most recently built by showDialog in any activity;
	 * dimissDialog closes that one.
	 */
	public static Dialog progressDialog;
	public static Boolean pay_flag = false;
	public static Boolean skip_flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies to every subclass that calls super.onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 创建存放更新包的目录
		file = getDir("update", Context.MODE_WORLD_READABLE);
	}

	@Override
	public void onBackPressed()    
    {    
        // An open popup takes the back press: it is closed and the activity stays. Back finishes
        // the activity only when no popup is showing.
        if(popupwindow!=null&&popupwindow.isShowing()){
        	popupwindow.setFocusable(false);
        	popupwindow.dismiss();
        }
        else{
        	finish();
            super.onBackPressed(); 
        }
    }

	/**
	 *弹出提示内容
	 * */
	public void initToast(String str) {
		// Cancels the previous toast so that repeated calls replace the message rather than queue
		// it.
		if (toastStart != null) {
			toastStart.cancel();
		}
		LayoutInflater inflater = getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.toast, null);
		TextView message = (TextView) toastRoot.findViewById(R.id.message);
		message.setText(str);
		toastStart = new Toast(BaseActivity.this);
		toastStart.setGravity(Gravity.CENTER, 0, 10);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(toastRoot);
		toastStart.show();
		// The runnable reads the field when it runs, so if initToast is called again within 1000
		// ms, the newer toast is the one shown again.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				toastStart.show();
			}
		}, 1000);
	}

	
	
	/**
	 * 弹出动画
	 * */
	public static void showDialog(Context context, String content) {
		// content of null keeps the tip text that the layout already has.
		View v = LayoutInflater.from(context)
				.inflate(R.layout.dialog_view, null);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);

		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		img.setImageResource(R.drawable.dialog_animationlist);
		AnimationDrawable animationDrawable = (AnimationDrawable) img
				.getDrawable();
		animationDrawable.start();
		if (content != null) {
			tipTextView.setText(content);
		}
		progressDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		progressDialog.setCancelable(false);// 不可以用‘返回键’取消
		progressDialog.setContentView(layout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
		progressDialog.show();

	}

	/**
	 * 取消动画
	 * */
	public static void dimissDialog() {
		// Does nothing when no dialog was built or it is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}	
	
	
	/**
	 * 检查更新
	 * */
	public void updateCheck(){
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		// Posts with empty params. Both callbacks close the static loading dialog, so a caller may
		// show it before calling this.
		fh.post(UrlUtil.updateCheck, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dimissDialog();
				BaseActivity.this.initToast(getResources().getString(R.string.post_failed));
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dimissDialog();
				try {
					// Expects a body like "12,1.3". version[0]=12 is compared with
					// MyApplication.VersionCode, and version[1]="1.3" goes into the message. A
					// body not in this form throws and lands in the empty catch, so no dialog
					// appears.
					String[] version=t.toString().split(",");
					if(Integer.valueOf(version[0].trim())>MyApplication.VersionCode){
						CustomDialog dialog	 = new CustomDialog.Builder(BaseActivity.this)
						.setTitle("更新提示")
						.setMessage("发现新版本"+version[1]+"是否更新")
						.setPositiveButton(
								BaseActivity.this.getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										updateApk();
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}
				} catch (Exception e) {
				}
			}

		});
	}

	/**
	 * 更新操作
	 * */
	public void updateApk(){
		// 确认删除
		File apk=new File(file.getAbsolutePath()+File.separatorChar+"Bdk.apk");
		// Removes any earlier download so the new file starts empty.
		if(apk.exists()){
			apk.delete();
		}
		
		progressdialog=new ProgressDialog(BaseActivity.this);
		progressdialog.setTitle("正在下载");
		progressdialog.setMessage("请稍后");
		progressdialog.setIndeterminate(false);
		// Horizontal style shows the percentage that onLoading sets.
		progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressdialog.show();
		FinalHttp fh=new FinalHttp();
		fh.download(UrlUtil.updateApk, file.getAbsolutePath()+File.separatorChar+"Bdk.apk", true, new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {
				// For example, 512 of 2048 bytes gives 0.25*100 = 25; the double division keeps
				// the fraction until the int cast.
				progressdialog.setProgress((int) (((double) current / (double) count)*100));
			}
			@Override
			public void onSuccess(File t) {
				progressdialog.dismiss();
				//赋予权限
				ProcessBuilder builder;
				// Mode 644 lets other users read the file, so the installer can open it from the
				// app's own directory.
				String[] c={"chmod","644",file.getAbsolutePath()+File.separatorChar+"Bdk.apk"};
				builder=new ProcessBuilder(c);
				try {
					builder.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// VIEW with the package-archive MIME type opens the system package installer for
				// the downloaded file.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(
						Uri.fromFile(new File(file.getAbsolutePath()+File.separatorChar+"Bdk.apk")),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressdialog.dismiss();
			}
			
		});
	}
}
