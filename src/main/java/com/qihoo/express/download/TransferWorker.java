/*
 * Runs transfers one at a time on its own thread. It takes the next transaction, either handed
 * over in next_task or removed from the shared queue list, marks it running, and carries out a
 * download through the shared download executor or a multipart upload inline. Whatever the
 * outcome, the finally block decides what to keep: a cancelled task loses its cached data,
 * downloads get their meta saved for resuming, paused tasks are reported as results and completed
 * ones as complete. cancel pauses the current task and interrupts the thread, which ends the wait
 * for work or the loop.
 */
package com.qihoo.express.download;

import android.net.Proxy;

import java.nio.charset.Charset;
import java.util.Map.Entry;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

import com.qihoo.express.util.LogUtil;
import com.qihoo.express.util.NetworkUtils;

/**
 * 工作线程，依次从队列中取出任务执行下载或上传.
 */
final class TransferWorker extends Thread {

    /**
     * Read by cancel from other threads; set before each task runs and cleared in the finally
     * block.
     */
    QueryTransaction current_task;
    /**
     * When set, it is taken before the shared queue on the next turn of the loop.
     */
    QueryTransaction next_task;//依次执行任务
    final TaskQueue queue;

    public TransferWorker(TaskQueue queue, String name) {
        super(name);
        this.queue = queue;
    }

    /**
     * Pausing rather than cancelling keeps the cached data; the interrupt makes a waiting worker
     * return, and otherwise the loop sees the flag before taking the next task.
     */
    void cancel() {
        if (current_task != null) {
            current_task.status = QueryTransaction.STATUS_PAUSED;
        }
        next_task = null;
        interrupt();
    }

    public final void run() {
        while (!isInterrupted()) {
            if (next_task == null) {
                // Waiting on the list releases its lock; a producer has to notify on the same list
                // for the worker to wake, and emptiness is checked again after each wake.
                synchronized (queue.queue) {
                    while (queue.queue.isEmpty()) {
                        try {
                            queue.queue.wait();
                        } catch (InterruptedException e) {
                            // An interrupt during the wait ends the thread.
                            return;
                        }
                    }
                    current_task = queue.queue.removeFirst();
                }
            } else {
                current_task = next_task;
                next_task = null;
            }
            if (current_task != null) {
                current_task.worker = this;
                current_task.status = QueryTransaction.STATUS_RUNNING;
                try {
                    // A task without a local file is looked up in the cache by name, which also
                    // picks up any resume point and meta data on disk.
                    if (current_task.task.file == null) {
                        current_task.task = DataCacher.getInstance().queryTask(current_task.task.name);
                    }
                    if(current_task.type==TaskType.Download){
                        // Download progress and completion are reported to the queue, which serves
                        // as the ItemListener here.
                        current_task.task.data = TaskQueue.downloadExecutor.download(current_task, queue);
                    }else{
                        // Upload path: builds a multipart POST in the same way as
                        // UploadExecutor.upload, using that executor's timeouts and user agent.
                        QueryDescription target = current_task.task;
                        UploadExecutor executor = TaskQueue.uploadExecutor;
                        QueryTransaction transaction = current_task;
                        ItemListener listener = queue;
                        LogUtil.debug(UploadExecutor.TAG, "execute url:" + transaction.task.url);
                        QueryDescription description = transaction.task;
                        byte[] result;
                        if (description.file == null) {
                            LogUtil.error(UploadExecutor.TAG, "cannot determine where to save the file");
                            result = null;
                        } else {
                            LogUtil.debug(UploadExecutor.TAG, "upload file: " + description.file.getAbsolutePath());
                            HttpParams params = new BasicHttpParams();
                            if (executor.connectTimeout != 0) {
                                HttpConnectionParams.setConnectionTimeout(params, executor.connectTimeout);
                            }
                            if (executor.socketTimeout != 0) {
                                HttpConnectionParams.setSoTimeout(params, executor.socketTimeout);
                            }
                            if (NetworkUtils.isUsingProxy()) {
                                params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
                                        new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
                            }
                            HttpClient client = new DefaultHttpClient(params);
                            BasicHttpContext localContext = new BasicHttpContext();
                            HttpPost request = new HttpPost(transaction.task.url);
                            if (executor.userAgent != null) {
                                request.addHeader("User-Agent", executor.userAgent);
                            }
                            if (transaction.task.headers != null) {
                                for (Entry<String, String> entry : transaction.task.headers.entrySet()) {
                                    request.addHeader(entry.getKey(), entry.getValue());
                                }
                            }
                            // The entity reports bytes sent to the listener, which can abort the
                            // request on pause or cancel, or throw when the device is offline.
                            ProgressEntity multipartEntity = new ProgressEntity(
                                    new UploadProgressListener(executor, transaction, listener, request));
                            multipartEntity.addPart("mobile", new StringBody("1", Charset.forName("UTF-8")));
                            multipartEntity.addPart("Filename", new StringBody(transaction.task.name, Charset.forName("UTF-8")));
                            multipartEntity.addPart("attach", new FileBody(transaction.task.file, transaction.task.name, "image/jpeg", "UTF-8"));
                            // The file size is the total, so progress reports can be compared
                            // against it.
                            transaction.task.totalLength = transaction.task.file.length();
                            request.setEntity(multipartEntity);
                            HttpResponse response = client.execute(request, localContext);
                            StatusLine statusline = response.getStatusLine();
                            if (statusline.getStatusCode() != HttpStatus.SC_OK && statusline.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                                LogUtil.debug(UploadExecutor.TAG, "wrong status code: " + statusline.getStatusCode());
                                client.getConnectionManager().shutdown();
                                throw new Exception("wrong status code.");
                            }
                            // Any 200 or 206 reply marks the upload done before the response body
                            // is read.
                            transaction.task.completed = true;
                            transaction.status = QueryTransaction.STATUS_DONE;
                            listener.onItem(transaction);
                            result = EntityUtils.toByteArray(response.getEntity());
                            client.getConnectionManager().shutdown();
                        }
                        target.data = result;
                    }
                } catch (Exception e) {
                    // Any failure, including a bad status, goes to the error listeners; the status
                    // is left as it was, so the finally block still saves or reports according to
                    // that status.
                    LogUtil.error(TaskQueue.TAG, "error in workerThread: " + e.toString());
                    queue.notifyErrorListeners(current_task);
                } finally {
                    // A cancelled task has its data and meta files removed instead of its state
                    // saved.
                    if (current_task.status == QueryTransaction.STATUS_CANCELLED) {
                        try {
                            DataCacher.getInstance().deleteDescription(current_task.task);
                        } catch (TaskException e) {
                            // ignore
                        }
                    } else {
                        //save the download state locally so that it can be resumed.
                        if(current_task.type==TaskType.Download){
                            try {
                                // Saved after every download, even after an error, recording the
                                // total, url and completed flag; the resume point itself comes
                                // from the file size when queryTask reads it back.
                                DataCacher.getInstance().saveDescription(current_task.task);
                            } catch (TaskException e) {
                                // ignore
                            }
                        }
                        // Paused tasks are handed to the result listeners, while done tasks were
                        // already reported through onItem during the transfer.
                        if (current_task.status == QueryTransaction.STATUS_PAUSED) {
                            queue.notifyResultListeners(current_task);
                        }
                        // Completion is announced through a static notifier on the queue class.
                        if (current_task.task.completed) {
                            TaskQueue.notifyQueryComplete(current_task);
                        }
                    }
                    // Cleared so a later cancel no longer touches the finished task.
                    current_task = null;
                }
            }
        }
    }
}
