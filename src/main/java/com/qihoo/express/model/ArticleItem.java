package com.qihoo.express.model;

/**
 * An article entry. The status argument becomes BaseResult's errno, so isSuccess means status 0.
 */
public final class ArticleItem extends BaseResult {
    private static final long serialVersionUID = 7115296435586964016L;

    protected String title;
    protected String summary;
    protected String link;
    protected String author;
    /**
     * Stays false unless the full constructor sets it.
     */
    protected boolean enabled = false;
    protected String date;
    protected String source;

    /**
     * For error results. All article fields stay null, and enabled stays false.
     */
    public ArticleItem(int status, String errMsg) {
        super(status, errMsg, null);
    }

    /**
     * Stores every article field. The status still doubles as the success code.
     */
    public ArticleItem(int status, String errMsg, String title, String summary, String link, String author, boolean enabled,
            String date, String source) {
        super(status, errMsg, null);
        this.title = title;
        this.summary = summary;
        this.link = link;
        this.author = author;
        this.date = date;
        this.enabled = enabled;
        this.source = source;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    private void setSummary(String summary) {
        this.summary = summary;
    }

    private void setLink(String link) {
        this.link = link;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    private void setDate(String date) {
        this.date = date;
    }

    private void setSource(String source) {
        this.source = source;
    }

    public final String getTitle() {
        return this.title;
    }

    private String getSummary() {
        return this.summary;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getSource() {
        return this.source;
    }
}
