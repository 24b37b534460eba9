/*
 * Shows a swipeable gallery of the addresses passed in the "imageUrls" extra, opening at the
 * "position" extra. One static image cache, shared by every instance, fills each page's photo
 * view. It shows a loading drawable first, then the bitmap on success, fading it in when it was
 * not cached, or a failure drawable. The cache's data is loaded in onCreate and saved in onDestroy
 * under the same "icon_cache" key. Pages are built only when external storage is mounted, the
 * branch that also sets the disk cache folder.
 */
package com.aldemex.bbs.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeUsedCountSmall;

import com.aldemex.bdk.R;
import com.aldemex.bbs.until.Constants;

import java.io.File;

import net.tsz.afinal.FinalActivity;

import uk.co.senab.photoview.PhotoView;

public class ViewpagerActivity extends FinalActivity {
	/**
	 * Disk cache folder under the external storage root, computed once when the class loads.
	 */
	private final static String DEFFAULT_CACHE_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "mprc" + File.separator + "IconCache";
	/**
	 * Static, so the settings from the static block and the loaded data last across instances in
	 * the same process.
	 */
	private static final ImageCache ICON_CACHE = new ImageCache();
    private Button return_Btn;
    private Button delete_Btn;
    private ViewPager viewPager;
    private TextView positionTextView;
    private TextView totalTextView;
	private int position;
	private String[] imageUrls;

	static {
		ImageMemoryCache.OnImageCallbackListener imgCallBack = new ImageMemoryCache.OnImageCallbackListener() {
			// 在这里为异步加载图片设置一个默认显示的图片，如加载中的图片
			public void onPreGet(String imageUrl, View view) {
				ImageView imageView = (ImageView) view;
				imageView.setImageResource(R.drawable.loading);
			}

			// 在这里实现图片的显示
			public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view,
					boolean isInCache) {
				if (view != null && loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(loadedImage);
					// The 2000 ms fade-in runs only for images not already in the cache, so
					// revisited pages appear at once.
					if (!isInCache) {
						imageView.startAnimation(getInAlphaAnimation(2000));
					}
				}
			}

			// 在这里为图片加载失败设置一个默认的显示
			public void onGetFailed(String imageUrl, Bitmap loadedImage, View view,
					FailedReason failedReason) {
				ImageView imageView = (ImageView) view;
				imageView.setImageResource(R.drawable.download_failed);
				Log.e("FailedReason", failedReason.toString());
			}

			@Override
			public void onGetNotInCache(String imageUrl, View view) {
			}
		};

		ICON_CACHE.setOnImageCallbackListener(imgCallBack);
		ICON_CACHE.setCacheFullRemoveType(new RemoveTypeUsedCountSmall<>()); // 缓存满时used count小的优先被删除
		ICON_CACHE.setHttpReadTimeOut(10000); // 设置读取超时为10秒
		ICON_CACHE.setOpenWaitingQueue(true); // 开启等待队列
		ICON_CACHE.setValidTime(-1L); // 设置本地缓存过期时间为-1即永不过期
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryactivity_layout);
		// Persisted cache data is loaded before any page asks for an image; onDestroy saves it
		// under the same key.
		ICON_CACHE.initData(this, "icon_cache"); // 加载数据
		ICON_CACHE.setContext(getApplicationContext());
		viewPager = (ViewPager) findViewById(R.id.pager);
		positionTextView = (TextView) findViewById(R.id.position);
		totalTextView = (TextView) findViewById(R.id.sum);
		return_Btn = (Button) findViewById(R.id.ok_button);
		delete_Btn = (Button) findViewById(R.id.delete_button);
		return_Btn.setText("\u8fd4\u56de");
		delete_Btn.setVisibility(View.GONE);
		return_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageUrls = getIntent().getStringArrayExtra("imageUrls");
		position = getIntent().getExtras().getInt("position");
		totalTextView.setText(imageUrls.length + "");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			ICON_CACHE.setCacheFolder(DEFFAULT_CACHE_FOLDER);
			viewPager.setAdapter(new SamplePagerAdapter(imageUrls));
			viewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// Pages are zero-based and the label is one-based: page 0 shows "1".
							positionTextView
									.setText((position + 1) + "");
						}
					});

			viewPager.setCurrentItem(position);
		} else {
			Toast.makeText(this, "\u672a\u68c0\u6d4b\u5230sd\u5361\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u5b58\u5728", Constants.MIDDLE_SHOW_TIME).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pages over the given address array; each page inflates imagefragment and asks the shared
	 * cache to fill its photo view.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private String[] imageUrls;

		public SamplePagerAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View contentView = getLayoutInflater().inflate(
					R.layout.imagefragment, container, false);
			handlePage(position, contentView, true);
			((ViewPager) container).addView(contentView, 0);
			return contentView;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			View contentView = (View) object;
			if (contentView != null) {
				ImageView imageView = (ImageView) contentView
						.findViewById(R.id.iv_photo);
				// The page becoming primary is requested again only when its photo view has no
				// drawable yet, so a page already showing an image or placeholder is not loaded
				// twice.
				if (imageView.getDrawable() == null) {
					handlePage(position, contentView, false);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is identified by the inflated view itself, the object instantiateItem
			// returns.
			return view == object;
		}
	

		/**
		 * Makes the photo view visible and hands its address to the cache, which then calls the
		 * listener set in the static block.
		 */
		private void handlePage(int position, View contentView,
				boolean fromInstantiateItem) {
			final PhotoView photoView = (PhotoView) contentView
					.findViewById(R.id.iv_photo);
			photoView.setVisibility(View.VISIBLE);
			ICON_CACHE.get(imageUrls[position], photoView);
		}
	}

	/**
	 * 渐显动画
	 * 
	 * @param durationMillis 动画时长（毫秒）
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		// Fades from fully transparent to opaque over the given time.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

	@Override
	protected void onDestroy() {
		// 缓存数据保存
		ICON_CACHE.saveDataToDb(this, "icon_cache");
		// Cache data is saved before super.onDestroy runs.
		System.gc();
		Log.e("-------", "on destroy");
		super.onDestroy();
	}
}
