/*
 * A static helper over android.util.Base64 that uses the standard alphabet with = padding.
 */
package com.qihoo.express.util;

import android.util.Base64;

public final class Base64Util {

    /**
     * Standard Base64 on one line (no line breaks).
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
