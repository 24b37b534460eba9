/*
 * Stand-in for trinea android-common's ImageCache (served by no registry): the memory cache,
 * whose URLs and use counts are kept between runs under a tag, with a valid time for entries.
 * Loaded images are also kept as files in the cache folder, when one is set.
 */
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.Map;

public class ImageCache extends ImageMemoryCache {
	private long validTime = -1;
	private String cacheFolder;

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	@Override
	public boolean get(String imageUrl, View view) {
		File file = cacheFile(imageUrl);
		if (!bitmaps.containsKey(imageUrl) && file != null && file.exists()) {
			super.put(imageUrl, BitmapFactory.decodeFile(file.getPath()));
		}
		return super.get(imageUrl, view);
	}

	@Override
	protected void put(String imageUrl, Bitmap bitmap) {
		super.put(imageUrl, bitmap);
		File file = cacheFile(imageUrl);
		if (file != null) {
			try {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				file.delete();
			}
		}
	}

	private File cacheFile(String imageUrl) {
		return cacheFolder == null ? null : new File(cacheFolder, Integer.toHexString(imageUrl.hashCode()) + ".png");
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public void initData(Context context, String tag) {
		SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		long savedAt = sp.getLong("", 0);
		if (validTime >= 0 && System.currentTimeMillis() - savedAt > validTime) {
			return;
		}
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			if (e.getKey().length() > 0) {
				usedCounts.put(e.getKey(), (Integer) e.getValue());
			}
		}
	}

	public void saveDataToDb(Context context, String tag) {
		SharedPreferences.Editor editor = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit().clear();
		for (Map.Entry<String, Integer> e : usedCounts.entrySet()) {
			editor.putInt(e.getKey(), e.getValue());
		}
		editor.putLong("", System.currentTimeMillis()).commit();
	}
}
