package com.aldemex.bdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区数据库: the settree table of provinces, cities and districts, names as UTF-8 blobs. On first
 * use it is made from the region.sql asset, one statement a line.
 */
public class DBManager {
	private static final String DB_NAME = "region.db";
	private final Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		boolean exists = file.exists();
		file.getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		if (!exists) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open("region.sql"), "UTF-8"));
				database.beginTransaction();
				for (String line; (line = reader.readLine()) != null;) {
					if (line.trim().length() > 0) {
						database.execSQL(line);
					}
				}
				database.setTransactionSuccessful();
				database.endTransaction();
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}
}
