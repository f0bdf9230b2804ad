package com.qihoo.express.model;

/**
 * A device bind answer: box id, device id, push token, tokey, permit flag and code, creation time. The status argument becomes BaseResult's errno, so isSuccess means status 0.
 */
public final class ArticleItem extends BaseResult {
    private static final long serialVersionUID = 7115296435586964016L;

    protected String toId;
    protected String devId;
    protected String pushToken;
    protected String tokey;
    /**
     * Stays false unless the full constructor sets it.
     */
    protected boolean needPermit = false;
    protected String permitCode;
    protected String createTime;

    /**
     * For error results. All bind fields stay null, and needPermit stays false.
     */
    public ArticleItem(int status, String errMsg) {
        super(status, errMsg, null);
    }

    /**
     * Stores every bind field. The status still doubles as the success code.
     */
    public ArticleItem(int status, String errMsg, String toId, String devId, String pushToken, String tokey, boolean needPermit,
            String permitCode, String createTime) {
        super(status, errMsg, null);
        this.toId = toId;
        this.devId = devId;
        this.pushToken = pushToken;
        this.tokey = tokey;
        this.permitCode = permitCode;
        this.needPermit = needPermit;
        this.createTime = createTime;
    }

    private void setNeedPermit(boolean needPermit) {
        this.needPermit = needPermit;
    }

    public final void setToId(String toId) {
        this.toId = toId;
    }

    private void setDevId(String devId) {
        this.devId = devId;
    }

    private void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public final void setTokey(String tokey) {
        this.tokey = tokey;
    }

    private void setPermitCode(String permitCode) {
        this.permitCode = permitCode;
    }

    private void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final String getToId() {
        return this.toId;
    }

    private String getDevId() {
        return this.devId;
    }

    public final String getPushToken() {
        return this.pushToken;
    }

    public final String getTokey() {
        return this.tokey;
    }

    public final boolean isNeedPermit() {
        return this.needPermit;
    }

    public final String getPermitCode() {
        return this.permitCode;
    }

    public final String getCreateTime() {
        return this.createTime;
    }
}
