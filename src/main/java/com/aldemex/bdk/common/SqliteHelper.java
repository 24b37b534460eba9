package com.aldemex.bdk.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates and upgrades the four tables used by DataHelper and hands out one shared helper per
 * process. onCreate makes the ecgdata, user, diagnosisInfo and ecgdevice tables, each with an
 * autoincrement id, and DataHelper reads their columns by position, so the column order here must
 * stay as it is. onUpgrade runs when the stored version is lower than the one passed in, and it
 * only adds ecgdata's mac column when that column is absent, so running it again changes nothing.
 */
public class SqliteHelper extends SQLiteOpenHelper {
	public static final String TB_NAME = "ecgdata";
	public static final String TB_NAME_DIAGNOSIS = "diagnosisInfo"; //诊断记录
	public static final String TB_NAME_DEVICE = "ecgdevice";// 记录仪MAC
	public static final String TB_NAME_USER = "user";// 记录最近登录的5条用户信息
	public static final int version = 1;
	private static SqliteHelper mInstance = null;
	private String TAG = "SqliteHelper";

	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * The first call's arguments fix the name and version; later calls get the same instance and
	 * their arguments are ignored.
	 */
	public static synchronized SqliteHelper getInstance(Context context,
			String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (mInstance == null) {
			mInstance = new SqliteHelper(context, name, factory, version);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a file that already has the tables.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TB_NAME
				+ "(id integer primary key autoincrement,name varchar,uploader integer,uploadTime varchar,onWatchDoctorProcessTime varchar,gramData text,gramState integer,localGramId varchar," +
				"uploadaccount varchar,mac varchar" + ")";
		db.execSQL(sql);
		String sql_user = "CREATE TABLE IF NOT EXISTS " + TB_NAME_USER
				+ "(id integer primary key autoincrement,username varchar,password varchar)";
		db.execSQL(sql_user);
		String sql_diagnosisInfo = "CREATE TABLE IF NOT EXISTS "
				+ TB_NAME_DIAGNOSIS
				+ "(id integer primary key autoincrement,gramid integer,info varchar,dealTime varchar,reciveTime varchar,uploader varchar)";
		db.execSQL(sql_diagnosisInfo);

		String sql_ecgdevice = "CREATE TABLE IF NOT EXISTS " + TB_NAME_DEVICE
				+ "(id integer primary key autoincrement,ecgmac varchar)";
		db.execSQL(sql_ecgdevice);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// The check comes first because SQLite rejects adding a column that already exists.
		if (!checkColumnExist(sqLiteDatabase, TB_NAME, "mac")) {
			sqLiteDatabase.execSQL("ALTER TABLE ecgdata ADD COLUMN mac varchar"); //添加新字段
		}
	}


    public void updateColumn(SQLiteDatabase sqLiteDatabase, String oldColumnName, String newColumnName, String typeColumn){
        try {
            // SQLite只能改列名，列的类型不变
            String updateSql = "ALTER TABLE " + TB_NAME + " RENAME COLUMN " + oldColumnName + " TO " + newColumnName;
            // A failed rename, for example of an unknown column, is printed and ignored, leaving
            // the table unchanged.
            sqLiteDatabase.execSQL(updateSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 检查表字段是否存在
     * @param sqLiteDatabase
     * @param tableName 表名字
     * @param columnName  列名字
     * @return
     */
    private boolean checkColumnExist(SQLiteDatabase sqLiteDatabase ,String tableName , String columnName){
        boolean result = false ;
        Cursor cursor = null ;
        try{
            //只取表结构，不取数据
            cursor = sqLiteDatabase.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null );
            // getColumnIndex gives -1 for a column the result lacks. A query error, such as a
            // missing table, is logged and leaves the result false.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
        }catch (Exception e){
            Log.e(TAG,"checkColumnExists1..." + e.getMessage()) ;
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }

        return result ;
    }
}
