/*
 * Turns an upload reply in JSON into file metadata on a BaseResult. Because the constructor is
 * private, parse is the only way to build an instance. File fields are filled only when the
 * reply's errno is 0.
 */
package com.qihoo.express.model;

import com.qihoo.express.api.ResponseKeys;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileInfo extends BaseResult {
    private static final long serialVersionUID = -1191250363085957440L;
    private String fileHash;
    private String fileType;
    private long fileSize;
    private String fileName;
    private String fileThumb;
    private String fileUrl;

    private FileInfo(int errno, String errMsg, String fileHash, String fileType, long fileSize, String fileName,
            String fileThumb, String fileUrl) {
        super(errno, errMsg, null);
        this.fileHash = fileHash;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.fileThumb = fileThumb;
        this.fileUrl = fileUrl;
    }

    /**
     * Never throws and never returns null. A JSONException is printed, errno becomes -1, and the
     * object is built from whatever was read before it. Fields not yet reached keep their
     * defaults: 0 for fileSize, null for the strings.
     */
    public static FileInfo parse(String text) {
        // Example: {"errno":3,"errmsg":"x"} gives errno 3 and errMsg "x". data is never read, so
        // every file field keeps its default.
        int errno = 0;
        String errMsg = null;
        String fileHash = null;
        String fileType = null;
        long fileSize = 0;
        String fileName = null;
        String fileThumb = null;
        String fileUrl = null;

        try {
            JSONObject root = new JSONObject(text);
            errno = root.getInt(ResponseKeys.ERRNO);
            // errmsg is required even on success. {"errno":0} with no errmsg throws here, and the
            // result becomes errno -1.
            errMsg = root.getString(ResponseKeys.ERRMSG);
            if (errno == 0) {
                // The payload is only looked at on success. A missing data object or a missing key
                // inside it throws and turns the result into a failure.
                JSONObject data = root.getJSONObject(ResponseKeys.DATA);
                fileHash = data.getString(ResponseKeys.FILE_HASH);
                fileType = data.getString(ResponseKeys.FILE_TYPE);
                fileSize = data.getLong(ResponseKeys.FILE_SIZE);
                fileName = data.getString(ResponseKeys.FILE_NAME);
                fileThumb = data.getString(ResponseKeys.FILE_THUMB);
                fileUrl = data.getString(ResponseKeys.FILE_URL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Replaces any errno read earlier. A reply with errno 0 but a broken data object still
            // ends with isSuccess false.
            errno = -1;
        }

        return new FileInfo(errno, errMsg, fileHash, fileType, fileSize, fileName, fileThumb, fileUrl);
    }

    private void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    private void setFileType(String fileType) {
        this.fileType = fileType;
    }

    private void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    private void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private void setFileThumb(String fileThumb) {
        this.fileThumb = fileThumb;
    }

    private void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final String getFileHash() {
        return this.fileHash;
    }

    public final String getFileType() {
        return this.fileType;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getFileThumb() {
        return this.fileThumb;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }
}
