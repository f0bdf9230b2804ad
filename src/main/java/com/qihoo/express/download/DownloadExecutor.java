/*
 * Performs one HTTP GET for a queued transaction and streams the body into the transaction's local
 * file, resuming from the length already on disk when the server answers with partial content.
 * Progress is written into the shared description and reported to the ItemListener about every
 * hundredth of the total. The loop stops early once another thread sets the transaction to paused
 * or cancelled. Every path that returns gives null; failures surface as exceptions, including any
 * status other than 200 or 206.
 */
package com.qihoo.express.download;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.qihoo.express.util.LogUtil;
import com.qihoo.express.util.NetworkUtils;

/**
 * 负责原始的http请求.
 *
 */
public final class DownloadExecutor {
	

    static final String TAG = "DownloadExecutor";
    /**
     * Zero leaves the HTTP library's default timeout in place; any other value is applied to each
     * new client.
     */
    public int connectTimeout = 60 * 1000; //60s
    public int socketTimeout = 60 * 1000;  //60s
    public String userAgent;

    /**
     * 下载文件到本地.
     */
    public byte[] download(QueryTransaction transaction, ItemListener listener) throws Exception {
        LogUtil.debug(TAG, "execute url:"+transaction.task.url);
        QueryDescription description = transaction.task;
        if(description.file==null){
            LogUtil.error(TAG, "cannot determine where to save the file");
            return null;
        }else{
            LogUtil.debug(TAG, "save file to " + description.file.getAbsolutePath());
        }
        //配置一些基本参数
        HttpParams params = new BasicHttpParams();
        
        if(connectTimeout!=0){
        	HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        }
        if(socketTimeout!=0){
        	HttpConnectionParams.setSoTimeout(params, socketTimeout);
        }
        
        // When a proxy is in use, routes the request through the system's default proxy host and
        // port.
        if (NetworkUtils.isUsingProxy()) {
            String proxy_host = android.net.Proxy.getDefaultHost();
            int proxy_port = android.net.Proxy.getDefaultPort();
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxy_host, proxy_port));
        }

        HttpClient client = new DefaultHttpClient(params);

        HttpGet request = new HttpGet(transaction.task.url);  //取得HttpGet对象：
        if (userAgent != null) {
            request.addHeader("User-Agent", userAgent);
        }
        if(transaction.task.headers!=null){
            for(Entry<String, String> entry : transaction.task.headers.entrySet()){
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        //content-range
        if(description.currentLength > 0){
            // Asks for the rest of the file from the resume point: with 4096 bytes on disk the
            // header is "bytes=4096-".
            request.addHeader("RANGE", "bytes=" + description.currentLength + "-");
        }
        HttpResponse response = client.execute(request);    // 执行请求

        StatusLine statusline = response.getStatusLine();    //拿到status
        if (statusline.getStatusCode() != HttpStatus.SC_OK && statusline.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
            LogUtil.debug(TAG, "wrong status code: " + statusline.getStatusCode());
            client.getConnectionManager().shutdown();
            throw new Exception("wrong status code.");
        }
        boolean append = true;
        // A 200 reply to a ranged request carries the whole body, so the file is overwritten from
        // byte 0 and the resume point reset instead of appending a second copy.
        if(description.currentLength>0 && statusline.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT){//服务器不支持断点续传.
            LogUtil.warn(TAG, "Don't support continue transferring from breakpoint!");
            append = false;
            description.currentLength = 0;
        }
        HttpEntity entity = response.getEntity();
        Header contentType = entity.getContentType();
        // A text content type is only logged; the body is still saved to the file.
        if (contentType != null && contentType.getValue() != null && contentType.getValue().contains("text")) {
            LogUtil.warn(TAG, "ContentType:" + contentType.getValue());
        }
        InputStream is = entity.getContent();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(description.file, append);
            byte[] block = new byte[1024];
            int offset;
            // The total is filled from Content-Length only when none is known; a resumed task
            // keeps the total read from its meta file.
            if (description.totalLength == 0) {
				description.totalLength = entity.getContentLength();
			}
            long bufferedLen = 0;
            // Progress is reported after roughly each 1% of the total: for 500000 bytes the
            // threshold is 5000, so with 1024-byte reads a report follows every fifth block.
            long threshold = description.totalLength/100;
            while ((offset = is.read(block)) != -1) {
                fos.write(block, 0, offset);
                transaction.task.currentLength += offset; //increment the breakpoint.
                bufferedLen += offset;
                if (bufferedLen >= threshold) {
                    LogUtil.debug(TAG, transaction.task.name+" : "+transaction.task.currentLength+"/"+transaction.task.totalLength);
                	listener.onItem(transaction);
                	bufferedLen=0;
                }
                // Checked after every block, so a pause or cancel from another thread stops the
                // transfer within one read; the bytes already written stay in the file for
                // resuming.
                if (transaction.status == QueryTransaction.STATUS_PAUSED || transaction.status == QueryTransaction.STATUS_CANCELLED) {
                    break;
                }
            }
            // Only a read that reached end of stream marks the transaction done; a break leaves
            // offset at the last block size. The task counts as completed when the received length
            // reaches the total.
            if (offset == -1) {
                LogUtil.debug(TAG, transaction.task.name+" : "+transaction.task.currentLength+"/"+transaction.task.totalLength);
                transaction.task.completed = (transaction.task.currentLength>=transaction.task.totalLength);
                transaction.status = QueryTransaction.STATUS_DONE;
                listener.onItem(transaction);
            }
        } finally {
            // Runs on success, break and exception alike, closing the file and releasing the
            // connection.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                // ignore
            }
            try {
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                // ignore
            }
        }
        return null;
    }
}
