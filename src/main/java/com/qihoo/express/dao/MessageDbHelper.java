/*
 * Opens the local SQLite database send.db at schema version 6, creating the message table on first
 * use and migrating an older copy when the stored version is lower. A database at version 4 or
 * below is rebuilt empty, while version 5 rows are copied into the new layout.
 */
package com.qihoo.express.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.express.MyApplication;
import com.qihoo.express.util.LogUtil;

public final class MessageDbHelper extends SQLiteOpenHelper {
	private static final String databaseName = "send.db";

	public MessageDbHelper() {
		this(databaseName, 6);
	}

	private MessageDbHelper(int databaseVersion) {
		this(databaseName, databaseVersion);
	}

	private MessageDbHelper(String databaseName, int databaseVersion) {
		super(MyApplication.getInstance(), databaseName, null, databaseVersion);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Column order matters here: the version 5 migration fills the 18 columns from msgid to
		// retained by position.
		db.execSQL("CREATE TABLE message("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msgid TEXT, "
				+ "toid TEXT, "
				+ "title TEXT, "
				+ "content TEXT, "
				+ "isupload INTEGER, "
				+ "signature TEXT, "
				+ "fileurl TEXT, "
				+ "filename TEXT, "
				+ "filetype TEXT, "
				+ "filehash TEXT, "
				+ "filethumb TEXT, "
				+ "fileshorturl TEXT, "
				+ "filesize INTEGER, "
				+ "status INTEGER, "
				+ "createtime INTEGER, "
				+ "updatetime INTEGER, "
				+ "isdelete INTEGER, "
				+ "retained INTEGER, "
				+ "msgtype INTEGER, "
				+ "localpath TEXT, "
				+ "localthumb TEXT, "
				+ "localstatus INTEGER "
				+ ")");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug("DB", "oldVersion:" + oldVersion + ";newVersion:" + newVersion);
		// With version 6, only stored versions 1 to 5 reach this method, so the two branches cover
		// every upgrade.
		if (oldVersion <= 4 ){
			db.execSQL("DROP TABLE message");
			onCreate(db);
		} else if (oldVersion == 5) {
            // Copy the old rows into the new schema; on failure start over with an empty table
            try {
                db.execSQL("ALTER TABLE message RENAME TO temp");
                onCreate(db);
                // SELECT * must yield exactly the 18 listed columns in this order; any other count
                // raises an error and sends control to the catch block. Copied rows get fresh _id
                // values, and msgtype, localpath, localthumb and localstatus stay NULL.
                db.execSQL("INSERT INTO message"
                        + " ( msgid, toid, title, content, isupload, signature, fileurl, filename, filetype, filehash, filethumb, fileshorturl, filesize, status, createtime, updatetime, isdelete, retained ) "
                        + " SELECT * FROM temp");
                db.execSQL("DROP TABLE temp");
            } catch (Exception e) {
                LogUtil.error("DBHelper", "db upgrade exception:", e);
                // IF EXISTS because the failure may have come before the rename created temp.
                db.execSQL("DROP TABLE IF EXISTS temp");
                db.execSQL("DROP TABLE message");
                onCreate(db);
            }
		}
	}
}
