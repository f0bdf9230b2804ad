/*
 * Gives static access to three TaskQueue pools, built with 6, 3 and 3. execute submits to the
 * high-priority pool, and executeOnQueue submits to the query pool, which query, cancel and delete
 * also use. Result listeners are added to all three pools; error, progress and finish listeners
 * are added only to the query and secondary pools.
 */
package com.qihoo.express.download;

public final class TaskDispatcher {
	/**
	 * Used by execute, which BitmapLoader calls for image downloads.
	 */
	private static TaskQueue highPriorityPool = new TaskQueue(6);
	private static TaskQueue queryPool = new TaskQueue(3);
	private static TaskQueue secondaryPool = new TaskQueue(3);

	private static QueryDescription runOn(TaskQueue pool,
			TransferInfo transferInfo, ResultListener listener, Object tag)
			throws TaskException {
		// The returned description may already be completed; callers check that flag to decide
		// whether to wait for the listener.
		return pool.submit(transferInfo, listener, tag);
	}

	private static QueryDescription runOnPool(TaskQueue queue,
			TransferInfo transferInfo, ResultListener listener, Object tag)
			throws TaskException {
		return queue.submit(transferInfo, listener, tag);
	}

	public static QueryDescription execute(TransferInfo transferInfo,
			ResultListener listener, Object tag) throws TaskException {
		return TaskDispatcher.runOn(highPriorityPool, transferInfo, listener,
				tag);
	}

	public static QueryDescription executeOnQueue(TransferInfo transferInfo,
			ResultListener listener, Object tag) throws TaskException {
		return TaskDispatcher.runOnPool(queryPool, transferInfo, listener, tag);
	}

	public static QueryDescription executeSecondary(TransferInfo transferInfo,
			ResultListener listener, Object tag) throws TaskException {
		return TaskDispatcher.runOnPool(queryPool, transferInfo, listener,
				tag);
	}

	public static QueryDescription query(String strUrl, String strId)
			throws TaskException {
		// Looks up a transfer by URL and id without submitting it; startTask uses this to skip
		// files that are already downloaded.
		return queryPool.query(strUrl, strId);
	}

	public static void stopAll() {
		highPriorityPool.stopWorkers();
		queryPool.stopWorkers();
	}

	public static void addListener(ResultListener listener) {
		// Listeners on all pools see results from image loads and from queued transfers alike, so
		// each one checks the tag type.
		highPriorityPool.addStartListener(listener);
		queryPool.addStartListener(listener);
		secondaryPool.addStartListener(listener);
	}

	private static void removeListener(ResultListener listener) {
		highPriorityPool.removeStartListener(listener);
		queryPool.removeStartListener(listener);
		secondaryPool.removeStartListener(listener);
	}

	/**
	 * Failures in the high-priority pool reach no error listener registered here.
	 */
	public static void addErrorListener(ErrorListener errorListener) {
		queryPool.addErrorListener(errorListener);
		secondaryPool.addErrorListener(errorListener);
	}

	private static void removeErrorListener(ErrorListener errorListener) {
		queryPool.removeErrorListener(errorListener);
		secondaryPool.removeErrorListener(errorListener);
	}

	private static void addCallback(FinishCallback callback) {
		// Finish callbacks are stored through the pools' result-listener methods.
		queryPool.addResultListener(callback);
		secondaryPool.addResultListener(callback);
	}

	private static void removeCallback(FinishCallback callback) {
		queryPool.removeResultListener(callback);
		secondaryPool.removeResultListener(callback);
	}

	public static void addProgressListener(QueryProgressListener listener) {
		queryPool.addQueryListener(listener);
		secondaryPool.addQueryListener(listener);
	}

	private static void removeProgressListener(QueryProgressListener listener) {
		queryPool.removeQueryListener(listener);
		secondaryPool.removeQueryListener(listener);
	}

	public static void cancel(String strUrl) {
		// Acts on the query pool only; used by DownloadManager.pauseTask.
		queryPool.cancel(strUrl);
	}

	public static void delete(String strUrl, String strID) {
		// Cancels and removes by URL and id in the query pool; used by DownloadManager.deleteTask.
		queryPool.cancelAndRemove(strUrl, strID);
	}

}
