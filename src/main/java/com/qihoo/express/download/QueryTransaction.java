/*
 * One queued or running transfer as TaskQueue and its workers track it. It holds the task
 * description, the listeners to notify on completion, a caller cookie passed back to them, the
 * current status and the owning worker. TaskQueue gets instances from create, both when queueing
 * and when handing a task straight to a worker.
 */
package com.qihoo.express.download;

import java.util.HashSet;
import java.util.Map;

public final class QueryTransaction {
	/**
	 * The values of status.
	 */
	static final int STATUS_IDLE = 0;
	static final int STATUS_RUNNING = 1;
	static final int STATUS_PAUSED = 2;
	static final int STATUS_CANCELLED = 3;
	static final int STATUS_DONE = 4;
	/**
	 * Holds one of the STATUS_ constants. TaskQueue.submit shares a transaction while it is idle
	 * or running, and replaces it on the same worker when it is paused or cancelled.
	 */
	int status;
	QueryDescription task;
	/**
	 * This is a set, so a listener added twice is notified only once.
	 */
	HashSet<ResultListener> listeners;
	Object cookie;
	TransferWorker worker;
	TaskType type;
	
	public QueryTransaction() {
		// Download by default; create overwrites this with task.type.
		this.type = TaskType.Download;
	}
	
	/**
	 * Starts idle with at most one listener. The type comes from task.type, so task must not be
	 * null.
	 */
	public static QueryTransaction create(final QueryDescription task, final ResultListener listener, final Object cookie) {
		final QueryTransaction qt = new QueryTransaction();
		if (qt.listeners == null) {
			qt.listeners = new HashSet<ResultListener>();
		}
		if (listener != null) {
			qt.listeners.add(listener);
		}
		qt.task = task;
		qt.cookie = cookie;
		qt.status = STATUS_IDLE;
		qt.type = task.type;
		return qt;
	}
	
	private String getKey() {
		return this.task.url;
	}
	
	private void addListener(final ResultListener l) {
		if (this.listeners == null) {
			this.listeners = new HashSet<ResultListener>();
		}
		if (l != null) {
			this.listeners.add(l);
		}
	}
	
	private Map<String, String> getHeaders() {
		return this.task.headers;
	}
	
	@Override
	public final String toString() {
		return new StringBuffer("QueryTransaction(status:").append(this.status).append(',').append("desp:").append(this.task).append(',').append("cookie:").append(this.cookie).append(',').append("worker:").append(this.worker).append(')').toString();
	}
}
