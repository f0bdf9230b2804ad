/*
 * Holds the shared state for transfers: it starts, resumes, pauses and aborts TransferInfo tasks
 * through TaskDispatcher and broadcasts their changes. Each status change goes through
 * notifyStatus, which records the task in the tasks map and calls every StatusListener on a copy
 * of the set, so listeners may register or unregister during a notification. The three dispatcher
 * listeners are created lazily by the first start or resume and then reused, so each is registered
 * once. Progress from the pools reaches TaskObservers through DownloadProgressListener.
 */
package com.qihoo.express.download;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.express.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class DownloadManager {
	static String TAG = "ExecuteManager";

	private static HashSet<StatusListener> statusListeners = new HashSet<StatusListener>();
	private static HashSet<TaskObserver> taskListeners = new HashSet<TaskObserver>();
	/**
	 * Maps each task to its stored instance, so an equal TransferInfo merges its progress into the
	 * stored object; lookups depend on TransferInfo's equals and hashCode.
	 */
	private static HashMap<TransferInfo, TransferInfo> tasks = new HashMap<TransferInfo, TransferInfo>();
	private static ResultListener listener;
	private static QueryProgressListener progressListener;
	private static ErrorListener errorListener;

	public static Bitmap loadBitmap(String strURL, BitmapCallback callback) {
		// Public bitmap loads always use zoom factor 3.
		return BitmapLoader.loadBitmapWithZoom(strURL, 3, callback);
	}

	private static QueryDescription queryTask(String strUrl, String strID)
			throws TaskException {
		return TaskDispatcher.query(strUrl, strID);
	}

	public static void abortAll() {
		TaskDispatcher.stopAll();
		// Only tasks already recorded in the map are visited, and only running ones become errors.
		Iterator<TransferInfo> iterator = tasks.keySet().iterator();

		while (iterator.hasNext()) {
			TransferInfo info = iterator.next();
			if (info.status == TransferInfo.STATUS_RUNNING) {
				info.status = TransferInfo.STATUS_ERROR;
				notifyStatus(info);
			}
		}
	}

	public static void startTask(TransferInfo info) {
		if (!TextUtils.isEmpty(info.url)) {
			int previousStatus = info.status;
			// A stopped or errored task keeps its lengths so progress carries on; any other prior
			// status restarts from zero.
			if (previousStatus != TransferInfo.STATUS_STOPPED && previousStatus != TransferInfo.STATUS_ERROR) {
				info.totalLen = 0;
				info.currentLen = 0;
			}
			info.status = TransferInfo.STATUS_RUNNING;
			// The start time is set on the first start only and kept across restarts.
			if (info.downloadStart == 0L) {
				info.downloadStart = System.currentTimeMillis();
			}
			try {
				// If the pool already reports the file complete, the task is marked completed and
				// nothing is queued.
				QueryDescription query = DownloadManager.queryTask(info.url,
						info.name);
				if (query.completed) {
					info.status = TransferInfo.STATUS_COMPLETED;
					DownloadManager.notifyStatus(info);
					return;
				}
			} catch (TaskException e) {
				e.printStackTrace();
			}
			// Skips a second RUNNING notification when the task was already running.
			if (previousStatus != TransferInfo.STATUS_RUNNING) {
				DownloadManager.notifyStatus(info);
			}
			if (listener == null) {
				listener = new DownloadCompletedListener();
				TaskDispatcher.addListener(listener);
			}
			if (progressListener == null) {
				progressListener = new DownloadProgressListener();
				TaskDispatcher.addProgressListener(progressListener);
			}
			if (errorListener == null) {
				errorListener = new QueryErrorListener();
				TaskDispatcher.addErrorListener(errorListener);
			}
			try {
				// The task is its own tag, so the listeners update this same object as results and
				// progress arrive.
				QueryDescription description = TaskDispatcher.executeOnQueue(info,
						listener, info);
				if (description.completed) {
					info.status = TransferInfo.STATUS_COMPLETED;
					notifyStatus(info);
				}
			} catch (TaskException e) {
				// A failed submission marks the task as errored and broadcasts that.
				info.status = TransferInfo.STATUS_ERROR;
				notifyStatus(info);
			}
		}
	}

	public static void addTaskListener(TaskObserver observer) {
		if (observer != null) {
			synchronized (taskListeners) {
				taskListeners.add(observer);
			}
		}
	}

	public static void addStatusListener(StatusListener observer) {
		if (observer != null) {
			synchronized (statusListeners) {
				statusListeners.add(observer);
			}
		}
	}

	private static HashSet<StatusListener> copyStatusListeners() {
		HashSet<StatusListener> set = new HashSet<StatusListener>();
		synchronized (statusListeners) {
			Iterator<StatusListener> iterator = statusListeners.iterator();
			while (iterator.hasNext()) {
				set.add(iterator.next());
			}
			return set;
		}
	}

	/**
	 * Recording comes first so the map is current when listeners run; the caller's thread then
	 * sleeps 100 ms before any listener is called.
	 */
	static void notifyStatus(TransferInfo info) {
		recordTask(info);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Iterating a copy keeps the lock off while listeners run.
		Iterator<StatusListener> iterator = copyStatusListeners().iterator();

		while (iterator.hasNext()) {
			iterator.next().onStatusChanged(info);
		}
		LogUtil.debug(TAG, "notifyStatusListeners : " + info.status);
	}

	public static void resumeTask(TransferInfo info) {
		// Same state reset and listener setup as startTask, but with no check for an already
		// finished file, and the task is submitted through executeSecondary.
		if (!TextUtils.isEmpty(info.url)) {
			int previousStatus = info.status;
			if (previousStatus != TransferInfo.STATUS_STOPPED && previousStatus != TransferInfo.STATUS_ERROR) {
				info.totalLen = 0;
				info.currentLen = 0;
			}
			info.status = TransferInfo.STATUS_RUNNING;
			if (info.downloadStart == 0L) {
				info.downloadStart = System.currentTimeMillis();
			}
			if (previousStatus != TransferInfo.STATUS_RUNNING) {
				notifyStatus(info);
			}
			if (listener == null) {
				listener = new DownloadCompletedListener();
				TaskDispatcher.addListener(listener);
			}
			if (progressListener == null) {
				progressListener = new DownloadProgressListener();
				TaskDispatcher.addProgressListener(progressListener);
			}
			if (errorListener == null) {
				errorListener = new QueryErrorListener();
				TaskDispatcher.addErrorListener(errorListener);
			}
			try {
				TaskDispatcher.executeSecondary(info, listener, info);
			} catch (TaskException e) {
				info.status = TransferInfo.STATUS_ERROR;
				notifyStatus(info);
			}
		}
	}

	public static void pauseTask(TransferInfo info) {
		if (!TextUtils.isEmpty(info.url)) {
			// Cancels by URL in the pool, then reports STOPPED; a later start or resume keeps the
			// lengths of a stopped task.
			TaskDispatcher.cancel(info.url);
			info.status = TransferInfo.STATUS_STOPPED;
			notifyStatus(info);
		}
	}

	private static void deleteTask(TransferInfo task) {
		if (!TextUtils.isEmpty(task.url)) {
			// After the pool cancels and removes the transfer, lengths and both timestamps are
			// zeroed, so a later start records a new start time.
			TaskDispatcher.delete(task.url, task.name);
			task.status = TransferInfo.STATUS_DELETED;
			task.currentLen = 0;
			task.totalLen = 0;
			task.downloadFinish = 0L;
			task.downloadStart = 0L;
			DownloadManager.notifyStatus(task);
		}
	}

	public static void removeTaskListener(TaskObserver observer) {
		if (observer != null) {
			synchronized (taskListeners) {
				taskListeners.remove(observer);
			}
		}
	}

	public static void removeStatusListener(StatusListener statusListener) {
		if (statusListener != null) {
			synchronized (statusListeners) {
				statusListeners.remove(statusListener);
			}
		}
	}

	final static HashSet<TaskObserver> copyTaskListeners() {
		HashSet<TaskObserver> set = new HashSet<TaskObserver>();
		synchronized (taskListeners) {
			// The snapshot is taken under the lock so callers can iterate it without holding the
			// lock.
			Iterator<TaskObserver> iterator = taskListeners.iterator();
			while (iterator.hasNext()) {
				set.add(iterator.next());
			}
			return set;
		}
	}

	final static void recordTask(TransferInfo task) {
		// Only a RUNNING task is added when absent; other statuses only update an existing entry
		// through mergeProgress. For example, a task first seen as COMPLETED is never stored.
		TransferInfo obj = tasks.get(task);
		if (task.status == TransferInfo.STATUS_RUNNING) {
			if (obj != null) {
				obj.mergeProgress(task);
			} else {
				tasks.put(task, task);
			}
		} else if (obj != null) {
			obj.mergeProgress(task);
		}
	}

	private final static void notifyTaskListeners(TransferInfo task) {
		DownloadManager.recordTask(task);
		Iterator<TaskObserver> iterator = copyTaskListeners().iterator();
		while (iterator.hasNext())
			iterator.next().onTaskChanged(task);
	}
}
