/*
 * Mutable holder for a result object, an integer code and an extra object. It is passed through
 * TaskListener.onResult. Outside code can read and replace data, read extra, and reset code to 0,
 * but can set code and extra only through the constructor.
 */
package com.qihoo.express.api;

public final class ResultHolder {
    private Object data;
    private int code;
    private Object extra;

    public ResultHolder() {
    }
    
    public ResultHolder(Object data, int code, Object extra) {
        this.data = data;
        this.code = code;
        this.extra = extra;
    }

    private int getCode() {
        return this.code;
    }

    private void setExtra(Object extra) {
        this.extra = extra;
    }

    public final Object getData() {
        return this.data;
    }

    public final Object getExtra() {
        return this.extra;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final void resetCode() {
        this.code = 0;
    }

}
