/*
 * Names the message table and its columns as string constants. MessageDbHelper writes the same
 * names out literally in its CREATE TABLE and migration SQL rather than reading them from here, so
 * renaming a column means changing both places. The declaration order here also differs from the
 * table's column order, and the version 5 migration relies on the table's order.
 */
package com.qihoo.express.dao;

public interface MessageColumns {
	String TABLE_NAME = "message";
	/**
	 * The table's autoincrementing integer primary key.
	 */
	String COLUMN_ID = "_id";
	String COLUMN_MSG_ID = "msgid";
	String COLUMN_TO_ID = "toid";
	String COLUMN_TITLE = "title";
	String COLUMN_CONTENT = "content";
	String COLUMN_IS_UPLOAD = "isupload";
	String COLUMN_SIGNATURE = "signature";
	String COLUMN_FILE_URL = "fileurl";
	String COLUMN_FILE_NAME = "filename";
	String COLUMN_FILE_TYPE = "filetype";
	String COLUMN_FILE_HASH = "filehash";
	String COLUMN_FILE_THUMB = "filethumb";
	String COLUMN_FILE_SHORT_URL = "fileshorturl";
	String COLUMN_FILE_SIZE = "filesize";
	String COLUMN_STATUS = "status";
	String COLUMN_CREATE_TIME = "createtime";
	String COLUMN_UPDATE_TIME = "updatetime";
	String COLUMN_IS_DELETE = "isdelete";
	String COLUMN_RETAINED = "retained";
	String COLUMN_MSG_TYPE = "msgtype";
	String COLUMN_LOCAL_STATUS = "localstatus";
	String COLUMN_LOCAL_PATH = "localpath";
	String COLUMN_LOCAL_THUMB = "localthumb";
}
