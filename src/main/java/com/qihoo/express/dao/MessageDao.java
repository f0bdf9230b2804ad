/*
 * Stores and reads ExpressInfo records in a SQLite table named message, through one shared
 * instance. Rows are hidden and kept by flags: isdelete -1 hides a row from queryActive, retained
 * -1 marks it kept, and clearMessages removes only rows that carry both. Some writes run at once
 * on the caller's thread, while retainAsync and enqueueInsert post lists to a MessageHandler on a
 * private HandlerThread, which calls back into markRetained or insertIfAbsent. Each query or write
 * calls openDatabase first, which builds the helper lazily and reopens the database if it was
 * closed.
 */
package com.qihoo.express.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MessageDao
 * @Description: 数据库访问对象类
 * 
 */
public final class MessageDao {
	private static final String TAG = "MessageDao";
	/**
	 * Created lazily by getInstance and shared afterwards; it owns the worker thread and the
	 * database handle.
	 */
	private static MessageDao messageDao = null;
	 /**
	  * Message codes read by MessageHandler.handleMessage; each of the first four selects one DAO
	  * call there.
	  */
	 public final static int WHAT_INSERT_LIST = 0;
	 public final static int WHAT_DELETE_BY_ID = 1;
	 public final static int WHAT_MARK_DELETED = 2;
	 public final static int WHAT_UPDATE_RETAINED = 3;
	 public final static int WHAT_RESERVED = 4;
	 
	
	/**
	 * Worker thread and its Handler, set up once in the constructor; posted work runs in posting
	 * order on that single thread. Most writes are synchronized on this instance, so work from
	 * that thread and from caller threads does not interleave.
	 */
	HandlerThread thread = null;
	Handler handler = null;
	
	/**
	 * Opened lazily by openDatabase and kept open between calls; set back to null only by
	 * closeDatabase.
	 */
	private SQLiteDatabase database = null;
	private MessageDbHelper dbHelper;

	/**
	 * The thread is started before the handler is built, because getLooper needs a started thread
	 * to return its looper.
	 */
	private MessageDao() {
		thread=new HandlerThread(TAG);
		thread.start();
		handler=new MessageHandler(this,thread.getLooper());
	}
	
	/**
	 * Builds the instance on the first call and returns that same instance on later calls.
	 */
	public static MessageDao getInstance() {
		if (null == messageDao)
			messageDao = new MessageDao();
		return messageDao;
	}


	/**
	 * 由cursor转成ExpressInfo
	 * 
	 * @param cursor
	 */
	private static ExpressInfo cursorToMessage(Cursor cursor) {
		// Reads the cursor's current row by column name, so the query must select these columns;
		// the queries here pass a null projection, which selects all of them.
		ExpressInfo item = null;

		long _id = cursor.getLong(cursor.getColumnIndex("_id"));

		String msgid = cursor.getString(cursor
				.getColumnIndex("msgid"));
		String toid = cursor.getString(cursor
				.getColumnIndex("toid"));
		String title = cursor.getString(cursor
				.getColumnIndex("title"));

		String content = cursor.getString(cursor
				.getColumnIndex("content"));
		int isupload = cursor.getInt(cursor
				.getColumnIndex("isupload"));
		String signature = cursor.getString(cursor
				.getColumnIndex("signature"));

		String filetype = cursor.getString(cursor
				.getColumnIndex("filetype"));
		
		String filehash = cursor.getString(cursor
				.getColumnIndex("filehash"));

		String fileurl = cursor.getString(cursor
				.getColumnIndex("fileurl"));
		
		String filename = cursor.getString(cursor
                .getColumnIndex("filename"));
		String filethumb = cursor.getString(cursor
				.getColumnIndex("filethumb"));
		String fileshorturl = cursor.getString(cursor
                .getColumnIndex("fileshorturl"));
		
		long fileSize = cursor.getLong(cursor
				.getColumnIndex("filesize"));

		int status = cursor.getInt(cursor
				.getColumnIndex("status"));
		String createtime = cursor.getString(cursor
				.getColumnIndex("createtime"));
		String updatetime = cursor.getString(cursor
				.getColumnIndex("updatetime"));
		
		int _isdelete = cursor.getInt(cursor.getColumnIndex("isdelete"));
		// A negative isdelete (written as -1) maps to deleted true, and update and insert write
		// isDeleted() true back as -1, so the flag survives a round trip.
		boolean isdelete = _isdelete < 0 ? true : false;
		int retained = cursor.getInt(cursor.getColumnIndex("retained"));
		int msgtype = cursor.getInt(cursor.getColumnIndex("msgtype"));
		String _localpath = cursor.getString(cursor.getColumnIndex("localpath"));
		int _localstatus = cursor.getInt(cursor.getColumnIndex("localstatus"));
		String _localthumb = cursor.getString(cursor.getColumnIndex("localthumb"));
	
		// Fields the constructor does not take are set one by one afterwards.
		item = new ExpressInfo(msgid, toid, title, content, isupload,
				signature, fileurl, filename, filetype, filehash, filethumb, fileshorturl, fileSize, status,
				createtime, updatetime);
		
		//其余数据库字段
		item.setDeleted(isdelete);
		item.setRetained(retained);
		item.setMsgType(msgtype);
		item.setLocalPath(_localpath);
		item.setLocalStatus(_localstatus);
		item.setLocalThumb(_localthumb);
		// The row's _id is carried in rowId; update, insertIfAbsent and markRetained read
		// it back from there to address the row.
		item.setRowId(_id);
		return item;
	}

