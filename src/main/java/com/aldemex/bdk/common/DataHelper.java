/*
 * Wraps one writable SQLite handle for the app's local ECG records, diagnosis replies, recorder
 * addresses and saved logins. The constructor opens it through the shared SqliteHelper instance,
 * and every method then works on that handle until Close nulls both fields, after which the object
 * must not be used again. Record saves, record updates and reply-time updates lock on the helper
 * and reopen the handle if it was closed; the other methods use it as it is. Reads take cursor
 * columns by position, so they depend on the column order that SqliteHelper.onCreate creates.
 */
package com.aldemex.bdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.bdk.ecgMeasurement.bean.DiagnosisInfo;
import com.aldemex.bdk.ecgMeasurement.bean.EcgData;
import com.aldemex.bdk.ecgMeasurement.bean.EcgDevice;
import com.aldemex.bdk.ecgMeasurement.bean.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHelper {

	private static String DB_NAME = "gram.db"; // 数据库名称
	/**
	 * Passed to SqliteHelper, so a database file created at a lower version gets onUpgrade on
	 * first open, which adds the mac column if it is missing.
	 */
	private static int DB_VERSION = 2;
	private SqliteHelper dbHelper;
	private SQLiteDatabase db;
	private String TAG = "DataHelper";

	public DataHelper(Context context) {
		// Creates the file if it is absent before the helper opens it; the handle this returns is
		// not kept.
		context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// The helper is one shared instance per process, so the name and version take effect only
		// on the first call.
		dbHelper = SqliteHelper.getInstance(context, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	public void Close() {
		db.close();
		dbHelper.close();
		db = null;
		dbHelper = null;
	}

	// -------查询----------
	/**
	 * 根据上传账号查询上传记录
	 * @param id 上传账号
	 * @return
	 */
	public List<EcgData> GetEcgDataLists(String id) {
		List<EcgData> EcgDataLists = new ArrayList<EcgData>();
		Cursor cursor = db.query(SqliteHelper.TB_NAME, null, "uploadaccount=?",
				new String[] { id }, null, null, "id DESC");
		// Columns are read in create order: 0 id, 1 name, 2 uploader, 3 uploadTime, 4 reply time,
		// 5 gramData, 6 gramState, 8 uploadaccount. Rows come newest id first, and localGramId (7)
		// and mac (9) are not read.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			EcgData ecgData = new EcgData();
			ecgData.setId(cursor.getInt(0));
			ecgData.setName(cursor.getString(1));
			ecgData.setUploader(cursor.getInt(2));
			ecgData.setUploadTime(cursor.getString(3));//上传时间
			ecgData.setOnWatchDoctorProcessTime(cursor.getString(4));//回复时间
			ecgData.setGramData(cursor.getString(5));
			ecgData.setGramState(cursor.getInt(6));//状态
			ecgData.setUploadaccount(cursor.getString(8));
			EcgDataLists.add(ecgData);
		}
		cursor.close();
		return EcgDataLists;
	}
	/**
	 * 获取心电投稿记录
	 * @param id
	 * @return
	 */
	public List<EcgData> GetEcgDataList(String id) {
		// Same query and mapping as GetEcgDataLists: all rows for the account, highest id first,
		// without localGramId or mac.
		List<EcgData> lists = new ArrayList<EcgData>();
		
		Cursor cursor = db.query(SqliteHelper.TB_NAME, null, "uploadaccount=?",
				new String[] { id }, null, null, "id DESC");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			EcgData ecgData = new EcgData();
			ecgData.setId(cursor.getInt(0));
			ecgData.setName(cursor.getString(1));
			ecgData.setUploader(cursor.getInt(2));
			ecgData.setUploadTime(cursor.getString(3));
			ecgData.setOnWatchDoctorProcessTime(cursor.getString(4));
			ecgData.setGramData(cursor.getString(5));
			ecgData.setGramState(cursor.getInt(6));
			ecgData.setUploadaccount(cursor.getString(8));
			lists.add(ecgData);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 获取单条心电数据
	 * 
	 * @param id
	 * @return
	 */
	public EcgData getEntityById(int id) {
		EcgData ecgData = new EcgData();
		// A row with this id must exist, because the reads follow moveToFirst without checking its
		// result. Unlike the list queries, all ten columns are read, including localGramId and
		// mac.
		String sql = "select * from ecgdata where id=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		ecgData.setId(cursor.getInt(0));
		ecgData.setName(cursor.getString(1));
		ecgData.setUploader(cursor.getInt(2));
		ecgData.setUploadTime(cursor.getString(3));
		ecgData.setOnWatchDoctorProcessTime(cursor.getString(4));
		ecgData.setGramData(cursor.getString(5));
		ecgData.setGramState(cursor.getInt(6));
		ecgData.setLocalGramId(cursor.getString(7));
		ecgData.setUploadaccount(cursor.getString(8));
		ecgData.setMac(cursor.getString(9));
		cursor.close();
		return ecgData;
	}

	public int SaveEcgDataInfo(EcgData ecgdata) {
		// Locking on the shared helper keeps saves and updates through this object from
		// interleaving on the one handle.
		synchronized (dbHelper) {
			if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			db.beginTransaction();
			// Runs inside the transaction, so the trim and the insert commit together. With
			// exactly 10 rows for this name, the lowest id is deleted first, so after the insert
			// there are 10 again.
			getListCounts(ecgdata.getName());// 将每个用户投稿记录控制在10条
			String sql = "insert into " + SqliteHelper.TB_NAME
					+ " (name,uploader,uploadTime,onWatchDoctorProcessTime,gramData,gramState,localGramId," +
							"uploadaccount,mac) values(?,?,?,?,?,?,?,?,?)";
			Object[] obj = { ecgdata.getName(), ecgdata.getUploader(),
					ecgdata.getUploadTime(),
					ecgdata.getOnWatchDoctorProcessTime(),
					ecgdata.getGramData(), ecgdata.getGramState(),
					ecgdata.getLocalGramId(), ecgdata.getUploadaccount(), ecgdata.getMac() };
			db.execSQL(sql, obj);
			// Under autoincrement the row just inserted has the highest id, so the first row in
			// descending order gives its id. The value is read as a string and parsed.
			sql = "select id from ecgdata order by id desc";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			int id = Integer.parseInt(cursor.getString(0));
			db.setTransactionSuccessful();
			db.endTransaction();
			cursor.close();
			return id;
		}
	}

	public void saveDiagnosisInfo(DiagnosisInfo info) {
		String sql = "insert into diagnosisInfo(gramid,info,dealTime,reciveTime,uploader) values(?,?,?,?,?)";
		// The receive time is the current time, passed as Date.toString text to
		// StringUtil.formateDate; dealTime comes from the info as given.
		String insertTime = StringUtil.formateDate(new Date().toString());
		Object[] obj = { info.getGramid(), info.getInfo(), info.getDealTime(),
				insertTime, info.getUploader() };
		db.execSQL(sql, obj);
	}

	public void saveDiagnosisInfos(List<DiagnosisInfo> list) {
		if (list.size() >= 1) {
			// Builds a reversed copy by adding each item at the front. For [a, b, c] the inserts
			// run c, b, a, so the last item of the list gets the lowest row id. An empty list
			// writes nothing.
			List<DiagnosisInfo> diagnosis = new ArrayList<DiagnosisInfo>();
			for (int i = 0; i < list.size(); i++) {
				diagnosis.add(0, list.get(i));
			}
			for (int i = 0; i < diagnosis.size(); i++) {
				String sql = "insert into diagnosisInfo(gramid,info,dealTime,reciveTime,uploader) values(?,?,?,?,?)";
				String insertTime = StringUtil.formateDate(new Date()
						.toString());// 上传时间为接收时间
				Object[] obj = { diagnosis.get(i).getGramid(),
						diagnosis.get(i).getInfo(),
						diagnosis.get(i).getDealTime(), insertTime,
						diagnosis.get(i).getUploader() };
				db.execSQL(sql, obj);
			}
		}
	}

	public boolean isExsistMac(String mac) {
		String sql = "select * from ecgdevice where ecgmac=?";
		// String.valueOf turns a null mac into the text "null". The method returns true if any row
		// holds the address.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mac) });
		return cursor.getCount() != 0;
	}

	public void saveDeviceMac(String mac) {
		// Inserts only when no row holds this address yet, so repeated calls with one value leave
		// a single row.
		if (!isExsistMac(mac)) {
			String sql = "insert into ecgdevice(ecgmac) values(?)";
			Object[] obj = { mac };
			db.execSQL(sql, obj);
		}
	}

	/**
	 * 更新诊断回复的时间
	 * 
	 * @param time
	 * @param localgramid
	 */
	public void updateDiagnosisTime(String time, String localgramid) {
		synchronized (dbHelper) {
			if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			// Matches by localGramId, so every row with that value gets the new time.
			String sql = "update ecgdata set onWatchDoctorProcessTime=? where localGramId=?";
			db.execSQL(sql, new Object[] { String.valueOf(time),
					String.valueOf(localgramid) });
		}
	}
	/**
	 * 诊断记录
	 * @param uname
	 * @return
	 */
	public List<DiagnosisInfo> getDiagnosisList(String uname) {
		List<DiagnosisInfo> diagnosis = new ArrayList<DiagnosisInfo>();
		// Returns at most 10 rows for the uploader, highest gramid first; "limit 0,10" means
		// offset 0, count 10. By index the columns are 0 id, 1 gramid, 2 info, 3 dealTime, 4
		// reciveTime, 5 uploader.
		String sql = "select * from diagnosisInfo where uploader =? order by gramid desc limit 0,10";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uname) });
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			DiagnosisInfo diagnosisInfo = new DiagnosisInfo();
			diagnosisInfo.setId(cursor.getInt(0));
			diagnosisInfo.setGramid(cursor.getInt(1));
			diagnosisInfo.setInfo(cursor.getString(2));
			diagnosisInfo.setUploader(cursor.getString(5));
			diagnosisInfo.setDealTime(cursor.getString(3));
			diagnosisInfo.setReciveTime(cursor.getString(4));
			diagnosis.add(diagnosisInfo);
		}
		cursor.close();
		return diagnosis;
	}
	/**
	 * 获取记录仪
	 * @return
	 */
	public List<EcgDevice> getEcgDevice() {
		List<EcgDevice> device = new ArrayList<EcgDevice>();
		String sql = "select * from ecgdevice";
		Cursor cursor = db.rawQuery(sql, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// Column 0 is the row id and column 1 the recorder address.
			EcgDevice deviceMac = new EcgDevice(cursor.getInt(0),
					cursor.getString(1));
			device.add(deviceMac);
		}
		cursor.close();
		return device;
	}
	/**
	 * 更新数据
	 * @param ecgdata
	 */
	public void updateEcgData(EcgData ecgdata) {
		synchronized (dbHelper) {
			if (!db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			// Writes seven columns on the row matching the record's id; localGramId and mac keep
			// their stored values.
			ContentValues values = new ContentValues();
			values.put("name", ecgdata.getName());
			values.put("uploader", ecgdata.getUploader());
			values.put("uploadTime", ecgdata.getUploadTime());
			values.put("onWatchDoctorProcessTime", ecgdata
					.getOnWatchDoctorProcessTime());
			values.put("gramData", ecgdata.getGramData());
			values.put("gramState", ecgdata.getGramState());
			values.put("uploadaccount", ecgdata.getUploadaccount());
			db.update(SqliteHelper.TB_NAME, values, "id=?",
					new String[] { String.valueOf(ecgdata.getId()) });
		}
	}

	/**
	 * 删除多条数据
	 * 
	 * @param ids
	 * @return
	 */
	public int DelEcgDataInfo(String ids) {
		// Takes comma-separated ids such as "3,7" and deletes them one at a time. The result is
		// the count from the last delete only, so "3,7" returns 0 when only id 3 exists.
		String[] id = ids.split(",");
		int returnValue = 0;
		for (int i = 0; i < id.length; i++) {
			returnValue = db.delete(SqliteHelper.TB_NAME, "id=?",
					new String[] { id[i] });
		}
		return returnValue;
	}

	/**
	 * 投稿记录控制在前10条
	 */
	private void getListCounts(String username) {
		// Rows come newest first, so the last row is the lowest id for this name. One row is
		// deleted only when there are exactly 10; any other count deletes nothing.
		Cursor cursor = db.query(SqliteHelper.TB_NAME, null, "name=?",
				new String[] { username }, null, null, "id DESC");
		if (cursor.getCount() == 10) {
			cursor.moveToLast();
			DelEcgDataInfo(cursor.getString(0));
		}
		cursor.close();
	}

	// **********************user****************************//
	// ----------------增-----------------
	private boolean isFull() {
		boolean flag = false;
		// Full means exactly five rows in the user table; saveUser then writes nothing.
		Cursor cursor = db.query("user", null, null, null, null, null, "id");
		if (cursor.getCount() == 5) {
			flag = true;
		}
		return flag;
	}

	private boolean isExist(String username) {
		boolean flag = false;
		Cursor cursor = db.query(SqliteHelper.TB_NAME_USER, null, "username=?",
				new String[] { username }, null, null, "id");
		if (cursor.getCount() > 0) {
			flag = true;
		}
		return flag;
	}

	public boolean saveUser(User user) {
		boolean flag = false;
		String sql = "insert into user (username,password) values (?,?)";
		// Returns true only when the name is not stored yet and the table is not full; otherwise
		// nothing is written and the result is false.
		if (!isExist(user.getUsername())) {
			if (!isFull()) {
				db.execSQL(sql, new Object[] {
						String.valueOf(user.getUsername()),
						String.valueOf(user.getPassword()) });
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 查询用户信息
	 * 
	 * @param user
	 * @return
	 */
	public boolean login(User user) {
		boolean flag = false;
		// Succeeds when any row matches both the name and the password exactly as stored.
		Cursor cursor = db.query(SqliteHelper.TB_NAME_USER, null,
				"username=? and password=?", new String[] {
						user.getUsername(), user.getPassword() }, null, null,
				"id");
		if (cursor.getCount() > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 查询最近的五条用户信息
	 * 
	 * @return
	 */
	public Map<String, String> userlists() {
		// Maps username to password. Rows are read newest first, but a HashMap keeps no order, and
		// a repeated name ends with the value from its oldest row, which is put last.
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = db.query(SqliteHelper.TB_NAME_USER, null, null, null,
				null, null, "id DESC");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			map.put(cursor.getString(1), cursor.getString(2));
		}
		cursor.close();
		return map;
	}

	/**
	 * 查询用户信息
	 * 
	 * @param username
	 * @return
	 */
	public List<User> getUserList(String username) {
		List<User> userlist = new ArrayList<User>();
		Cursor cursor = db.query(SqliteHelper.TB_NAME_USER, null, "username=?",
				new String[] { username }, null, null, "id DESC");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			User user = new User();
			user.setId(cursor.getInt(0));
			user.setUsername(cursor.getString(1));
			user.setPassword(cursor.getString(2));
			userlist.add(user);
		}
		cursor.close();
		return userlist;
	}

	/**
	 * 更新用户表
	 */
	public void updateUser(User user) {
		// Overwrites the name and password on the row with the user's id.
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("password", user.getPassword());
		db.update(SqliteHelper.TB_NAME_USER, values, "id=?",
				new String[] { String.valueOf(user.getId()) });
	}

	/**
	 * 用户信息
	 * 
	 * @param args
	 * @param selectionArgs
	 * @return
	 */
	public Cursor getCursorArgs(String[] args, String[] selectionArgs) {
		// Returns the cursor moved to its first row, for the caller to read and close. With no
		// match there is no current row.
		Cursor mCursor = db.query(SqliteHelper.TB_NAME_USER, args,
				"username=?", selectionArgs, null, null, null);
		if (mCursor != null) {
			if (!mCursor.isFirst())
				mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 用户名
	 * 
	 * @param argus
	 * @return
	 */
	public Cursor getCursor(String... argus) {
		// argus names the columns to return, taken over every user row.
		Cursor mCursor = db.query(SqliteHelper.TB_NAME_USER, argus, null,
				null, null, null, null);
		if (mCursor != null) {
			if (!mCursor.isFirst())
				mCursor.moveToFirst();
		}
		return mCursor;
	}

}
