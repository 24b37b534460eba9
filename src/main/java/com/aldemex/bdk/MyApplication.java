/*
 * Acts as the process-wide Application. On start it caches the screen size, starts JPush,
 * configures the shared image loader and restores the last saved login from the "user" preferences
 * into static fields that other classes read. initLogin parses a login JSON string into userbean,
 * customerbean and the PushUntils flags, then writes that string back to preferences, so it can
 * run again later with fresh data. initLogin uses sf and context, so onCreate must have set them
 * first.
 */
package com.aldemex.bdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bdk.R;
import com.aldemex.bdk.ecgMeasurement.bean.User;
import com.aldemex.bdk.login.bean.CustomerBean;
import com.aldemex.bdk.login.bean.PushUserBean;
import com.aldemex.bdk.login.bean.UserBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONObject;

public class MyApplication extends Application {
	public static Context context;
	public static int widthPixels = 0;
	public static int heightPixels = 0;
	/**
	 * Set by initLogin only when the saved JSON has a non-null loginName; it stays null otherwise,
	 * and getLoginUser reports that as no user.
	 */
	public static UserBean userbean;
	public static String jPushAlias = "";
	public static boolean check_pwd = false;
	public static boolean check_agree = false;
	public static String bundleMac;
	public String mylabel;
	public static int noticeType;

	public String getLabel() {
		return mylabel;
	}

	public void setLabel(String l) {
		mylabel = l;
	}

	// 之前界面名称
	public static String EcgHistoryActivity = "EcgHistoryActivity";
	public static String EcgStartActivity = "EcgStartActivity";
	public static String CommunityActivity = "CommunityActivity";
	public static String KinshipActivity = "KinshipActivity";
	public static String HealthRecordActivity = "HealthRecordActivity";
	public static String PaymentActivity = "PaymentActivity";
	public static String YiJixPayActivity = "YiJixPayActivity";
	public static String ExpertResults = "ExpertResults";
	public static String QuestionBackActivity = "QuestionBackActivity";
	public static String PaymentMainActivity = "PaymentMainActivity";
	public static String AnalyzeActivity = "AnalyzeActivity";
	public static String HealthHelpMainActivity = "HealthHelpMainActivity";
	public static String Update = "Update";
	// 以上广播只在本应用内收发
	public static String BROADCAST_PERMISSION = "com.aldemex.bdk.permission.BROADCAST";

	public static int VersionCode = 0;

	// 健康帮助 个数
	public static int HealthHelpNum = 0;
	public static CustomerBean customerbean;
	private static SharedPreferences sf;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels;
		heightPixels = metric.heightPixels;

		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		initImageLoader(getApplicationContext());

		// sf must be assigned before initLogin runs, since initLogin saves through it; the empty
		// default means a first start restores no login.
		sf = getSharedPreferences("user", Context.MODE_PRIVATE);
		String data = sf.getString("user", "");
		// Any parse failure, such as a missing key or a birthday without a space, is caught here
		// and shown as the login-failed toast so startup continues; statics set before the failure
		// keep their values.
		try {
			initLogin(data);
		} catch (Exception e) {
			Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT)
					.show();
			
		}
		// setPackage limits the service action to this app's own package, which makes the intent
		// explicit as newer Android releases require for startService.
		startService(new Intent("com.bdk.service.newmsg").setPackage(getPackageName()));

	}

	/**
	 * 初始化登录
	 */
	public static void initLogin(String data) throws Exception {

		// Null or empty data does nothing and leaves earlier state and preferences alone;
		// getString throws JSONException for an absent key and returns the text "null" for a JSON
		// null, which the checks below compare against.
		if (data != null && !data.equals("")) {
			Gson gson = new Gson();
			JSONObject jobj = new JSONObject(data);
			if (!(jobj.getString("loginName").equals("null"))) {
				userbean = gson.fromJson(data, UserBean.class);
				PushUntils.login = "1";
				// Keeps the part before the first space, so "1990-05-01 00:00:00" becomes
				// "1990-05-01"; a non-empty value with no space gives indexOf -1 and substring
				// throws.
				userbean.setBirthday(userbean.getBirthday() == null
						|| "".equals(userbean.getBirthday()) ? "" : userbean
						.getBirthday().substring(0,
								userbean.getBirthday().indexOf(" ")));
			}

			if (!(jobj.getString("customer").equals("null"))) {
				JSONObject customer = jobj.getJSONObject("customer");
				customerbean = gson.fromJson(customer.toString(),
						CustomerBean.class);
			}

			if (!(jobj.getString("tbPushuser").equals("null"))) {
				JSONObject tbPushuser = jobj.getJSONObject("tbPushuser");
				PushUserBean bean = gson.fromJson(tbPushuser.toString(),
						PushUserBean.class);
			}

			// Any value other than "0" marks the user as a doctor.
			if (jobj.getString("comment").equals("0")) {
				PushUntils.isDoctor = false;
			} else {
				PushUntils.isDoctor = true;
			}

			// 存入SP
			SharedPreferences.Editor editor = sf.edit();
			// Saving the same string lets the next onCreate restore this login.
			editor.putString("user", data);
			editor.commit();

			if (data != null && !"".equals(data)) {
				JPushInterface.resumePush(context);
			} else {
				JPushInterface.stopPush(context);
			}
		}
	}

	public static void initImageLoader(Context context) {
		// Caps the memory cache at 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache at 50 *
		// 1024 * 1024 bytes, and names cached files by MD5; with LIFO the most recently requested
		// image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(1140, 1520)
				.memoryCache(new WeakMemoryCache())
				.discCacheFileCount(1000)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024) // 缓存到文件的最大数据
				.discCacheFileCount(100) // 文件数量
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
	}

	// 按比例缩放图片
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽和高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		// The source is recycled here, so callers must not use bm after this call; an unchanged
		// immutable source comes back as the result itself and is kept.
		if (newbm != bm) {
			bm.recycle();
		}
		return newbm;
	}

	
	public User getLoginUser() {
		// Returns null when nobody is logged in; otherwise it returns a new User built from
		// userbean's id and login name.
		User user=null;
		if (userbean != null) {
			user = new User();
			user.setId(userbean.getUserid());
			user.setUsername(userbean.getLoginName());
		}
        return user;
	}

}
