/*
 * Runs one HTTP exchange on whatever thread executes it. run opens a connection, which goes
 * direct, through the system proxy, or rewritten for a wap gateway. It then applies timeouts and
 * headers, lets the subclass configure the connection through prepareConnection, and for POST lets
 * it send a body through writeBody. The response is read either as a whole string or through the
 * supplied StreamParser. The outcome is stored in result and status, wrapped with userData in a
 * ResultHolder, and handed to the listener from the finally block, so a set listener gets one
 * onResult per run, even on failure.
 */
package com.qihoo.express.api;

import android.util.Log;

import com.qihoo.express.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public abstract class BaseHttpRequest implements Runnable {
    /**
     * Status codes put into the ResultHolder; only STATUS_OK is positive, and every failure kind
     * is a distinct negative value.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_CUSTOM_ERROR = -1;
    public static final int STATUS_BAD_RESPONSE = -2;
    public static final int STATUS_ERROR = -3;
    public static final int STATUS_OTHER_ERROR = -4;
    public static final int STATUS_TIMEOUT = -5;
    public static final int STATUS_NULL_RESULT = -100;

    public static final String TAG = "HttpRequest";

    protected String url;
    /**
     * Holder built at the end of run; null until run has finished once.
     */
    protected ResultHolder response = null;
    protected TaskListener callback;
    protected int status;
    protected Object result;
    /**
     * Only the value "POST" makes run call writeBody; a subclass using another method must set
     * this field before run.
     */
    protected String method = "POST";
    protected Map<String, String> headers;
    protected Object userData;
    protected StreamParser parser;

    public BaseHttpRequest(String url, Map<String, String> headers, TaskListener callback, StreamParser parser, Object userData) {
        this.callback = callback;
        this.url = url;
        this.headers = headers;
        this.userData = userData;
        this.parser = parser;
    }

    /**
     * Copies the stream to memory in 1 KB chunks until read returns -1, then decodes it with the
     * platform default charset via ByteArrayOutputStream.toString; the stream itself is closed by
     * run, not here.
     */
    private static Object readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len;
        byte[] buffer = new byte[1024];
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toString();
    }

    private String getUrl() {
        return url;
    }

    /**
     * Picks one of three routes from NetworkUtils: wap gateway, ordinary system proxy, or a direct
     * connection when no proxy is in use.
     */
    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn;
        URL url2 = new URL(url);
        if (NetworkUtils.isUsingProxy()) {
            if (NetworkUtils.isCmwap()) {
                // wap gateway: send to the proxy and pass the real host in X-Online-Host
                int pathStart = url.indexOf('/', 7);
                String host = url.substring(7, pathStart);
                StringBuffer sb = new StringBuffer("http://" + android.net.Proxy.getDefaultHost() + ":" + android.net.Proxy.getDefaultPort());
                sb.append(url.substring(pathStart));
                conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
                conn.setRequestProperty("X-Online-Host", host);
            } else {
                // Ordinary proxy: the URL is kept and only the socket is routed through the system
                // default proxy host and port.
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
                conn = (HttpURLConnection) url2.openConnection(proxy);
            }
        } else {
            conn = (HttpURLConnection) url2.openConnection();
        }
        return conn;
    }

    /**
     * Defaults are set first so that caller headers with the same name replace them, e.g. a
     * Content-Type in headers overrides application/octet-stream.
     */
    private void applyHeaders(HttpURLConnection conn) {
        conn.setConnectTimeout(NetworkUtils.getConnectTimeout());
        conn.setReadTimeout(NetworkUtils.getReadTimeout());
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("accept", "*/*");
        conn.setUseCaches(false);
        if (headers != null && headers.size() != 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    public abstract void prepareConnection(HttpURLConnection httpURLConnection) throws ProtocolException;

    public abstract void writeBody(HttpURLConnection httpURLConnection) throws IOException;

    @Override
    public void run() {
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            // the listener's start hook runs once before the request starts
            if (this.callback instanceof ResultCallbackAdapter) {
                ((ResultCallbackAdapter) this.callback).onRequestStart(this);
            }
            // When offline it waits 3 seconds once and then tries anyway; a connection failure
            // then lands in the catch blocks.
            if (!NetworkUtils.isOnline()) {
                Thread.sleep(3000L);
            }
            // Order matters: request properties and subclass setup must come before connect,
            // because HttpURLConnection rejects property changes once connected, and the body is
            // written only after connect.
            conn = openConnection(getUrl());
            applyHeaders(conn);
            prepareConnection(conn);
            conn.connect();
            if (this.method.equals("POST")) {
                writeBody(conn);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.status = STATUS_BAD_RESPONSE;
            }
            is = conn.getInputStream();
            // Without a parser the raw body string becomes the result.
            if (this.parser == null) {
                this.result = readStream(is);
            } else {
                // getContentLength is -1 when the server sends no length, and parsers receive that
                // value unchanged.
                this.result = this.parser.parse(is, conn.getContentLength(), this.userData);
            }
            // Parsers that catch their own errors return null, which ends up here as
            // STATUS_NULL_RESULT rather than as an exception status.
            if (result == null) {
                Log.i(TAG, "requestResult in HttpRequest == null");
                this.status = STATUS_NULL_RESULT;
            } else {
                this.status = STATUS_OK;
            }
        } catch (SocketTimeoutException e) {
            this.status = STATUS_TIMEOUT;
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            // RequestException is checked but declared by none of the calls above
            this.status = e instanceof RequestException ? STATUS_CUSTOM_ERROR : STATUS_ERROR;
            Log.e(TAG, e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Reached on every path, including an interrupted sleep; result keeps whatever was
            // assigned before a failure, null if parsing never completed.
            this.response = new ResultHolder(this.result, this.status, this.userData);
            if (this.callback != null) {
                this.callback.onResult(this.response);
            }
        }
    }
}
