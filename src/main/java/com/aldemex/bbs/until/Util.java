/*
 * Image and text display helpers for the community screens. They provide one image loader and one
 * option set for the adapters to share, a listener that fades in each image address only once in
 * the process, the album name of a file path, and the conversion of SmileyPicker's emoticon codes
 * into images.
 */
package com.aldemex.bbs.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.aldemex.bbs.widget.SmileyPicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 社区公用方法
 */
public class Util {
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Caches decoded images in memory and on disk, so a picture that is shown again is not decoded
	 * or downloaded a second time.
	 */
	public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();

	/**
	 * Fades an image in the first time it is shown.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so the set of addresses already faded in lasts for the whole process and is
		 * shared by every listener instance; it only grows.
		 */
		private static final Set<String> displayed = new HashSet<String>();

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns false for an address that is already in the set, so only the first
			// completed load of each address plays the animation.
			if (loadedImage != null && displayed.add(imageUri)) {
				AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(500);
				((ImageView) view).startAnimation(fadeIn);
			}
		}
	}

	/**
	 * 图片所在的目录（相册）
	 */
	public static String getDir(String path) {
		// The folder name holding the file, for example /sdcard/DCIM/Camera/a.jpg gives Camera;
		// the path must have a parent, since getParentFile is null otherwise.
		return new File(path).getParentFile().getName();
	}

	/**
	 * 把表情代码显示为表情图片
	 */
	public static CharSequence showExpression(String text, Context context) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		for (int i = 0; i < SmileyPicker.CODES.length; i++) {
			String code = SmileyPicker.CODES[i];
			// Each search starts after the end of the last match, so matches never overlap; for
			// example "[微笑][微笑]" gets spans at 0-4 and 4-8.
			for (int at = text.indexOf(code); at >= 0; at = text.indexOf(code, at + code.length())) {
				// CODES and ICONS are paired by index, so the image used for each code depends on
				// both arrays keeping the same order and length.
				spannable.setSpan(new ImageSpan(context, SmileyPicker.ICONS[i]), at, at + code.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
