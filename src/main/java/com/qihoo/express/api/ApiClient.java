/*
 * Builds and sends the app's signed API calls. Each call is a parameter list that buildSignedUrl
 * turns into one GET URL, handed with a StreamParser and a TaskListener to TaskExecutor.
 * Device-scoped calls go through get, which wraps the listener in LoginCheckListener. Calls that
 * need the server time take two round trips: requestServerTime fetches the time, and the request
 * object it was given builds the real call from it. Parsers return null on any failure, so result
 * data may be null.
 */
package com.qihoo.express.api;

import com.qihoo.express.MyApplication;
import com.qihoo.express.model.BaseResult;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.model.PushConfig;
import com.qihoo.express.util.LogUtil;
import com.qihoo.express.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The server's API: signed GETs to BASE_URL?method=...&...&sign=md5. Calls that carry the server
 * time (_t) first ask for it (Main.getTime) and go on in NewMsgRequest, SendMsgRequest,
 * DelMsgRequest and GetDeviceCallback.
 */
public final class ApiClient {
    /**
     * Every request, including the time request, goes to this one endpoint; the method parameter
     * selects the action.
     */
    static final String BASE_URL = "http://api.express.example/api/";

    /**
     * Appended to the signed text before the md5; the server holds the same key.
     */
    private static final String SIGN_KEY = "YOUR_API_SIGN_KEY";

    /**
     * The server does not know this device's toid and devid.
     */
    static final int ERRNO_NOT_LOGIN = 103;

    /**
     * Reads the whole response as UTF-8 text.
     */
    static String readResponseToString(InputStream in, int length) throws IOException {
        // A known content length sizes the buffer once, for example 3000 bytes for a 3000-byte
        // body. Unknown (-1) or 0 falls back to 1024, which grows as needed. The stream is read to
        // its end and left open for the caller.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(length > 0 ? length : 1024);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        // Decoding once, after all bytes have arrived, keeps a multi-byte UTF-8 character intact
        // when it is split across two reads.
        return bos.toString("UTF-8");
    }

    /**
     * The server sends message text HTML-escaped.
     */
    static String decodeHtmlEntities(String s) {
        if (s == null) {
            return null;
        }
        // &amp; is replaced last so an escaped entity stays literal: &amp;lt; becomes &lt;, not <.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /**
     * BASE_URL?k1=v1&...&kn=vn&sign=md5("k1=v1&...&kn=vn" + SIGN_KEY), the signed text taking the
     * values unencoded (null as empty) in the given order.
     */
    static String buildSignedUrl(List<KeyValuePair> params) {
        // query carries URL-encoded values for the request, while signed carries the raw values
        // for the hash.
        StringBuilder query = new StringBuilder();
        StringBuilder signed = new StringBuilder();
        try {
            for (KeyValuePair p : params) {
                // A null value is sent and signed as empty, so a null permitcode gives permitcode=
                // in both strings.
                String value = p.value == null ? "" : p.value;
                if (query.length() > 0) {
                    query.append('&');
                    signed.append('&');
                }
                // For example, the value a b&c becomes a+b%26c here but stays a b&c in the signed
                // text.
                query.append(p.key).append('=').append(URLEncoder.encode(value, "UTF-8"));
                signed.append(p.key).append('=').append(value);
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.error("HttpHelper", e.toString());
        }
        // sign is appended after the loop, so it is never part of its own signed text. The signed
        // order is the order of the list.
        query.append("&sign=").append(Md5Utils.md5Hex(signed.toString() + SIGN_KEY));
        return BASE_URL + "?" + query;
    }

    /**
     * Passes everything on to the callback; an answer that the device is not known registers it
     * again first.
     */
    static TaskListener wrapWithLoginCheck(TaskListener callback) {
        return new LoginCheckListener(callback);
    }

    /**
     * Asks for the server time; next gets it as the data of a BaseResult.
     */
    static void requestServerTime(TaskListener next) {
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("method", "Main.getTime"));
        // Not wrapped in LoginCheckListener, and it carries no device parameters. next receives
        // the raw BaseResult, or null data if parsing failed.
        TaskExecutor.getInstance().execute(new HttpGetRequest(buildSignedUrl(params), next, new ResultParser(), null));
    }

    /**
     * Common head of every device-scoped call. Any extra parameters are appended after these four
     * and are signed in that order.
     */
    private static List<KeyValuePair> deviceParams(String method) {
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("method", method));
        params.add(new KeyValuePair("toid", MyApplication.getInstance().getToId()));
        params.add(new KeyValuePair("devid", MyApplication.getInstance().getHashedDeviceId()));
        params.add(new KeyValuePair("verion", MyApplication.getInstance().getVersionName()));
        return params;
    }

