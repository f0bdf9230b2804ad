/*
 * Checked exception that BaseHttpRequest.run maps to STATUS_CUSTOM_ERROR; it holds the request it
 * belongs to.
 */
package com.qihoo.express.api;

public final class RequestException extends Exception {
    private static final long serialVersionUID = 1;
    final BaseHttpRequest owner;

    private RequestException(BaseHttpRequest owner) {
        this.owner = owner;
    }
}
