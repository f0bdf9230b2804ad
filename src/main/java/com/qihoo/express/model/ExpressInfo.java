/*
 * Merges a message's server fields with its local storage and download state. Server fields come
 * from either constructor, from copyFrom, or in part from updateFromFileInfo after an upload.
 * Local fields change only through their setters. getTask lazily builds a TransferInfo from msgId,
 * fileUrl and the name from getSaveName, which joins the last path segment of fileName with an MD5
 * of fileUrl.
 */
package com.qihoo.express.model;

import android.text.TextUtils;

import com.qihoo.express.download.TransferInfo;
import com.qihoo.express.util.Md5Utils;

/**
 * One message: title, text, attached file metadata, and local download state. compareTo
 * orders entries by msgId, newest first.
 */
public final class ExpressInfo extends BaseResult implements Comparable {
    private static final long serialVersionUID = 4728900437243306258L;

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_FINISHED = 1;

    /**
     * retained, deleted, task, localStatus, localPath, localThumb, msgType and rowId are local
     * state. The constructors and copyFrom never touch them.
     */
    private int retained = 0;

    private boolean deleted = false;

    private String createTime;
    private String updateTime;

    /**
     * Null until getTask builds it or setTask assigns it. Once set, it is kept even if fileUrl
     * changes later.
     */
    private TransferInfo task = null;

    /**
     * The server-supplied status, separate from BaseResult's errno and from localStatus.
     */
    private int status;

    private int localStatus;
    private String localPath;
    private String localThumb;

    private int msgType = 0;

    private String msgId;
    private String toId;
    private String title;
    private String content;
    private int isUpload;
    private String signature;
    private String fileUrl;
    private String fileName;
    private String fileType;
    private String fileHash;
    private String fileThumb;
    private String fileShortUrl;
    private long fileSize;

