/*
 * An immutable pair; a null value is allowed, and buildSignedUrl treats it as empty.
 */
package com.qihoo.express.api;

/**
 * One query parameter of a signed API call.
 */
final class KeyValuePair {
    final String key;
    final String value;

    KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
