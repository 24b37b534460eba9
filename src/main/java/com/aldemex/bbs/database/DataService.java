/*
 * Local SQLite storage for six tables: one-to-one chats, consult chats, attention and consult
 * contact lists, comments, and topics. Each write method opens a writable handle from
 * DatabaseHelper and stores it in the database field. It runs one statement inside a transaction
 * and closes the handle in finally, so callers need no setup call and nothing stays open after a
 * write. Reads take a readable handle without a transaction and turn the cursor into beans through
 * private mapping helpers. Tables with the same columns share a mapper: chat rows use
 * getChatBeanCursor, and attention and consult rows use getAttentionBeanCursor.
 */
package com.aldemex.bbs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.beans.ChatBean;
import com.aldemex.bbs.beans.CommentBean;
import com.aldemex.bbs.beans.TopicBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DataService {

	/**
	 * Sole source of connections, built in the constructor so every method can use it at once.
	 */
	private DatabaseHelper dbOpenHelper;
	/**
	 * Holds the handle most recently opened by a write method or getDatabase; since each write
	 * closes it in finally, it is usually a closed handle between calls.
	 */
	private SQLiteDatabase database;
	/**
	 * Kept from the constructor; within this class it is only passed to DatabaseHelper.
	 */
	private Context context;

	/**
	 * The writable handle is created on first use, and again once a write method below has closed
	 * the one stored last.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = dbOpenHelper.getWritableDatabase();
		}
		return database;
	}

	public DataService(Context context) {
		super();
		this.context = context;
		dbOpenHelper = new DatabaseHelper(context);
	}

	// 增
	public void saveChatBean(ChatBean m) {
		// Each write takes its own handle and closes it at the end, so writes need no prior open
		// call.
		database = dbOpenHelper.getWritableDatabase();
		// A random UUID is 36 characters; removing its four dashes leaves 32 hex characters, which
		// fit the varchar(35) primary_id column.
		String primary_id = UUID.randomUUID().toString().replace("-", "");// 获取主键唯一ID
		database.beginTransaction();
		try {
			String insertString = "insert into tb_chat "
					+ "(primary_id ,userId ,userName ,content ,time ,send_flag ,url ,read_flag) values"
					+ "(?,?,?,?,?,?,?,?)";
			// String.valueOf turns a null getter result into the text "null", so a missing field
			// is stored as that four-letter text, not as SQL NULL.
			database.execSQL(insertString, new Object[] { primary_id,
					String.valueOf(m.getUserId()), String.valueOf(m.getUserName()),
					String.valueOf(m.getContent()), String.valueOf(m.getTime()),
					String.valueOf(m.getSend_flag()), String.valueOf(m.getUrl()),
					String.valueOf(m.getRead_flag()) });
			// The transaction is marked only after execSQL returns; if it throws, the catch just
			// prints the error and endTransaction rolls the insert back, and the caller is not
			// told.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			// Closing the stored handle here is why getDatabase checks isOpen before reusing it.
			database.close();
		}
	}

	public List<ChatBean> getChatBean(String userid) {
		List<ChatBean> list = null;
		String selectString = "select * from tb_chat where userId = ?";

		// Reads use no transaction; getChatBeanCursor closes the cursor after copying every row. A
		// null userid becomes the text "null", which matches rows saved with a null userId.
		Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
				selectString, new String[] { String.valueOf(userid) });
		list = getChatBeanCursor(cursor);
		return list;
	}

	/**
	 * Columns are read by name, so their order in the table does not matter. The cursor is read
	 * from its current position to the end, then closed.
	 */
	private List<ChatBean> getChatBeanCursor(Cursor cursor) {
		List<ChatBean> list = new ArrayList<ChatBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChatBean m = new ChatBean();
				m.setPrimary_id(cursor.getString(cursor.getColumnIndex("primary_id")));
				m.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				m.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				m.setContent(cursor.getString(cursor.getColumnIndex("content")));
				m.setTime(cursor.getString(cursor.getColumnIndex("time")));
				m.setSend_flag(cursor.getString(cursor.getColumnIndex("send_flag")));
				m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				m.setRead_flag(cursor.getString(cursor.getColumnIndex("read_flag")));
				list.add(m);
			}
			cursor.close();
			return list;
		} else
			return list;
	}
	
	//根据主键删除
	public void deleteChatBean(String primary_id) {
		// primary_id is the key of tb_chat, so this removes at most one row; an unknown id changes
		// nothing and raises no error.
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			String deleteString = "delete from tb_chat where primary_id = ?";
			database.execSQL(deleteString, new Object[] { String.valueOf(primary_id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	//删除所有的
	public void deleteAllChatBean(String userid){
		// Removes every tb_chat row stored under this userId, whatever its primary_id.
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			String deleteString = "delete from tb_chat where userId = ?";
			database.execSQL(deleteString, new Object[] { String.valueOf(userid) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			database.endTransaction();
			database.close();
		}
	}
	
	//读取信息标记
	public void updateChatBean(String flag,String primary_id) {
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// flag and primary_id are bound as given, with no String.valueOf, and rows come back
			// with read_flag as a String.
			String updateString = " update tb_chat set read_flag = ? where primary_id = ?";
			database.execSQL(updateString, new Object[] { flag,primary_id});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	// 增
	public void saveConsultChatBean(ChatBean m) {
		// Same columns and steps as saveChatBean, but the row goes to tb_consult_chat.
		database = dbOpenHelper.getWritableDatabase();
		String primary_id = UUID.randomUUID().toString().replace("-", "");// 获取主键唯一ID
		database.beginTransaction();
		try {
			String insertString = "insert into tb_consult_chat "
					+ "(primary_id ,userId ,userName ,content ,time ,send_flag ,url ,read_flag) values"
					+ "(?,?,?,?,?,?,?,?)";
			database.execSQL(insertString, new Object[] { primary_id,
					String.valueOf(m.getUserId()), String.valueOf(m.getUserName()),
					String.valueOf(m.getContent()), String.valueOf(m.getTime()),
					String.valueOf(m.getSend_flag()), String.valueOf(m.getUrl()),
					String.valueOf(m.getRead_flag()) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	public List<ChatBean> getConsultChatBean(String userid) {
		List<ChatBean> list = null;
		String selectString = "select * from tb_consult_chat where userId = ?";

		Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
				selectString, new String[] { String.valueOf(userid) });
		// tb_consult_chat has the same columns as tb_chat, so the chat mapper also builds these
		// beans and closes the cursor.
		list = getChatBeanCursor(cursor);
		return list;
	}

	/**
	 * Copies each row into a ChatBean field by field, reading the columns by name.
	 */
	private List<ChatBean> getConsultChatBeanCursor(Cursor cursor) {
		List<ChatBean> list = new ArrayList<ChatBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChatBean m = new ChatBean();
				m.setPrimary_id(cursor.getString(cursor.getColumnIndex("primary_id")));
				m.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				m.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				m.setContent(cursor.getString(cursor.getColumnIndex("content")));
				m.setTime(cursor.getString(cursor.getColumnIndex("time")));
				m.setSend_flag(cursor.getString(cursor.getColumnIndex("send_flag")));
				m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				m.setRead_flag(cursor.getString(cursor.getColumnIndex("read_flag")));
				list.add(m);
			}
			return list;
		} else
			return list;
	}
	
	//根据主键删除
	public void deleteConsultChatBean(String primary_id) {
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// At most one row matches, because primary_id is the key of tb_consult_chat.
			String deleteString = "delete from tb_consult_chat where primary_id = ?";
			database.execSQL(deleteString, new Object[] { String.valueOf(primary_id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	//删除所有的
	public void deleteAllConsultChatBean(String userid){
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// Clears the whole consult conversation stored under this userId.
			String deleteString = "delete from tb_consult_chat where userId = ?";
			database.execSQL(deleteString, new Object[] { String.valueOf(userid) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			database.endTransaction();
			database.close();
		}
	}
	
	//读取信息标记
	public void updateConsultChatBean(String flag,String primary_id) {
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// Sets the read flag of one consult message, found by its primary key.
			String updateString = " update tb_consult_chat set read_flag = ? where primary_id = ?";
			database.execSQL(updateString, new Object[] { flag,primary_id});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	
	//attention方法
	// 增
	public void saveAttentionBean(AttentionBean m) {
		database = dbOpenHelper.getWritableDatabase();
		
		String primary_id = UUID.randomUUID().toString().replace("-", "");// 获取主键唯一ID
		database.beginTransaction();
		try {
			// The default "0" is written into the caller's bean itself, so after the call the bean
			// shows the value that was stored.
			if(m.getRead_flag()==null){
				m.setRead_flag("0");
			}
			// userId is the primary key of tb_attention, so a second save for the same user fails
			// in execSQL. It is rolled back and only printed, and the existing row is left as it
			// was.
			String insertString = "insert into tb_attention "
					+ "(primary_id ,userId ,userName ,url ,lastContent ,read_flag ,lastTime) values"
					+ "(?,?,?,?,?,?,?)";
			database.execSQL(insertString, new Object[] { primary_id,
					String.valueOf(m.getUserId()), String.valueOf(m.getUserName()),
					String.valueOf(m.getUrl()), String.valueOf(m.getLastContent()),
					String.valueOf(m.getRead_flag()), String.valueOf(m.getLastTime()) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	// 查询
	public List<AttentionBean> getAttentionBean() {
		List<AttentionBean> list = null;
		String selectString = "select * from tb_attention ";

		// There are no placeholders, so the argument array is null; every contact row is returned,
		// in no order the query fixes.
		Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
				selectString, null);
		list = getAttentionBeanCursor(cursor);
		return list;
	}

	public boolean searchAttention(final String userid) {
		String selectString = "select * from tb_attention where userId = ?";
		// Returns true when a row has this userId; since userId is the key, the count is 0 or 1.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectString, new String[] { String.valueOf(userid) });
		} catch (NullPointerException e) {
			Log.v("-", "in database");
		}
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * primary_id is not read, so beans built here carry no primary_id and rows are told apart by
	 * userId. getAttentionBean and getConsult both use this mapper.
	 */
	private List<AttentionBean> getAttentionBeanCursor(Cursor cursor) {
		List<AttentionBean> list = new ArrayList<AttentionBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AttentionBean m = new AttentionBean();
				m.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				m.setUserName(cursor.getString(cursor
						.getColumnIndex("userName")));
				m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				m.setLastContent(cursor.getString(cursor
						.getColumnIndex("lastContent")));
				m.setRead_flag(cursor.getString(cursor.getColumnIndex("read_flag")));
				m.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
				list.add(m);
			}
			cursor.close();
			return list;
		} else
			return list;
	}
	
	/**
	 * userId is the key, so this removes that user's single contact row, if there is one.
	 */
	public void deleteAttentionBean(String userid){
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			String deleteString = "delete from tb_attention where userId = ?";
			database.execSQL(deleteString, new Object[] { String.valueOf(userid) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			database.endTransaction();
			database.close();
		}
	}
	
	public void updateAttentionBean(String read_flag,String lastTime,String lastContent,String id) {
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// Only an existing row for this userId is changed; if none exists nothing is inserted,
			// and the user must be added with saveAttentionBean.
			String updateString = " update tb_attention set read_flag = ? , lastTime = ? , lastContent = ? where userId = ?";
			database.execSQL(updateString, new Object[] { read_flag,lastTime,lastContent,id});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	//Consult方法
	// 增
		public void saveConsult(AttentionBean m) {
			// Same steps as saveAttentionBean, including the "0" default read flag, but the row
			// goes to tb_consult, which is also keyed by userId.
			database = dbOpenHelper.getWritableDatabase();
			
			String primary_id = UUID.randomUUID().toString().replace("-", "");// 获取主键唯一ID
			database.beginTransaction();
			try {
				if(m.getRead_flag()==null){
					m.setRead_flag("0");
				}
				String insertString = "insert into tb_consult "
						+ "(primary_id ,userId ,userName ,url ,lastContent ,read_flag ,lastTime) values"
						+ "(?,?,?,?,?,?,?)";
				database.execSQL(insertString, new Object[] { primary_id,
						String.valueOf(m.getUserId()), String.valueOf(m.getUserName()),
						String.valueOf(m.getUrl()), String.valueOf(m.getLastContent()),
						String.valueOf(m.getRead_flag()), String.valueOf(m.getLastTime()) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}

		// 查询
		public List<AttentionBean> getConsult() {
			List<AttentionBean> list = null;
			String selectString = "select * from tb_consult ";

			Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
					selectString, null);
			// tb_consult has the same columns as tb_attention, so its rows become AttentionBean
			// objects through the same mapper.
			list = getAttentionBeanCursor(cursor);
			return list;
		}

		public boolean searchConsult(final String userid) {
			String selectString = "select * from tb_consult where userId = ?";
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(selectString, new String[] { String.valueOf(userid) });
			} catch (NullPointerException e) {
				Log.v("-", "in database");
			}
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		}

		/**
		 * Same field-by-field mapping as getAttentionBeanCursor; the cursor is closed after the
		 * last row.
		 */
		private List<AttentionBean> getConsultCursor(Cursor cursor) {
			List<AttentionBean> list = new ArrayList<AttentionBean>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					AttentionBean m = new AttentionBean();
					m.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
					m.setUserName(cursor.getString(cursor
							.getColumnIndex("userName")));
					m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					m.setLastContent(cursor.getString(cursor
							.getColumnIndex("lastContent")));
					m.setRead_flag(cursor.getString(cursor.getColumnIndex("read_flag")));
					m.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
					list.add(m);
				}
				cursor.close();
				return list;
			} else
				return list;
		}
		
		public void deleteConsultBean(String userid){
			database = dbOpenHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Removes the single tb_consult row keyed by this userId.
				String deleteString = "delete from tb_consult where userId = ?";
				database.execSQL(deleteString, new Object[] { String.valueOf(userid) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				database.endTransaction();
				database.close();
			}
		}
		
		public void updateConsultBean(String read_flag,String lastTime,String lastContent,String id) {
			database = dbOpenHelper.getWritableDatabase();
			if (database != null) {
				try {
					database.beginTransaction();
					// Changes only an existing consult row for this userId; a missing row is not
					// created.
					String updateString = " update tb_consult set read_flag = ? , lastTime = ? , lastContent = ? where userId = ?";
					database.execSQL(updateString, new Object[] { read_flag,lastTime,lastContent,id});
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					database.endTransaction();
					database.close();
				}
			}
		}
	
	//comment方法
	public void saveCommentBean(CommentBean m) {
		database = dbOpenHelper.getWritableDatabase();
		String primary_id = UUID.randomUUID().toString().replace("-", "");// 获取主键唯一ID
		database.beginTransaction();
		try {
			// The column order in this statement differs from the table definition, but the
			// columns are named, so each value follows this list, not the table order.
			String insertString = "insert into tb_comment "
					+ "(primary_id ,topicid ,userId ,userName ,time ,send_flag ,read_flag ,content, url) values"
					+ "(?,?,?,?,?,?,?,?,?)";
			database.execSQL(insertString, new Object[] { primary_id,
					String.valueOf(m.getTopicid()), String.valueOf(m.getUserId()),
					String.valueOf(m.getUserName()), String.valueOf(m.getTime()),
					String.valueOf(m.getSend_flag()), String.valueOf(m.getRead_flag()),
					String.valueOf(m.getContent()), String.valueOf(m.getUrl()) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	public void updateCommentBean(String flag,String primary_id) {
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// Marks one comment, found by its primary_id, with the given read flag.
			String updateString = " update tb_comment set read_flag = ? where primary_id = ?";
			database.execSQL(updateString, new Object[] { flag,primary_id});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	//topic方法
	// 增
	public void saveTopicBean(TopicBean m) {
		database = dbOpenHelper.getWritableDatabase();
		String primary_id = UUID.randomUUID().toString().replace("-", "");// 获取主键唯一ID
		database.beginTransaction();
		try {
			// id is the primary key of tb_topic, so saving a topic whose id is already stored
			// fails and is rolled back; primary_id here is only a plain column.
			String insertString = "insert into tb_topic "
					+ "(primary_id ,id ,title ,time ,content ,author ,imgpath , url, nmsg_flag, authorName) values"
					+ "(?,?,?,?,?,?,?,?,?,?)";
			database.execSQL(insertString, new Object[] { primary_id,
					String.valueOf(m.getId()), String.valueOf(m.getTitle()),
					String.valueOf(m.getTime()), String.valueOf(m.getContent()),
					String.valueOf(m.getAuthor()), String.valueOf(m.getImgpath()),
					String.valueOf(m.getUrl()), String.valueOf(m.getNmsg_flag()),
					String.valueOf(m.getAuthorName()) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	// 查
	public List<TopicBean> getTopicBean(String userid) {
		List<TopicBean> list = null;
		// The query has no filter, so every stored topic is returned whatever userid is passed.
		String selectString = "select * from tb_topic ";

		Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
				selectString, null);
		list = getTopicBeanCursor(cursor);
		return list;
	}

	/**
	 * Fills every topic field except primary_id, then closes the cursor.
	 */
	private List<TopicBean> getTopicBeanCursor(Cursor cursor) {
		List<TopicBean> list = new ArrayList<TopicBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TopicBean m = new TopicBean();
				m.setId(cursor.getString(cursor.getColumnIndex("id")));
				m.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				m.setTime(cursor.getString(cursor.getColumnIndex("time")));
				m.setContent(cursor.getString(cursor.getColumnIndex("content")));
				m.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				m.setImgpath(cursor.getString(cursor.getColumnIndex("imgpath")));
				m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				m.setNmsg_flag(cursor.getString(cursor.getColumnIndex("nmsg_flag")));
				m.setAuthorName(cursor.getString(cursor.getColumnIndex("authorName")));
				list.add(m);
			}
			cursor.close();
			return list;
		} else
			return list;
	}

	public void updateTopicBean(String flag,String id) {
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			// hasNmsg later looks for topics whose nmsg_flag is exactly the text "1".
			String updateString = " update tb_topic set nmsg_flag = ? where id = ?";
			database.execSQL(updateString, new Object[] { flag,id});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
	
	/**
	 * This read uses a writable handle inside a transaction that is never marked successful;
	 * ending it rolls back nothing, because nothing was written. The handle is closed before
	 * returning.
	 */
	public TopicBean serachTopicBean(String id){
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		List<TopicBean> o = null;
		if (database != null) {
			try {
				String queryString = "select * from tb_topic where id = ?";
				Cursor c = database.rawQuery(queryString, new String[] { String.valueOf(id) });
				o = getTopicBeanCursor(c);
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
		// id is the primary key, so the list holds zero or one topic; an empty result gives null.
		return o.size()>0 ? o.get(0) : null;
	}
	
	/**
	 * Returns true if any topic has nmsg_flag equal to the text "1", and false otherwise,
	 * including when the query throws.
	 */
	public boolean hasNmsg(){
		database = dbOpenHelper.getWritableDatabase();
		database.beginTransaction();
		if (database != null) {
			try {
				String queryString = "select * from tb_topic where nmsg_flag = '1'";
				Cursor cursor = database.rawQuery(queryString, null);
				if(cursor!=null && cursor.getCount()>0){
					cursor.close();
					// Returning here still runs the finally block, which ends the transaction and
					// closes the handle.
					return true;
				}else{
					// Marking success changes nothing on this path, because only a SELECT ran.
					database.setTransactionSuccessful();
					if (cursor != null) {
						cursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
		return false;
	}

}