	/**
	 * 更新数据库中的某条记录，_id字段为记录的rowid
	 * 
	 * @param item
	 * @return 受影响的行数，失败返回-1
	 */
	public final synchronized long update(ExpressInfo item) {
		// Writes the same columns as insert, so an update replaces the whole row addressed by
		// rowId with the item's current state.
		long id = -1;
		if (item != null) {
			openDatabase();

			ContentValues values = new ContentValues();

			// The msgid column is filled from getMsgId(), so queryByMsgId matches on that
			// value.
			values.put("msgid", item.getMsgId());
			values.put("toid", item.getToId());
			values.put("title", item.getTitle());
			values.put("content", item.getContent());

			values.put("isupload", item.getIsUpload());
			values.put("signature", item.getSignature());
			values.put("fileurl", item.getFileUrl());
			values.put("filename", item.getFileName());
			values.put("filetype", item.getFileType());
			values.put("filehash", item.getFileHash());
			values.put("filethumb", item.getFileThumb());
			values.put("fileshorturl", item.getFileShortUrl());
			values.put("filesize", item.getFileSize());
			values.put("status", item.getStatus());
			values.put("createtime", item.getCreateTime());
			values.put("updatetime", item.getUpdateTime());

			// True is stored as -1 and false as 0, which queryActive (isdelete >= 0) and
			// queryDeleted (isdelete -1) rely on.
			values.put("isdelete", item.isDeleted()?-1:0);
			values.put("retained", item.getRetained());
			values.put("msgtype", item.getMsgType());
			values.put("localpath", item.getLocalPath());
			values.put("localstatus", item.getLocalStatus());
			values.put("localthumb", item.getLocalThumb());

			try {
				// Returns 0 when no row has the _id in rowId, and -1 only on a database
				// exception or a null item.
				id = database.update("message",
						values, "_id= ? ",
						new String[]{String.valueOf(item.getRowId())});
			} catch (Exception e) {
				LogUtil.error(TAG, "db exception:", e);
			}

		}
		return id;
	}

	/**
	 * 插入一个Item
	 * 
	 * @param item
	 * @return 新记录的rowid，失败返回-1
	 */
	public final synchronized long insert(ExpressInfo item) {
		// Holds the new row's rowid; SQLiteDatabase.insert itself returns -1 on failure, and a
		// thrown exception also leaves -1.
		long id = -1;
		if (item != null) {
			openDatabase();

			ContentValues values = new ContentValues();

			values.put("msgid", item.getMsgId());
			values.put("toid", item.getToId());
			values.put("title", item.getTitle());
			values.put("content", item.getContent());

			values.put("isupload", item.getIsUpload());
			values.put("signature", item.getSignature());
			values.put("fileurl", item.getFileUrl());
			values.put("filename", item.getFileName());
			values.put("filetype", item.getFileType());
			values.put("filehash", item.getFileHash());
			values.put("filethumb", item.getFileThumb());
			values.put("fileshorturl", item.getFileShortUrl());
			values.put("filesize", item.getFileSize());
			values.put("status", item.getStatus());
			values.put("createtime", item.getCreateTime());
			values.put("updatetime", item.getUpdateTime());

            values.put("isdelete", item.isDeleted()?-1:0);
            values.put("retained", item.getRetained());
            values.put("msgtype", item.getMsgType());
            values.put("localpath", item.getLocalPath());
            values.put("localstatus", item.getLocalStatus());
            values.put("localthumb", item.getLocalThumb());
            
			try {
				id = database.insert("message", null,
						values);
			} catch (Exception e) {
				LogUtil.error(TAG, "db exception:", e);
			}
		}
		return id;
	}


