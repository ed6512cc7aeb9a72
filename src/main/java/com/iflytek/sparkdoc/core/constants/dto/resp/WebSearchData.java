/*
 * Holds the content, summary, title and url of one search hit. There are only getters, so the
 * fields stay null unless they are written from outside the class.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

public final class WebSearchData {
    private String content;
    private String summary;
    private String title;
    private String url;

    public final String getContent() {
        return this.content;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }
}
