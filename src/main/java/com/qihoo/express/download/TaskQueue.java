/*
 * Schedules download and upload transfers onto a fixed pool of TransferWorker threads. submit
 * starts the workers on first use, then usually adds a QueryTransaction to the shared queue and
 * calls notifyAll on it to wake any waiting thread. For a paused or cancelled download of the same
 * URL, submit instead hands a new transaction straight to that worker as its single pending task.
 * Downloads are matched by URL across each worker's current task, its pending task and the queue,
 * falling back to the DataCacher record by name. cancel and cancelAndRemove act on those same
 * three places.
 */
package com.qihoo.express.download;

import com.qihoo.express.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public final class TaskQueue implements ItemListener {
	/**
	 * Shared by every TaskQueue in the process and created once in the static block.
	 */
	static DownloadExecutor downloadExecutor = null;
	static UploadExecutor uploadExecutor = null;
	static String TAG = "TaskQueue";
	private HashSet<QueryProgressListener> queryListeners;
	/**
	 * Fixed size from the constructor; entries stay null until startWorkers runs and become null
	 * again in stopWorkers.
	 */
	private TransferWorker[] workers;
	private HashSet<ErrorListener> errorListeners;
	private HashSet<FinishCallback> resultListeners;
	private HashSet<ResultListener> startListeners;
	/**
	 * Guarded by synchronizing on the list itself; waiting threads are woken with notifyAll on it.
	 */
	LinkedList<QueryTransaction> queue;

	static {
		TaskQueue.downloadExecutor = new DownloadExecutor();
		TaskQueue.uploadExecutor = new UploadExecutor();
		TaskQueue.TAG = "TaskQueue";
	}

	public TaskQueue(final int workersCount) {
		this.startListeners = new HashSet<ResultListener>();
		this.queryListeners = new HashSet<QueryProgressListener>();
		this.resultListeners = new HashSet<FinishCallback>();
		this.errorListeners = new HashSet<ErrorListener>();
		this.queue = new LinkedList<QueryTransaction>();
		this.workers = null;
		// Only the array is made here, and no thread starts until the first submit. A count of 0
		// means no worker ever starts.
		this.workers = new TransferWorker[workersCount];
	}

	/**
	 * Builds a fresh download description from td with lengths zeroed and flags cleared, so the
	 * old description's progress is not carried over. A worker holds at most one pending task, and
	 * a second one throws RuntimeException.
	 */
	private static void assignToWorker(final TransferInfo td, final ResultListener listener,
			final Object cookie, final TransferWorker worker) {
		final QueryDescription qd = new QueryDescription();
		qd.totalLength = 0L;
		qd.currentLength = 0L;
		qd.url = td.url;
		qd.name = td.name;
		qd.headers = td.headers;
		qd.file = null;
		qd.executing = false;
		qd.completed = false;
		qd.type = td.type;
		final QueryTransaction tt = QueryTransaction.create(qd, listener, cookie);
		if (worker.next_task != null) {
			throw new RuntimeException("do not support multiple pending request.");
		}
		worker.next_task = tt;
	}

	/**
	 * url and headers are filled from td only when the description lacks them, so a cached
	 * description keeps its own. The type always comes from td.
	 */
	private void enqueue(final TransferInfo td, final ResultListener listener,
			final Object cookie, final QueryDescription qd) {
		if (qd.url == null) {
			qd.url = td.url;
		}
		if (qd.headers == null) {
			qd.headers = td.headers;
		}
		qd.type = td.type;
		final QueryTransaction tt = QueryTransaction.create(qd, listener, cookie);
		synchronized (this.queue) {
			this.queue.add(tt);
			this.queue.notifyAll();
		}
	}

	/**
	 * Searches the workers before the queue, and a worker's current task before its pending one.
	 * It returns the first transaction whose URL matches.
	 */
	private QueryTransaction findTransaction(final String url) {
		TransferWorker[] workers;
		for (int length = (workers = this.workers).length, i = 0; i < length; ++i) {
			final TransferWorker w = workers[i];
			if (w != null && w.current_task != null && w.current_task.task.url != null && w.current_task.task.url.equals(url)) {
				return w.current_task;
			}
			if (w != null && w.next_task != null && w.next_task.task.url != null && w.next_task.task.url.equals(url)) {
				return w.next_task;
			}
		}
		synchronized (this.queue) {
			final Iterator<QueryTransaction> it = this.queue.iterator();
			while (it.hasNext()) {
				final QueryTransaction transaction = it.next();
				if (transaction.task.url.equals(url)) {
					return transaction;
				}
			}
		}
		return null;
	}

	/**
	 * Calls onResult on every listener of the transaction with its URL, description and cookie; it
	 * is static, so it needs no queue instance.
	 */
	public static void notifyQueryComplete(final QueryTransaction transaction) {
		LogUtil.debug(TaskQueue.TAG, "notifyQueryComplete : " + transaction.status);
		if (transaction.listeners != null) {
			final Iterator<ResultListener> it = transaction.listeners.iterator();
			while (it.hasNext()) {
				final ResultListener listener = it.next();
				listener.onResult(transaction.task.url, transaction.task, transaction.cookie);
			}
		}
	}

	private synchronized void startWorkers() {
		// Checking the first slot means workers start only once, so later submits don't start more
		// threads until stopWorkers clears the slots. With an empty array the loop does nothing.
		if (this.workers.length <= 0 || this.workers[0] == null) {
			for (int i = 0; i < this.workers.length; ++i) {
				(this.workers[i] = new TransferWorker(this, "WorkerThread" + i)).start();
			}
		}
	}

	private void notifyQueryListeners(final QueryTransaction transaction) {
		final Iterator<QueryProgressListener> it = queryListeners.iterator();
		while (it.hasNext()) {
			final QueryProgressListener listener = it.next();
			listener.onProgress(transaction.task, transaction.cookie);
		}
	}

	public final QueryDescription submit(final TransferInfo td, final ResultListener listener, final Object cookie) throws TaskException {
		QueryDescription result = null;
		startWorkers();
		// Uploads skip the duplicate check and are always queued as a new transaction carrying the
		// file, response body and tag.
		if (td.type == TaskType.Upload) {
			final QueryDescription qd = new QueryDescription();
			qd.file = td.file;
			qd.type = td.type;
			qd.totalLength = 0L;
			qd.currentLength = 0L;
			qd.name = td.name;
			qd.data = td.responseBody;
			qd.tag = td.tag;
			this.enqueue(td, listener, cookie, qd);
		}
		else {
			final QueryTransaction transaction = findTransaction(td.url);
			if (transaction != null) {
				// An idle or running transfer for the same URL is shared: its description is
				// returned, and the new listener and cookie are not added to it.
				if (transaction.status == QueryTransaction.STATUS_RUNNING || transaction.status == QueryTransaction.STATUS_IDLE) {
					return transaction.task;
				}
				// For a paused or cancelled transfer, a new transaction becomes the same worker's
				// pending task and the old description is returned. That worker must not already
				// have a pending task.
				if (transaction.status == QueryTransaction.STATUS_CANCELLED) {
					assignToWorker(td, listener, cookie, transaction.worker);
					return transaction.task;
				}
				if (transaction.status == QueryTransaction.STATUS_PAUSED) {
					assignToWorker(td, listener, cookie, transaction.worker);
					return transaction.task;
				}
			}
			// With no active transaction, the cached record for td.name decides. A completed
			// record is returned without queueing; otherwise it is queued and returned. For
			// example, a file that is already fully downloaded returns its record with completed
			// true, and nothing runs.
			final QueryDescription desp = DataCacher.getInstance().queryTask(td.name);
			if (!desp.completed) {
				this.enqueue(td, listener, cookie, desp);
			}
			result = desp;
		}
		return result;
	}

	/**
	 * Uses the same order as submit, looking at the active transaction first and then the cache by
	 * name, but starts nothing.
	 */
	public final QueryDescription query(final String url, final String name) throws TaskException {
		final QueryTransaction transaction = findTransaction(url);
		return (transaction != null) ? transaction.task : DataCacher.getInstance().queryTask(name);
	}

	/**
	 * Cancels each started worker and clears its slot, which lets a later submit start a fresh set
	 * of workers.
	 */
	public final void stopWorkers() {
		for (int i = 0; i < this.workers.length; ++i) {
			if (this.workers[i] != null) {
				this.workers[i].cancel();
				this.workers[i] = null;
			}
		}
	}

	/**
	 * Each progress listener gets the description and cookie, the same as in notifyQueryListeners.
	 */
	@Override
	public final void onItem(final QueryTransaction transaction) {
		final Iterator<QueryProgressListener> it = this.queryListeners.iterator();
		while (it.hasNext()) {
			final QueryProgressListener listener = it.next();
			listener.onProgress(transaction.task, transaction.cookie);
		}
	}

	/**
	 * A null listener is ignored, and the set drops duplicates.
	 */
	public final void addStartListener(final ResultListener l) {
		if (l != null) {
			this.startListeners.add(l);
		}
	}

	public final void addErrorListener(final ErrorListener l) {
		if (l != null) {
			this.errorListeners.add(l);
		}
	}

	public final void addResultListener(final FinishCallback l) {
		if (l != null) {
			this.resultListeners.add(l);
		}
	}

	public final void addQueryListener(final QueryProgressListener l) {
		if (l != null) {
			this.queryListeners.add(l);
		}
	}

	/**
	 * On each worker checked, a matching pending task is cleared. A matching current task is
	 * marked paused and the search stops there, leaving the queue untouched. Otherwise the first
	 * matching queue entry is removed. The paused status lets a later submit of that URL hand it
	 * to the same worker again.
	 */
	public final void cancel(final String url) {
		TransferWorker[] workers;
		for (int length = (workers = this.workers).length, i = 0; i < length; ++i) {
			final TransferWorker w = workers[i];
			if (w != null) {
				if (w.next_task != null && w.next_task.task.url.equals(url)) {
					w.next_task = null;
				}
				if (w.current_task != null && w.current_task.task.url.equals(url)) {
					w.current_task.status = QueryTransaction.STATUS_PAUSED;
					return;
				}
			}
		}
		synchronized (this.queue) {
			final Iterator<QueryTransaction> it = this.queue.iterator();
			while (it.hasNext()) {
				final QueryTransaction transaction = it.next();
				if (transaction.task.url.equals(url)) {
					it.remove();
					break;
				}
			}
		}
	}

	public final void notifyResultListeners(final QueryTransaction transaction) {
		// Result listeners are iterated, but none of them is called.
		final Iterator<FinishCallback> it = this.resultListeners.iterator();
		while (it.hasNext()) {
			it.next();
		}
	}

	public final void removeStartListener(final ResultListener l) {
		if (l != null) {
			this.startListeners.remove(l);
		}
	}

	public final void removeErrorListener(final ErrorListener l) {
		if (l != null) {
			this.errorListeners.remove(l);
		}
	}

	public final void removeResultListener(final FinishCallback l) {
		if (l != null) {
			this.resultListeners.remove(l);
		}
	}

	public final void removeQueryListener(final QueryProgressListener l) {
		if (l != null) {
			this.queryListeners.remove(l);
		}
	}

	/**
	 * Works like cancel, but marks a current task cancelled, removes every matching queue entry,
	 * and then deletes the cached record found by filePath. A match on a running task returns
	 * before that deletion, and a TaskException from the lookup is ignored.
	 */
	public final void cancelAndRemove(final String url, final String filePath) {
		TransferWorker[] workers;
		for (int length = (workers = this.workers).length, i = 0; i < length; ++i) {
			final TransferWorker w = workers[i];
			if (w != null) {
				if (w.next_task != null && w.next_task.task.url.equals(url)) {
					w.next_task = null;
				}
				if (w.current_task != null && w.current_task.task.url.equals(url)) {
					w.current_task.status = QueryTransaction.STATUS_CANCELLED;
					return;
				}
			}
		}
		synchronized (this.queue) {
			final Iterator<QueryTransaction> it = this.queue.iterator();
			while (it.hasNext()) {
				final QueryTransaction transaction = it.next();
				if (transaction.task.url.equals(url)) {
					it.remove();
				}
			}
		}
		try {
			DataCacher.getInstance().deleteDescription(DataCacher.getInstance().queryTask(filePath));
		}
		catch (TaskException ex) {}
	}

	/**
	 * Each error listener gets only the cookie, not the description.
	 */
	public final void notifyErrorListeners(final QueryTransaction transaction) {
		final Iterator<ErrorListener> it = this.errorListeners.iterator();
		while (it.hasNext()) {
			final ErrorListener listener = it.next();
			listener.onError(transaction.cookie);
		}
	}
}
