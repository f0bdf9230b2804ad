/*
 * Sends a user's contact and feedback text to a fixed upload URL in one blocking HTTP POST and
 * returns the integer errno from the server's JSON reply. There are two ways to send it: a
 * URL-encoded form and a multipart body built by hand. Both carry the content, tag, app version,
 * project id, an MD5 verify value over project plus content plus salt, the system type and the
 * contact. Either method returns -999 when input is rejected or when any exception occurs before
 * errno is read. Each call creates its own client and shuts down its connection manager in
 * finally, so no connection outlives a call.
 */
package com.qihoo.express.api;

import android.app.Activity;

import com.qihoo.express.util.DeviceInfo;
import com.qihoo.express.util.Md5Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public final class FeedbackUploader {
    /**
     * In the shown code this is only checked for null, and a null activity makes both senders
     * return -999 at once.
     */
    private Activity activity = null;

    public FeedbackUploader(Activity activity) {
        this.activity = activity;
    }

    private final String UPLOAD_URL = "http://feedback.example/care/upload/";

    private final String KEY_PROJECT = "project";
    private final String PROJECT = "YOUR_PROJECT_ID";
    private final String KEY_CONTENT = "content";
    private final String KEY_VERSION = "ver";
    private final String KEY_VERIFY = "verify";
    private final String KEY_TAG = "tag";
    private final String TAG_FEEDBACK = "feedback";
    private final String KEY_SYS = "sys";
    private final String KEY_CONTACT = "contact";

    /**
     * Requires a non-null activity and a non-empty contact and content, otherwise returns -999.
     * After that the result is the server's errno, or -999 if the request, the read or the JSON
     * parse throws.
     */
    private int postFormFeedback(String contact, String content) {
        int errno = -999;
        StringBuffer info = new StringBuffer("");
        if (activity == null) {
            return errno;
        }
        if (contact == null || contact.equals("")) {
            return errno;
        }
        if (content == null || content.equals("")) {
            return errno;
        }

        DefaultHttpClient hc = null;
        try {
            HttpParams ps = new BasicHttpParams();
            // Connect and read time limits are each 30000 ms, so a stalled server ends in the
            // catch block and the method returns -999.
            HttpConnectionParams.setConnectionTimeout(ps, 30000);
            HttpConnectionParams.setSoTimeout(ps, 30000);
            hc = new DefaultHttpClient(ps);

            HttpPost hp = new HttpPost(UPLOAD_URL);
            List<BasicNameValuePair> nps = new ArrayList<BasicNameValuePair>();
            nps.add(new BasicNameValuePair(KEY_CONTENT, content));
            nps.add(new BasicNameValuePair(KEY_TAG, TAG_FEEDBACK));
            nps.add(new BasicNameValuePair(KEY_VERSION, DeviceInfo.getVersionName()));
            nps.add(new BasicNameValuePair(KEY_PROJECT, PROJECT));
            // Signature: MD5 of project + content + salt
            nps.add(new BasicNameValuePair(KEY_VERIFY, Md5Utils.md5Hex(PROJECT + content + "YOUR_FEEDBACK_SALT")));
            nps.add(new BasicNameValuePair(KEY_SYS, String.valueOf(DeviceInfo.getSysType())));
            nps.add(new BasicNameValuePair(KEY_CONTACT, contact));
            nps.add(new BasicNameValuePair(KEY_TAG, TAG_FEEDBACK));
            // Encodes the pairs as UTF-8, so non-ASCII text is sent as percent-escaped UTF-8
            // bytes.
            hp.setEntity(new UrlEncodedFormEntity(nps, HTTP.UTF_8));
            // Blocks the calling thread until a response arrives or a timeout throws.
            HttpResponse resp = hc.execute(hp);
            if (resp != null) {
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                    if (info.length() > 0) {
                        info.delete(0, info.length() - 1);
                    }
                    String line = null;
                    // Lines are joined with no separator, which drops the body's line breaks. The
                    // JSON still parses, because whitespace between tokens does not matter and
                    // JSON strings cannot hold raw newlines.
                    while ((line = br.readLine()) != null) {
                        info.append(line).append("");
                    }
                    JSONObject feedback = new JSONObject(info.toString());
                    // getInt throws when errno is missing or not numeric, and the catch then
                    // leaves the result at -999.
                    errno = feedback.getInt("errno");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hc != null) {
                // The client is discarded after every call, so shutting down its manager here
                // releases its connections whether the call succeeded or threw.
                ClientConnectionManager ccm = hc.getConnectionManager();
                if (ccm != null) {
                    ccm.shutdown();
                }
            }
        }

        return errno;
    }

    /**
     * Same checks and result rules as the form sender, except that an empty contact is accepted
     * here and only a null contact is rejected.
     */
    public int postMultipartFeedback(String contact, String content) {
        int errno = -999;
        StringBuffer info = new StringBuffer("");
        if (activity == null) {
            return errno;
        }
        if (contact == null) {
            return errno;
        }
        if (content == null || content.equals("")) {
            return errno;
        }

        DefaultHttpClient hc = null;
        // The same value must appear in the Content-Type header and before every part, or the
        // server cannot split the body.
        String boundary = "_cjSjS9WpNLe9rkIqB_wReSk-ufnpX2v";
        try {
            HttpParams ps = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(ps, 30000);
            HttpConnectionParams.setSoTimeout(ps, 30000);
            hc = new DefaultHttpClient(ps);

            HttpPost hp = new HttpPost(UPLOAD_URL);
            hp.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Each part has the same layout: "--" plus the boundary and CRLF, a
            // Content-Disposition line naming the field, a blank line, then the value and CRLF.
            info.append("--").append(boundary).append("\r\n");
            info.append("Content-Disposition: form-data; name=\"").append(KEY_CONTENT).append("\"\r\n\r\n").append(content)
                    .append("\r\n");
            info.append("--").append(boundary).append("\r\n");
            info.append("Content-Disposition: form-data; name=\"").append(KEY_TAG).append("\"\r\n\r\n").append(TAG_FEEDBACK)
                    .append("\r\n");
            info.append("--").append(boundary).append("\r\n");
            info.append("Content-Disposition: form-data; name=\"").append(KEY_VERSION).append("\"\r\n\r\n")
                    .append(DeviceInfo.getVersionName()).append("\r\n");
            info.append("--").append(boundary).append("\r\n");
            // An "umsg" part is always sent with an empty value.
            info.append("Content-Disposition: form-data; name=\"").append("umsg").append("\"\r\n\r\n").append("")
                    .append("\r\n");
            info.append("--").append(boundary).append("\r\n");
            info.append("Content-Disposition: form-data; name=\"").append(KEY_PROJECT).append("\"\r\n\r\n")
                    .append(PROJECT).append("\r\n");
            info.append("--").append(boundary).append("\r\n");
            info.append("Content-Disposition: form-data; name=\"").append(KEY_VERIFY).append("\"\r\n\r\n")
                    .append(Md5Utils.md5Hex(PROJECT + content + "YOUR_FEEDBACK_SALT")).append("\r\n");
            info.append("--").append(boundary).append("\r\n");
            info.append("Content-Disposition: form-data; name=\"").append(KEY_SYS).append("\"\r\n\r\n")
                    .append(DeviceInfo.getSysType()).append("\r\n");
            info.append("--").append(boundary).append("\r\n");
            info.append("Content-Disposition: form-data; name=\"").append(KEY_CONTACT).append("\"\r\n\r\n").append(contact)
                    .append("\r\n");
            // The trailing "--" after the boundary marks the end of the multipart body.
            info.append("--").append(boundary).append("--").append("\r\n");
            // The header set above supplies the boundary. The body text is encoded as UTF-8.
            hp.setEntity(new StringEntity(info.toString(), HTTP.UTF_8));

            HttpResponse resp = null;
            resp = hc.execute(hp);
            if (resp != null) {
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                    if (info.length() > 0) {
                        info.delete(0, info.length() - 1);
                    }
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        info.append(line).append("");
                    }
                    JSONObject feedback = new JSONObject(info.toString());
                    errno = feedback.getInt("errno");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hc != null) {
                ClientConnectionManager ccm = hc.getConnectionManager();
                if (ccm != null) {
                    ccm.shutdown();
                }
            }
        }

        return errno;
    }
}
