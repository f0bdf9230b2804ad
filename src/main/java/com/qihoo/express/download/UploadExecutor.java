/*
 * Sends a local file as a multipart POST with the form fields mobile, Filename and attach,
 * reporting progress through an UploadProgressListener that can abort the request. A 200 or 206
 * reply marks the transaction done, notifies the listener and returns the response body as bytes;
 * any other status shuts the client down and throws. The worker thread reads connectTimeout,
 * socketTimeout and userAgent from the shared instance for its own upload path.
 */
package com.qihoo.express.download;

import java.nio.charset.Charset;
import java.util.Map.Entry;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.content.ContentBody;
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
 * 负责原始的http请求.
 *
 */
public final class UploadExecutor {

    static final String TAG = "UploadExecutor";
    /**
     * Zero skips setting the timeout, so the library default applies.
     */
    public int connectTimeout = 60 * 1000; //60s
    public int socketTimeout = 60 * 1000;  //60s
    public String userAgent;

    /**
     * 上传文件.
     */
    private byte[] upload(QueryTransaction transaction, ItemListener listener) throws Exception {
        LogUtil.debug(TAG, "execute url:"+transaction.task.url);
        QueryDescription description = transaction.task;
        if(description.file==null){
            LogUtil.error(TAG, "cannot determine where to save the file");
            return null;
        }else{
            LogUtil.debug(TAG, "upload file: "+description.file.getAbsolutePath());
        }
      //配置一些基本参数
        HttpParams params = new BasicHttpParams();

        if (connectTimeout != 0) {
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        }
        if (socketTimeout != 0) {
            HttpConnectionParams.setSoTimeout(params, socketTimeout);
        }

        if (NetworkUtils.isUsingProxy()) {
            String proxy_host = android.net.Proxy.getDefaultHost();
            int proxy_port = android.net.Proxy.getDefaultPort();
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxy_host, proxy_port));
        }

        HttpClient client = new DefaultHttpClient(params);

        BasicHttpContext localContext = new BasicHttpContext();
        HttpPost request = new HttpPost(transaction.task.url);  //取得HttpPost对象：
        if (userAgent != null) {
            request.addHeader("User-Agent", userAgent);
        }
        if(transaction.task.headers!=null){
            for(Entry<String, String> entry : transaction.task.headers.entrySet()){
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // Add form data
        ProgressListener progressListener = new UploadProgressListener(this, transaction, listener,
                request);
        // The listener gets the running byte count from the entity and may abort this request,
        // which is why the request is passed to it.
        ProgressEntity multipartEntity = new ProgressEntity(progressListener);

        multipartEntity.addPart("mobile", new StringBody("1", Charset.forName("UTF-8")));

        multipartEntity.addPart("Filename", new StringBody(transaction.task.name, Charset.forName("UTF-8")));

        // The attachment is always sent with the image/jpeg type and the task name as its file
        // name.
        ContentBody attachContent = new FileBody(transaction.task.file,transaction.task.name, "image/jpeg", "UTF-8");
        multipartEntity.addPart("attach", attachContent);
        // The total is the file size, set before sending so progress can be measured against it.
        transaction.task.totalLength = transaction.task.file.length();

        request.setEntity(multipartEntity);

        // 以多部件表单形式发起http请求
        HttpResponse response = client.execute(request, localContext);// 执行请求

        StatusLine statusline = response.getStatusLine(); // 拿到status
        // Success is reported through onItem before the body is read; the connection manager is
        // shut down only after the body has been copied into memory.
        if (statusline.getStatusCode() == HttpStatus.SC_OK || statusline.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
            // result即为请求返回的结果
            transaction.task.completed = true;
            transaction.status = QueryTransaction.STATUS_DONE;
            listener.onItem(transaction);
            byte[] result = EntityUtils.toByteArray(response.getEntity());
            client.getConnectionManager().shutdown();
            return result;
        } else {
            LogUtil.debug(TAG, "wrong status code: " + statusline.getStatusCode());
            client.getConnectionManager().shutdown();
            throw new Exception("wrong status code.");
        }
    }
}
