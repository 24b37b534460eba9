package com.aldemex.bdk.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 图片显示工具
 */
public class Util {

	/**
	 * Shows a loaded ECG picture turned upright, as EcgPictureActivity shows the ones it loads.
	 */
	public static class AnimateFirstDisplayListenerRotate extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				((ImageView) view).setImageBitmap(CommonUtil.rotate(loadedImage, 270));
			}
		}
	}
}
