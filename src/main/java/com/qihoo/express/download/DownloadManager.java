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
	 * Keyed by the TransferInfo itself, so lookups depend on TransferInfo equality.
	 */
	private static HashMap<TransferInfo, TransferInfo> tasks = new HashMap<TransferInfo, TransferInfo>();
	private static ResultListener listener;
	private static QueryProgressListener progressListener;
	private static ErrorListener errorListener;

	public static Bitmap loadBitmap(String strURL, BitmapCallback callback) {
		return BitmapLoader.loadBitmapWithZoom(strURL, 3, callback);
	}

	private static QueryDescription queryTask(String strUrl, String strID)
			throws TaskException {
		return TaskDispatcher.query(strUrl, strID);
	}

	/**
	 * Only recorded tasks with status 1 are moved to 5 and announced. Others keep their status.
	 */
	public static void abortAll() {
		TaskDispatcher.stopAll();
		Iterator<TransferInfo> iterator = tasks.keySet().iterator();

		while (iterator.hasNext()) {
			TransferInfo d2 = (TransferInfo) iterator.next();
			if (d2.status == 1) {
				d2.status = 5;
				notifyStatus(d2);
			}
		}
	}

	/**
	 * An empty url is ignored. The TransferInfo is also passed as the tag, which is how the shared
	 * listeners find it again.
	 */
	public static void startTask(TransferInfo d0) {
		if (!TextUtils.isEmpty(d0.url)) {
			int i1 = d0.status;
			// Progress is kept only when the previous status is 2 (set by pauseTask) or 5
			// (failure). Any other status restarts from zero.
			if (i1 != 2 && i1 != 5) {
				d0.totalLen = 0;
				d0.currentLen = 0;
			}
			d0.status = 1;
			// Stamped only once, so restarts keep the original start time that StartTimeComparator
			// sorts on.
			if (d0.downloadStart == 0L) {
				d0.downloadStart = System.currentTimeMillis();
			}
			try {
				// If the query pool already reports completion, the task is marked 3 and never
				// enqueued. A query failure is only logged and the download proceeds.
				QueryDescription query = DownloadManager.queryTask(d0.url,
						d0.name);
				if (query.completed) {
					d0.status = 3;
					DownloadManager.notifyStatus(d0);
					return;
				}
			} catch (TaskException e2) {
				e2.printStackTrace();
			}
			// Avoids a second announcement when the task was already running.
			if (i1 != 1) {
				DownloadManager.notifyStatus(d0);
			}
			// The three listeners are created and registered once, on first use, and are shared by
			// every task.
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
				QueryDescription description = TaskDispatcher.executeOnQueue(d0,
						listener, d0);
				if (description.completed) {
					d0.status = 3;
					notifyStatus(d0);
				}
			} catch (TaskException e1) {
				d0.status = 5;
				notifyStatus(d0);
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

	/**
	 * The copy is taken under the lock, so listeners may add or remove themselves during a
	 * callback.
	 */
	private static HashSet<StatusListener> copyStatusListeners() {
		HashSet<StatusListener> set1 = new HashSet<StatusListener>();
		synchronized (statusListeners) {
			Iterator<StatusListener> iterator = statusListeners.iterator();
			while (iterator.hasNext()) {
				set1.add((StatusListener) iterator.next());
			}
			return set1;
		}
	}

	/**
	 * Records the task before notifying. The sleep blocks the caller about 100 ms on every call.
	 */
	static void notifyStatus(TransferInfo d0) {
		recordTask(d0);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		Iterator<StatusListener> iterator = copyStatusListeners().iterator();

		while (iterator.hasNext()) {
			iterator.next().onStatusChanged(d0);
		}
		LogUtil.debug(TAG, "notifyStatusListeners : " + d0.status);
	}

	/**
	 * Like startTask, but without the completion pre-check, and submitted through
	 * executeSecondary.
	 */
	public static void resumeTask(TransferInfo info) {
		if (!TextUtils.isEmpty(info.url)) {
			int i1 = info.status;
			if (i1 != 2 && i1 != 5) {
				info.totalLen = 0;
				info.currentLen = 0;
			}
			info.status = 1;
			if (info.downloadStart == 0L) {
				info.downloadStart = System.currentTimeMillis();
			}
			if (i1 != 1) {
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
			} catch (TaskException e1) {
				info.status = 5;
				notifyStatus(info);
			}
		}
	}

	public static void pauseTask(TransferInfo info) {
		if (!TextUtils.isEmpty(info.url)) {
			TaskDispatcher.cancel(info.url);
			info.status = 2;
			notifyStatus(info);
		}
	}

	/**
	 * Timestamps are zeroed so a later start stamps a fresh downloadStart.
	 */
	private static void deleteTask(TransferInfo task) {
		if (!TextUtils.isEmpty(task.url)) {
			TaskDispatcher.delete(task.url, task.name);
			task.status = 4;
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
			Iterator<TaskObserver> iterator = taskListeners.iterator();
			while (iterator.hasNext()) {
				set.add(iterator.next());
			}
			return set;
		}
	}

	/**
	 * Only a status-1 task is added. Any other status only merges into an existing entry, so a
	 * task never started is never recorded.
	 */
	final static void recordTask(TransferInfo task) {
		TransferInfo obj = (TransferInfo) tasks.get(task);
		if (task.status == 1) {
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
			((TaskObserver) iterator.next()).onTaskChanged(task);
	}
}
