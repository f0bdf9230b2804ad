/*
 * Holds the state of one transfer as a pool reports it: whether it is completed or executing, the
 * local file, byte counts, raw data and the caller's tag. Listeners read totalLength and
 * currentLength to update a TransferInfo, and data becomes the task's response body.
 */
package com.qihoo.express.download;

import java.io.File;
import java.util.Map;

public final class QueryDescription {
	public TaskType type;
	public boolean completed;
	public boolean executing;
	public File file;
	public Map<String, String> headers;
	public String name;
	public long currentLength;
	public long totalLength;
	public String url;
	/**
	 * Response bytes, which DownloadCompletedListener copies into the task's responseBody.
	 */
	public byte[] data;
	public Object tag;

	/**
	 * Copies url, name, headers and type from the task and starts with zero lengths, no file and
	 * neither flag set.
	 */
	private static QueryDescription fromTask(TransferInfo transferInfo) {
		QueryDescription descriptor = new QueryDescription();
		descriptor.totalLength = 0L;
		descriptor.currentLength = 0L;
		descriptor.url = transferInfo.url;
		descriptor.name = transferInfo.name;
		descriptor.headers = transferInfo.headers;
		descriptor.file = null;
		descriptor.executing = false;
		descriptor.completed = false;
		descriptor.type = transferInfo.type;
		return descriptor;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.append("QueryDescription(")
				.append("isCompleted: ")
				.append(this.completed)
				.append(", isExecuting: ")
				.append(this.executing)
				.append(", url: ")
				.append(this.url)
				.append(", name: ")
				.append(this.name)
				.append(", len: ")
				.append(this.totalLength)
				.append(", current: ")
				.append(this.currentLength)
				.append(")")
				.toString();
	}
}
