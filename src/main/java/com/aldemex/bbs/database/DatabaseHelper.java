/*
 * Creates and opens the app's SQLite file through SQLiteOpenHelper, which calls onCreate once,
 * when the file does not exist yet. onCreate then builds all six tables that DataService uses.
 * Every column is varchar text. The contact tables are keyed by userId, the topic table by id, and
 * the message and comment tables by a generated primary_id. The file name lives in a static field
 * that setCurrentDataBase can change; only helpers built afterwards with the one-argument
 * constructor, and later deleteDatabase calls, use the new name.
 */
package com.aldemex.bbs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Not final, so setCurrentDataBase can replace it; the one-argument constructor and
	 * deleteDatabase read whatever value it holds when they run.
	 */
	private static String DATABASENAME = "mprc.db3";// 数据库名称
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for files already at version 1, and
	 * onUpgrade does nothing here.
	 */
	private static final int DATABASEVERSION = 1;// 数据库版本
	
	public DatabaseHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Fills in DATABASEVERSION, so a helper built with a custom name still uses version 1.
	 */
	public DatabaseHelper(Context context, String name, CursorFactory factory) {
		this(context, name, factory, DATABASEVERSION);
	}

	public DatabaseHelper(Context context, String name) {
		this(context, name, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// userId is the key here, so each user has at most one contact row; primary_id is an
		// ordinary column.
		String create_tb_attention = "create table tb_attention(" 
				   + "primary_id varchar(35),"
				   + "userId varchar(30) primary key,"
				   + "userName varchar(30),"
				   + "url varchar(30),"
				   + "lastContent varchar(50),"
				   + "read_flag varchar(20),"
				   + "lastTime varchar(20)" + ")";
		db.execSQL(create_tb_attention);
		
		// Keyed by the generated primary_id, so one userId may own many message rows.
		String create_tb_chat  = "create table tb_chat (" 
				   + "primary_id varchar(35) primary key,"
				   + "userId varchar(30) ,"
				   + "userName varchar(20),"
				   + "content varchar(50),"
				   + "time varchar(20),"
				   + "send_flag varchar(20)," 
				   + "url varchar(20)," 
				   + "read_flag varchar(20)" + ")";
		db.execSQL(create_tb_chat);
		
		String create_tb_comment  = "create table tb_comment (" 
				   + "primary_id varchar(35) primary key,"
				   + "topicid varchar(30) ,"
				   + "userId varchar(30) ,"
				   + "userName varchar(20),"
				   + "content varchar(50),"
				   + "time varchar(20),"
				   + "read_flag varchar(20)," 
				   + "send_flag varchar(20)," 
				   + "url varchar(20)" + ")";
		db.execSQL(create_tb_comment);
		
		// Topics are keyed by the server-side id; primary_id here is an ordinary column.
		String create_tb_topic  = "create table tb_topic (" 
				   + "primary_id varchar(35) ,"
				   + "id varchar(30) primary key,"
				   + "title varchar(30) ,"
				   + "time varchar(20),"
				   + "content varchar(50)," 
				   + "author varchar(20),"
				   + "imgpath varchar(20)," 
				   + "url varchar(20),"
				   + "nmsg_flag varchar(20),"
				   + "authorName varchar(20)"
				   + ")";
		db.execSQL(create_tb_topic);
		
		// Same layout as tb_attention, so DataService maps both tables with one helper.
		String create_tb_consult = "create table tb_consult(" 
				   + "primary_id varchar(35),"
				   + "userId varchar(30) primary key,"
				   + "userName varchar(30),"
				   + "url varchar(30),"
				   + "lastContent varchar(50),"
				   + "read_flag varchar(20),"
				   + "lastTime varchar(20)" + ")";
		db.execSQL(create_tb_consult);
		
		// Same layout as tb_chat, so DataService maps both tables with one helper.
		String crate_tb_consult_chat  = "create table tb_consult_chat (" 
				+ "primary_id varchar(35) primary key,"
				+ "userId varchar(30) ,"
				+ "userName varchar(20),"
				+ "content varchar(50),"
				+ "time varchar(20),"
				+ "send_flag varchar(20)," 
				+ "url varchar(20)," 
				+ "read_flag varchar(20)" + ")";
		db.execSQL(crate_tb_consult_chat);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 删除数据库
	 * 
	 * @param context
	 *            上下文参数
	 * @return true删除是否成功
	 */
	public boolean deleteDatabase(Context context) {
		// Deletes the file under the name DATABASENAME holds now, which may differ from the name
		// this helper opened if setCurrentDataBase ran since.
		return context.deleteDatabase(DATABASENAME);
	}

	/**
	 * 设置当前数据库名称
	 * 
	 * @param DatabaseName
	 *            数据库名称
	 */
	public static void setCurrentDataBase(String DatabaseName) {
		// Changing the name does not affect helpers that already exist, only those constructed
		// later and later deleteDatabase calls.
		DATABASENAME = DatabaseName;
	}
}
