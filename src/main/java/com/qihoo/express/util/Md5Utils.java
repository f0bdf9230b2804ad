/*
 * Computes MD5 of a string's platform-default-charset bytes as 32 lowercase hex digits, returning
 * null on any failure, including a null input.
 */
package com.qihoo.express.util;

import java.security.MessageDigest;

public final class Md5Utils {

    public static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] b = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int i = 0; i < b.length; i++) {
                int k = b[i];
                // Java bytes are signed, so adding 256 maps e.g. -1 to 255, which prints as "ff".
                if (k < 0) {
                    k += 256;
                }
                // Pads values below 16 to two digits, e.g. 10 becomes "0a", keeping each byte at
                // exactly two characters.
                if (k < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(k));
            }
            return buf.toString();
        } catch (Exception ex) {
        }
        return null;
    }
}
