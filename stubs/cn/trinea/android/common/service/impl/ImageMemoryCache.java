/*
 * Stand-in for trinea android-common's ImageMemoryCache (served by no registry): a memory cache
 * of bitmaps by URL that loads what it lacks through Universal Image Loader and reports to an
 * OnImageCallbackListener on the main thread.
 */
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.trinea.android.common.entity.FailedReason;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {
	private static final int MAX_SIZE = 64;
	protected final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	protected final Map<String, Integer> usedCounts = new LinkedHashMap<String, Integer>();
	private OnImageCallbackListener listener;
	private RemoveTypeUsedCountSmall<Bitmap> removeType = new RemoveTypeUsedCountSmall<Bitmap>();
	protected Context context;

	public interface OnImageCallbackListener {
		void onPreGet(String imageUrl, View view);

		void onGetNotInCache(String imageUrl, View view);

		void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

		void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
	}

	public void setOnImageCallbackListener(OnImageCallbackListener listener) {
		this.listener = listener;
	}

	public void setCacheFullRemoveType(RemoveTypeUsedCountSmall<Bitmap> removeType) {
		this.removeType = removeType;
	}

	/**
	 * The read timeout is ignored in this stub, since Universal Image Loader does the fetching,
	 * whereas the library applies it to its own HTTP reads.
	 */
	public void setHttpReadTimeOut(int readTimeOutMillis) {
	}

	/**
	 * This is ignored in this stub, unlike the library, where it sets whether requests wait in a
	 * queue.
	 */
	public void setOpenWaitingQueue(boolean isOpenWaitingQueue) {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean get(final String imageUrl, final View view) {
		listener.onPreGet(imageUrl, view);
		Bitmap cached = bitmaps.get(imageUrl);
		if (cached != null) {
			usedCounts.put(imageUrl, usedCounts.get(imageUrl) + 1);
			listener.onGetSuccess(imageUrl, cached, view, true);
			return true;
		}
		listener.onGetNotInCache(imageUrl, view);
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View v, Bitmap loadedImage) {
				put(imageUrl, loadedImage);
				listener.onGetSuccess(imageUrl, loadedImage, view, false);
			}

			@Override
			public void onLoadingFailed(String uri, View v, FailReason failReason) {
				listener.onGetFailed(imageUrl, null, view, new FailedReason(failReason.getCause()));
			}
		});
		return false;
	}

	protected void put(String imageUrl, Bitmap bitmap) {
		if (bitmaps.size() >= MAX_SIZE) {
			String removed = removeType.pick(usedCounts);
			bitmaps.remove(removed);
			usedCounts.remove(removed);
		}
		bitmaps.put(imageUrl, bitmap);
		usedCounts.put(imageUrl, usedCounts.containsKey(imageUrl) ? usedCounts.get(imageUrl) : 1);
	}
}
