/*
 * Asks an HTTP endpoint whether an update exists and turns the reply into an UpdateInfo.
 * checkUpdate sends a GET to the configured URL through fetchStream, reads only the first line of
 * a 200 response as UTF-8 and hands it to parseUpdateInfo. Every failure along that path ends as a
 * null result rather than an exception. The URL and optional proxy are plain instance fields read
 * on each call, so setUrl and setProxy must run before checkUpdate to take effect.
 */
package com.qihoo.appupdate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.logging.Logger;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Sent as the User-Agent header on every request fetchStream makes.
     */
    private static final String userAgent = "Appupdate model";

    /**
     * Default endpoint; setUrl replaces it, and checkUpdate reads it again on every call.
     */
    private String updateUrl = "http://updates.example/android/update_check.html";

    /**
     * Public, so callers can also write it directly. fetchStream applies it only when its host is
     * non-null and its port is above zero.
     */
    public ProxyConfig proxy;

    /**
     * Gates every logger call in this class; when it is false, nothing here logs.
     */
    private static final boolean DEBUG = UpdateConfig.DEBUG;

    /**
     * Returns null for a null line, for unparsable JSON, or for a reply without a positive
     * verCode, a verName and a url. For example, {"verCode":3,"verName":"1.2","url":"u"} yields
     * code 3, an empty description and md5, and minVersionCode -1. The same object with verCode 0
     * yields null.
     */
    private static UpdateInfo parseUpdateInfo(String json) {
        if (json == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        if (DEBUG) {
            logger.warning(json);
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);

            // The -1 fallback makes a missing verCode fail the positivity check below, just as 0
            // or a negative value does.
            int verCode = obj.optInt("verCode", -1);
            // The null fallback lets the check below tell an absent key from a present one; an
            // empty string still passes.
            String verName = obj.optString("verName", null);
            String url = obj.optString("url", null);
            if (verCode <= 0 || verName == null || url == null) {
                return null;
            }

            info.versionCode = verCode;
            info.versionName = verName;
            info.url = url;
            // Optional fields: an absent key becomes an empty string here, or -1 for minVerCode,
            // never null.
            info.description = obj.optString("description");
            info.md5 = obj.optString("md5");
            info.minVersionCode = obj.optInt("minVerCode", -1);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * Uses a fresh client on each call and returns the body stream only for status 200. Any other
     * status, exception or error gives null, because all three catch levels just print the trace.
     * On success the client stays open so the stream can still be read. The caller closes the
     * stream, which checkUpdate does through its reader.
     */
    private InputStream fetchStream(String urlString) {
        try {
            HttpUriRequest httpRequest = new HttpGet(urlString);
            BasicHttpParams httpParameters = new BasicHttpParams();
            // 60 * 1000 = 60000 ms, used for both the connect timeout and the socket read timeout.
            int timeout = 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            if (proxy != null) {
                String host = proxy.getHost();
                int port = proxy.getPort();
                if (host != null && port > 0) {
                    // This local shadows the proxy field; the proxy route always uses the http
                    // scheme.
                    HttpHost proxy = new HttpHost(host, port, "http");
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }

            httpRequest.setHeader("User-Agent", userAgent);
            HttpResponse response = httpClient.execute(httpRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            if (DEBUG) {
                logger.info("Get response for " + httpRequest.getURI() + ", status:" + statusCode);
            }
            // Only exactly 200 counts. Another success code such as 204 falls through to the
            // shutdown and a null return.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                return response.getEntity().getContent();
            }
            // Releases the client's connections when no stream is handed back.
            httpClient.getConnectionManager().shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks the calling thread for the whole network exchange, up to the 60-second timeouts set
     * in fetchStream. pkg appears only in a debug message on the failure path.
     */
    public final UpdateInfo checkUpdate(String pkg) {
        UpdateInfo updateInfo = null;
        InputStream in = fetchStream(updateUrl);
        if (in != null) {
            // Only the first line of the response is parsed.
            String line = null;
            BufferedReader reader = null;
            try {
                // Bytes are decoded as UTF-8 whatever charset the response declares.
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // An empty body makes readLine return null, which parseUpdateInfo then turns into
                // a null result.
                line = reader.readLine();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the stream from fetchStream, which releases the
                // response body.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Runs after the close because it needs only the line; a read failure leaves line
            // null, so the result is null.
            updateInfo = parseUpdateInfo(line);
        } else {
            // Both warnings are emitted whenever fetchStream returned null, which covers network
            // errors and non-200 statuses alike.
            if (DEBUG) {
                logger.warning("Network error when checking update");
            }
            if (DEBUG) {
                logger.warning("Response format error when checking update for pkg:" + pkg);
            }
        }
        return updateInfo;
    }

    public final String getUrl() {
        return updateUrl;
    }

    public final void setProxy(ProxyConfig proxy) {
        this.proxy = proxy;
    }

    public final void setUrl(String url) {
        this.updateUrl = url;
    }

    /**
     * Static, so it is set during class initialization, before any logging method can run, even
     * though it is declared last.
     */
    public static final Logger logger = Logger.getLogger(UpdateChecker.class.getName());
}
