/*
 * Holds the JSON field names used when reading server replies. For example, FileInfo.parse and
 * PushConfig.parse read errno and errmsg at the top level and their fields inside the nested data
 * object.
 */
package com.qihoo.express.api;

public interface ResponseKeys {
    /**
     * PushConfig.parse reads USER, PASSWORD and CID_PREFIX from the data object of a push
     * configuration reply.
     */
    public final static String USER = "u";
    public final static String PASSWORD = "p";
    public final static String CID_PREFIX = "cid_pre";
    public final static String STATUS = "status";
    public final static String DATA = "data";
    /**
     * ERRNO and ERRMSG are read at the top level of a reply. DATA names the nested object that
     * holds the payload.
     */
    public final static String ERRNO = "errno";
    public final static String ERRMSG = "errmsg";
    public final static String TO_ID = "toid";
    public final static String DEV_ID = "devid";
    public final static String DEV_TYPE = "devtype";
    public final static String TO_KEY = "tokey";
    public final static String PERMIT_CODE = "permitcode";
    public final static String CREATE_TIME = "createtime";
    public final static String MSG_ID = "msgid";
    public final static String TITLE = "title";
    public final static String CONTENT = "content";
    public final static String SIGNATURE = "signature";
    public final static String IS_UPLOAD = "isupload";
    public final static String FILE_URL = "fileurl";
    public final static String FILE_NAME = "filename";
    public final static String FILE_TYPE = "filetype";
    public final static String FILE_HASH = "filehash";
    public final static String FILE_THUMB = "filethumb";
    public final static String FILE_SHORT_URL = "fileshorturl";
    public final static String FILE_SIZE = "filesize";
    public final static String UPDATE_TIME = "updatetime";
    public final static String NEED_PERMIT = "needpermit";
    /**
     * PushConfig.parse reads IP and PORT as strings.
     */
    public final static String IP = "ip";
    public final static String PORT = "port";
}