    private static void get(List<KeyValuePair> params, StreamParser parser, TaskListener callback) {
        // On every call through here, an errno 103 answer re-registers the device before the
        // call's own callback sees the answer.
        TaskExecutor.getInstance().execute(new HttpGetRequest(buildSignedUrl(params), wrapWithLoginCheck(callback), parser, null));
    }

    /**
     * The callback gets a PushConfig.
     */
    public static void getPushServerConfig(TaskListener callback) {
        get(deviceParams("Main.getPushConfig"), new PushConfigParser(), callback);
    }

    /**
     * New messages of this device's box after lastId; the callback gets an ExpressListResult.
     */
    public static void getNewMsg(String lastId, TaskListener callback) {
        requestServerTime(new NewMsgRequest(lastId, callback));
    }

    /**
     * Reports the delivered messages (Main.delMultiMsg); the callback gets a BaseResult.
     */
    public static void delMultiMsg(List msgs, TaskListener callback) {
        requestServerTime(new DelMsgRequest(msgs, callback));
    }

    /**
     * Sends an uploaded file as a message into the box (Main.sendMsg); the callback gets the
     * stored ExpressInfo, the message as the holder's extra.
     */
    public static void sendMsg(String toId, String permitCode, ExpressInfo msg, TaskListener callback) {
        requestServerTime(new SendMsgRequest(toId, permitCode, msg, callback));
    }

    /**
     * The callback gets a BaseResult: errno 0, or 105 taken, 102 illegal, 109 too many changes.
     */
    public static void updateTokey(String tokey, TaskListener callback) {
        List<KeyValuePair> params = deviceParams("Main.updateTokey");
        // Appended after the device parameters, so tokey is the last field signed.
        params.add(new KeyValuePair("tokey", tokey));
        get(params, new ResultParser(), callback);
    }

    /**
     * permitCode is Base64 of the DES-encrypted code, or null; the callback gets a BaseResult.
     */
    public static void updatePermit(boolean needPermit, String permitCode, TaskListener callback) {
        List<KeyValuePair> params = deviceParams("Main.updatePermit");
        // Booleans are sent as 1 or 0.
        params.add(new KeyValuePair("needpermit", needPermit ? "1" : "0"));
        params.add(new KeyValuePair("permitcode", permitCode));
        get(params, new ResultParser(), callback);
    }

    /**
     * errno, errmsg and data (when present) as a BaseResult.
     */
    static final class ResultParser implements StreamParser {
        @Override
        public final Object parse(InputStream stream, int contentLength, Object extra) {
            // Stays null when the body is not JSON or lacks errno or errmsg. data is optional and
            // becomes null when absent.
            BaseResult result = null;
            try {
                JSONObject o = new JSONObject(readResponseToString(stream, contentLength));
                result = new BaseResult(o.getInt("errno"), o.getString("errmsg"), o.opt("data"));
            } catch (Exception e) {
                LogUtil.error("HttpHelper", e.toString());
            }
            return result;
        }
    }

    static final class PushConfigParser implements StreamParser {
        @Override
        public final Object parse(InputStream stream, int contentLength, Object extra) {
            try {
                return PushConfig.parse(readResponseToString(stream, contentLength));
            } catch (IOException e) {
                LogUtil.error("HttpHelper", e.toString());
                // A failed read becomes a null result instead of an exception.
                return null;
            }
        }
    }

    static final class LoginCheckListener extends ResultCallbackAdapter {
        private final TaskListener callback;

        LoginCheckListener(TaskListener callback) {
            this.callback = callback;
        }

        @Override
        public final void onResult(ResultHolder result) {
            // Only a parsed BaseResult is inspected; other data types, such as PushConfig, pass
            // straight through.
            if (result != null && result.getData() instanceof BaseResult
                    && ((BaseResult) result.getData()).getErrno() == ERRNO_NOT_LOGIN) {
                // The registration runs on its own. This answer is still delivered unchanged, and
                // the failed call is not retried.
                DeviceRegistrar.getInstance().registerDevice();
            }
            callback.onResult(result);
        }

        @Override
        public final void onProgress(long total, long current, Object info) {
            callback.onProgress(total, current, info);
        }

        @Override
        public final void onComplete(Object object) {
            callback.onComplete(object);
        }

        @Override
        public final void onRequestStart(Object request) {
            // onRequestStart is not part of TaskListener, so it reaches only callbacks that extend
            // ResultCallbackAdapter; other callbacks never receive it.
            if (callback instanceof ResultCallbackAdapter) {
                ((ResultCallbackAdapter) callback).onRequestStart(request);
            }
        }
    }
}
