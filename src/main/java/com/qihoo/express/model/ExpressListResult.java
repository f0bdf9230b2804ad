/*
 * Pairs a BaseResult with a list of ExpressInfo. The list is set only at construction, and the
 * same reference is returned by the getter, so changes made through it show up in this result.
 */
package com.qihoo.express.model;

import java.util.List;

public final class ExpressListResult extends BaseResult {
    private static final long serialVersionUID = 5986856005560791412L;

    private List<ExpressInfo> expresses;

    public ExpressListResult(int errno, String errMsg, Object data, List<ExpressInfo> expresses) {
        super(errno, errMsg, data);
        this.expresses = expresses;
    }

    private void setExpresses(List<ExpressInfo> expresses) {
        this.expresses = expresses;
    }

    public final List<ExpressInfo> getExpresses() {
        return this.expresses;
    }
}
