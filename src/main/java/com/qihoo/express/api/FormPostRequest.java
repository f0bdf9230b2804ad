/*
 * A BaseHttpRequest that posts params as a form-style body. prepareConnection applies the
 * inherited method and enables input and output; writeBody then joins the map into key=value pairs
 * after BaseHttpRequest.run has connected. The constructor is private, so instances are created
 * only inside this class.
 */
package com.qihoo.express.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class FormPostRequest extends BaseHttpRequest {
    private Map<String, String> params;

    private FormPostRequest(String url, Map<String, String> headers, Map<String, String> params, TaskListener callback, StreamParser parser, Object userData) {
        super(url, headers, callback, parser, userData);
        this.params = params;
    }

    /**
     * When needuZip is set the stream is wrapped in GZIPInputStream, so the collected bytes are
     * the decompressed ones.
     */
    private static Object readStream(InputStream is, boolean needuZip) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len;
        if (needuZip) {
            is = new GZIPInputStream(is);
        }
        byte[] buffer = new byte[1024];
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toString();
    }

    @Override
    public final void prepareConnection(HttpURLConnection conn) throws ProtocolException {
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        conn.setDoOutput(true);
    }

    @Override
    public final void writeBody(HttpURLConnection conn) throws IOException {
        // A null or empty map sends no body at all, even though output is enabled.
        if (params == null || params.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys and values are written as given, without URL encoding; example: {a=1, b=2}
            // becomes "a=1&b=2" in the map's iteration order, with deleteCharAt dropping the final
            // '&'.
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        OutputStream os = conn.getOutputStream();
        // getBytes uses the platform default charset.
        os.write(sb.toString().getBytes());
        os.flush();
        os.close();
    }
}
