/*
 * A BaseHttpRequest for GETs without a body. It passes null as the body, sets the method after the
 * super constructor, and sets up the connection for reading only.
 */
package com.qihoo.express.api;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

public final class HttpGetRequest extends BaseHttpRequest {

    HttpGetRequest(String url, TaskListener callback, StreamParser parser, Object userData) {
        super(url, null, callback, parser, userData);
        this.method = "GET";
    }

    @Override
    public final void prepareConnection(HttpURLConnection conn) throws ProtocolException {
        conn.setRequestMethod(method);
        conn.setDoInput(true);
    }

    @Override
    public final void writeBody(HttpURLConnection conn) {
        // a GET has no body; the parameters are in the url
    }
}
