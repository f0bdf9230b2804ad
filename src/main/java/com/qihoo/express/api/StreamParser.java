/*
 * Contract for turning a response stream of known length into an object.
 */
package com.qihoo.express.api;

import java.io.InputStream;

public interface StreamParser {
    public Object parse (InputStream in, int length, Object extra);
}
