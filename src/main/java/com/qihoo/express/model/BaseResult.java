/*
 * Serializable base for server replies, holding an error number, an error message and a payload.
 * isSuccess is true only when errno is 0. Because every setter is private, subclasses fix these
 * values through the constructor.
 */
package com.qihoo.express.model;

import java.io.Serializable;

public class BaseResult implements Serializable {
    private static final long serialVersionUID = 5170384992560695917L;
    protected int errno;
    protected String errMsg;
    protected Object data;

    public BaseResult(int errno, String errMsg, Object data) {
        this.errno = errno;
        this.errMsg = errMsg;
        this.data = data;
    }

    private void setErrno(int errno) {
        this.errno = errno;
    }

    private String getErrMsg() {
        return this.errMsg;
    }

    private void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    private void setData(Object data) {
        this.data = data;
    }

    public final boolean isSuccess() {
        return errno == 0;
    }

    public final int getErrno() {
        return this.errno;
    }

    public final Object getData() {
        return this.data;
    }
}
