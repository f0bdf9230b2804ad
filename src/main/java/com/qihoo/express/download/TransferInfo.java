/*
 * Holds one transfer's identity, local path and progress as a serializable value. Two instances
 * are equal when they share a non-null url, and hashCode uses only the url so the two agree.
 * mergeProgress copies progress fields from another instance in place and returns this.
 */
package com.qihoo.express.download;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Represents a single download item.
 */
public final class TransferInfo implements Serializable {

	private static final long serialVersionUID = -822925769826957688L;

	/**
	 * Read once when the class loads, so paths built from it do not follow a later storage change.
	 */
	public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final Comparator<TransferInfo> BY_NAME = new NameComparator();
    public static final Comparator<TransferInfo> BY_COMPLETED_TIME = new CompletedTimeComparator();
    public static final Comparator<TransferInfo> BY_START_TIME = new StartTimeComparator();
    

	/**
	 * The values of status.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_STOPPED = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_DELETED = 4;
	public static final int STATUS_ERROR = 5;

	public TaskType type = TaskType.Download;
	/** The category. */
	public String category;

	/** The url. */
	public String url;

	/** The name. */
	public String name;

	/** The file path. */
	public String filePath;

	/** The status: one of the STATUS_ values */
	public int status;

	/** current length */
	public long currentLen;

	/** total length */
	public long totalLen;

	/** started time. */
	public long downloadStart;

	/** stopped time. */
	public long downloadFinish;

	/** headers **/
	public HashMap<String, String> headers;
	
	/**the local file*/
    public File file;
    
    public Object tag;
	
    /**
     * response body.
     */
    public byte[] responseBody;

	public TransferInfo(String cat, String url, String name) {
		super();
		this.category = cat;
		this.url = url;
		this.name = name;

		// -1 matches none of the STATUS_ values, so a new item reports no known status.
		this.status = -1;
		this.totalLen = 0;
		this.currentLen = 0;

		this.downloadStart = 0;
		this.downloadFinish = 0;
		// Points into the same .express/cache directory that DataCacher uses, named by the item
		// name.
		this.filePath = STORAGE_ROOT+"/.express/cache/"+name;
	}

	/**
	 * Copies identity, progress and times but not type, filePath, file, tag or responseBody;
	 * headers becomes the same map object, not a copy.
	 */
	private TransferInfo copyFrom(TransferInfo other) {
		this.url = other.url;
		this.currentLen = other.currentLen;

		this.downloadStart = other.downloadStart;
		this.downloadFinish = other.downloadFinish;

		this.status = other.status;
		this.totalLen = other.totalLen;
		this.headers = other.headers;
		this.name = other.name;
		this.category = other.category;
		return this;
	}
	
	/**
	 * Takes only progress, status, type and response body from other, leaving url, name and
	 * headers as they are.
	 */
	public TransferInfo mergeProgress(TransferInfo other){
		this.currentLen = other.currentLen;
		this.status = other.status;
		this.totalLen = other.totalLen;
		this.type = other.type;
		this.responseBody = other.responseBody;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		boolean result = o instanceof TransferInfo;
		if (!result)
			return false;
		else {
			TransferInfo info = (TransferInfo) o;
			// An item with a null url equals only itself.
			return this.url != null && this.url.equals(info.url) ? true
					: false;
		}
	}

	@Override
	public int hashCode() {
		int result = 0;
		// A null url hashes to 0, which agrees with equals, since equals never pairs two instances
		// through a null url.
		if (this.url != null) {
			result += this.url.hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("AppInfo[");
		sb.append("url:").append(url).append(", ");
		sb.append("name:").append(name).append(", ");
		sb.append("currentLen:").append(currentLen).append(", ");
		sb.append("header:").append(headers).append(", ");
		sb.append("status:").append(status).append(", ");
		sb.append("totalLen:").append(totalLen).append(", ");
		sb.append("download_start:").append(downloadStart).append(", ");
		sb.append("download_finish:").append(downloadFinish).append(", ");
		sb.append("]");
		return sb.toString();
	}
}