	/**
	 * 删除一个消息，使用id（数据库rowid）
	 * 
	 * @param itemId
	 */
	public final void removeById(long itemId) {
		// Unlike deleteById, this method is neither synchronized nor wrapped in a catch, so a
		// database exception reaches the caller.
		openDatabase();
		database.delete("message", 
				"_id = ? ", 
				new String[]{String.valueOf(itemId)});
	}

	/**
	 * 根据数据库rowid获取对应的消息实体
	 * 
	 * @param itemId
	 * @return 成功返回ExpressInfo，否则null
	 */
	private ExpressInfo queryById(long itemId) {
		// Returns the matching row, or null both when no row has this _id and when the query
		// throws.
		ExpressInfo item = null;
		Cursor cursor = null;

		try {
			openDatabase();

			cursor = database.query("message", null,
					"_id = ? ",
					new String[]{String.valueOf(itemId)}, null, null,
					"_id DESC ");

			if (cursor.moveToNext()) {
				item = cursorToMessage(cursor);
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		} finally {
			// Closed in finally so the cursor is released even when the read fails.
			if (null != cursor) {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * 批量检查数据库中是否存在，若不存在则插入
	 * 
	 * @param items
	 */
	synchronized void insertIfAbsent(List<ExpressInfo> items) {
		// A null or empty list does nothing.
		if (null == items || items.isEmpty()) {
			return;
		}
		// The list comes newest first; inserting from its end gives newer messages higher rowids,
		// the order queryActive reads them in.
		for (int i = items.size() - 1; i >= 0; i--) {
			ExpressInfo item = items.get(i);
			// 检查是否存在该rowid的记录
			if (null == queryById(item.getRowId())) {
				insert(item);
			}
		}
	}

	/**
	 * Runs insertIfAbsent on the caller's thread and logs any exception it raises instead of
	 * throwing it.
	 */
	public final synchronized void insertAll(List<ExpressInfo> items){
		try {
			insertIfAbsent(items);
		} catch (Exception e) {
			LogUtil.error(TAG,e.toString());
		}
	
	}
	
	/**
	 * 根据msgId查询消息
	 * 
	 * @param msgId
	 *            消息ID
	 */
	public final ExpressInfo queryByMsgId(String msgId) {
		// When several rows share the msgid, the _id DESC order returns the one with the highest
		// _id: for rows 3 and 8 with the same msgid, row 8 comes back. The result is null when
		// none match or the query fails.
		ExpressInfo item = null;
		Cursor cursor = null;

		try {
			openDatabase();

			cursor = database.query("message", null,
					"msgid = ? ", 
					new String[]{msgId}, null,
					null, "_id DESC ");

			if (cursor.moveToNext()) {
				item = cursorToMessage(cursor);
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return item;
	}
	
	/**
	 * isClearAll为true时先将全部记录标记为删除，再删除已删除且已保留的记录
	 */
	public final synchronized void clearMessages(boolean isClearAll) {

		// Worked case: with isClearAll true, rows (isdelete 0, retained -1) and (0, 0) become (-1,
		// -1) and (-1, 0); the first is deleted and the second stays as a hidden row. With false,
		// only rows already -1 in both columns are removed.
		openDatabase();

		try {
			if(isClearAll){
				ContentValues values = new ContentValues();
				// A null where clause updates every row.
				values.put("isdelete",-1);
				database.update("message",values,null,null);
			}
			database.delete("message", 
					"isdelete=-1 and retained=-1 ",null);
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		}
	}
	
	/**
	 * 检索所有可见消息
	 */
	public final List<ExpressInfo> queryActive() {
		Cursor cursor = null;
		openDatabase();
		// The list is never null; if reading fails partway, it holds the rows read before the
		// failure.
		List<ExpressInfo> items = new ArrayList<ExpressInfo>();
		try {
			// isdelete >= 0 keeps the visible rows, highest _id first.
			cursor = database.query("message", null,
					"isdelete >= ? ", 
					new String[]{"0"},
					null, null, "_id DESC " + "");

			while (cursor.moveToNext()) {
				items.add(cursorToMessage(cursor));
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}


	/**
	 * 检索所有已删除消息
	 */
	private List<ExpressInfo> queryDeleted() {
		// Lists rows with isdelete -1, highest _id first; a failure is only printed and returns
		// the rows read so far.
		Cursor cursor = null;
		openDatabase();
		List<ExpressInfo> items = new ArrayList<ExpressInfo>();
		try {
			cursor = database.query("message", null,
					"isdelete == ? ",
					new String[]{"-1"},
					null, null, "_id DESC ");

			while (cursor.moveToNext()) {
				items.add(cursorToMessage(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	
	private int countActive(){
		Cursor cursor = null;
		openDatabase();
		// Stays -1 if the query fails, so -1 means unknown rather than zero rows.
		int retValue = -1 ;
		try {
			cursor = database.query("message", null,
					"isdelete >= ? ", 
					new String[]{"0"},
					null, null, null);
			// Counts the cursor rows produced by the same filter queryActive uses.
			retValue = cursor.getCount();
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retValue;
	}
	
	public final synchronized void retainAsync(List<ExpressInfo> items){
		// The list itself, not a copy, goes into the message, so markRetained sees it as it is
		// when the worker thread runs.
		handler.obtainMessage(WHAT_UPDATE_RETAINED, items).sendToTarget();
	}
	
	
	/**
	 * 将列表中的记录标记为已保留(retained=-1)
	 */
	synchronized long markRetained(List<ExpressInfo> items) {
		// -1 means nothing was done (null or empty list, or a database exception); otherwise it
		// holds the number of rows changed.
		long numbers = -1;
		if (items == null || items.size() == 0) {
			return numbers;
		}
		openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("retained", -1);

			// Joins the rowIds with commas: rowIds 5, 7 and 9 give "_id in ( 5,7,9 ) ". The values
			// are longs, so no bind arguments are used.
			StringBuffer sb = new StringBuffer();
			sb.append(items.get(0).getRowId());
			for (int i = 1; i < items.size(); ++i) {
			    sb.append("," + items.get(i).getRowId());
			}
			String where = "_id in ( " + sb.toString() + " ) ";
			numbers = database.update("message", values, where, null);
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		}
		return numbers;
	}
	
	/**
	 * 检索retained为0且msgtype为0的消息
	 */
	public final List<ExpressInfo> queryRetained() {
		Cursor cursor = null;
		openDatabase();
		// Selects rows whose retained is still 0 and whose msgtype is 0, that is, rows
		// markRetained has not yet set, highest _id first; a failure is only printed.
		List<ExpressInfo> items = new ArrayList<ExpressInfo>();
		try {
			cursor = database.query("message", null,
					"retained == ? and msgtype =0 ",
					new String[]{String.valueOf(0)},
					null, null, 
					"_id DESC ");
			while (cursor.moveToNext()) {
				items.add(cursorToMessage(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
	 
	
	synchronized long markDeleted(long itemId){
		// Sets isdelete to -1, so queryActive skips the row and clearMessages can remove it once
		// retained is also -1. Returns the rows changed: 0 if the _id is absent, -1 on an
		// exception.
		long numbers = -1;
		openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("isdelete", -1);

			numbers = database.update("message", values, "_id = ? ",
					new String[]{String.valueOf(itemId)});
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		}
		return numbers;		
	}
	
	
	synchronized long deleteById(long itemId){
		// Removes the row outright and returns the rows deleted: 0 if the _id is absent, -1 on an
		// exception. MessageHandler calls it for WHAT_DELETE_BY_ID.
		long numbers = -1;
		openDatabase();
		try {
			numbers = database.delete("message",
					"_id = ? ", 
					new String[]{String.valueOf(itemId)});
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		}
		return numbers;
	}

	private synchronized void enqueueInsert(ExpressInfo itemId){
		// Wraps the single item in a list so it takes the WHAT_INSERT_LIST path and reaches
		// insertIfAbsent on the worker thread.
		List<ExpressInfo> info = new ArrayList<ExpressInfo>();
		info.add(itemId);
		handler.obtainMessage(WHAT_INSERT_LIST, info).sendToTarget();
	}
	
	
	private synchronized void openDatabase() {
		try {
			// The helper is made once and reused, and the database is fetched again when it is
			// null or closed. A failure is only logged and leaves database as it was, so the
			// caller's next call on it throws.
			if (null == dbHelper) {
				dbHelper = new MessageDbHelper();
			}
			if (null == database || !database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "db exception:", e);
		}
	}

	@SuppressWarnings("unused")
	private void closeDatabase() {
		// Clears both references so the next openDatabase builds a new helper and database.
		if (null != database) {
			database.close();
		}
		if (null != dbHelper) {
			dbHelper.close();
		}
		database = null;
		dbHelper = null;
	}
}