    private void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    private void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    private void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    private void setToId(String toId) {
        this.toId = toId;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setSignature(String signature) {
        this.signature = signature;
    }

    private void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    private void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private void setFileType(String fileType) {
        this.fileType = fileType;
    }

    private void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    private void setFileThumb(String fileThumb) {
        this.fileThumb = fileThumb;
    }

    private void setFileShortUrl(String fileShortUrl) {
        this.fileShortUrl = fileShortUrl;
    }

    private void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    private void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Passes errno and errMsg through to BaseResult, so a result built this way can report
     * failure.
     */
    public ExpressInfo(int errno, String errMsg, String msgId, String toId, String title, String content, int isUpload,
            String signature, String fileUrl, String fileName, String fileType, String fileHash, String fileThumb,
            String fileShortUrl, long fileSize, int status, String createTime, String updateTime) {
        super(errno, errMsg, null);
        this.msgId = msgId;
        this.toId = toId;
        this.title = title;
        this.content = content;
        this.isUpload = isUpload;
        this.signature = signature;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileHash = fileHash;
        this.fileThumb = fileThumb;
        this.fileShortUrl = fileShortUrl;
        this.fileSize = fileSize;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
    
    /**
     * Fixes errno to 0, so isSuccess is always true for objects built this way.
     */
    public ExpressInfo(String msgId, String toId, String title, String content, int isUpload, String signature,
            String fileUrl, String fileName, String fileType, String fileHash, String fileThumb, String fileShortUrl,
            long fileSize, int status, String createTime, String updateTime) {
        super(0, null, null);
        
        this.msgId = msgId;
        this.toId = toId;
        this.title = title;
        this.content = content;
        this.isUpload = isUpload;
        this.signature = signature;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileHash = fileHash;
        this.fileThumb = fileThumb;
        this.fileShortUrl = fileShortUrl;
        this.fileSize = fileSize;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getToId() {
        return toId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public String getSignature() {
        return signature;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getFileThumb() {
        return fileThumb;
    }

    public String getFileShortUrl() {
        return fileShortUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    // Lazily creates the transfer task once a file URL is known
    public final TransferInfo getTask() {
        // TextUtils.isEmpty treats both null and "" as empty, so no task exists without a URL.
        // After the first build, the cached task is returned as it is.
        if (task == null && !TextUtils.isEmpty(fileUrl)) {
            task = new TransferInfo(msgId, fileUrl, getSaveName());
        }
        return task;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setRetained(int retained) {
        this.retained = retained;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setTask(TransferInfo task) {
        this.task = task;
    }

    /**
     * Overwrites only the six file fields. msgId, title, signature, fileShortUrl and any cached
     * task stay unchanged. fileInfo must not be null.
     */
    public void updateFromFileInfo(FileInfo fileInfo) {
        this.fileHash = fileInfo.getFileHash();
        this.fileName = fileInfo.getFileName();
        this.fileSize = fileInfo.getFileSize();
        this.fileThumb = fileInfo.getFileThumb();
        this.fileType = fileInfo.getFileType();
        this.fileUrl = fileInfo.getFileUrl();
    }

    /**
     * Copies all sixteen server fields from info. errno, errMsg, data, rowId, the task and the
     * other local state keep their current values.
     */
    public void copyFrom(ExpressInfo info) {
        this.msgId = info.msgId;
        this.toId = info.toId;
        this.title = info.title;
        this.content = info.content;
        this.isUpload = info.isUpload;
        this.signature = info.signature;
        this.fileUrl = info.fileUrl;
        this.fileName = info.fileName;
        this.fileType = info.fileType;
        this.fileHash = info.fileHash;
        this.fileThumb = info.fileThumb;
        this.fileShortUrl = info.fileShortUrl;
        this.fileSize = info.fileSize;
        this.status = info.status;
        this.createTime = info.createTime;
        this.updateTime = info.updateTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getRowId() {
        return rowId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Stays 0 until setRowId is called.
     */
    private long rowId;

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getRetained() {
        return retained;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public void setLocalThumb(String localThumb) {
        this.localThumb = localThumb;
    }

    @Override
    public final int compareTo(Object another) {
        // Throws ClassCastException when another is not an ExpressInfo.
        return compareMsgIds((ExpressInfo) another);
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns 0 when either msgId is null or not a number, so such entries compare equal to
     * everything. The long difference is narrowed to int. A gap larger than 2147483647 wraps and
     * can flip the sign.
     */
    private int compareMsgIds(ExpressInfo entry) {
        int different = 0;
        try {
            // Example: if this.msgId is "100" and the other's is "250", the result is 150, which
            // is positive, so the entry with "250" sorts first. A null or non-numeric id makes
            // parseLong throw, and the catch leaves 0.
            different = (int) (Long.parseLong(entry.msgId) - Long.parseLong(this.msgId));
        } catch (Exception ignore) {
            
        }
        return different;
    }

    // Local file name: original name + "_" + MD5 of the URL, keeping the extension
    public String getSaveName() {
        String saveName;
        // Keeps only the part after the last '/' or '\\'. For example, "dir/a.tar.gz" becomes
        // "a.tar.gz".
        String name = fileName == null ? null : lastPathSegment(fileName);
        if (!TextUtils.isEmpty(name)) {
            // Uses the last dot, so only the final extension survives. For example, "a.tar.gz"
            // gives base "a.tar", extension ".gz" and a save name of "a.tar_" plus the hash plus
            // ".gz". For ".bashrc", dotIndex is 0, so the name becomes "_" plus the hash plus
            // ".bashrc".
            int dotIndex = name.lastIndexOf(".");
            if (dotIndex != -1) {
                String exp = name.substring(dotIndex);
                String baseName = name.substring(0, dotIndex);
                // The hash depends only on fileUrl, so the same URL always yields the same suffix.
                saveName = baseName + "_" + Md5Utils.md5Hex(fileUrl) + exp;
            } else {
                saveName = name + "_" + Md5Utils.md5Hex(fileUrl);
            }
        } else {
            // Taken when fileName is null, empty or ends in a separator. For example, "dir/"
            // leaves an empty segment, so the hash alone is the name.
            saveName = Md5Utils.md5Hex(fileUrl);
        }
        
        return saveName;
    }

    private static String lastPathSegment(String name) {
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return sep == -1 ? name : name.substring(sep + 1);
    }
    
    /**
     * Returns the text after the last dot of the full fileName without the dot, for example "gz"
     * for "a.tar.gz". Returns null when fileName is empty or has no dot.
     */
    public String getFileExtension() {
        String extension = null;
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) { 
                extension = fileName.substring(dotIndex + 1);
            }
        }
        
        return extension;
    }
    
}
