package com.iflytek.sparkdoc.core.constants.binder;

import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

/**
 * One-shot hand-over into the template forms: a screen that already knows a document's elements
 * (the document type, its title and its ExtraParams) stores them here before opening
 * CreateDocActivity, and the form reads them once and clears them.
 */
public class DocParamsBinder {
    private static final DocParamsBinder INSTANCE = new DocParamsBinder();

    private String type;
    private String title;
    private ExtraParams extraParams;

    private DocParamsBinder() {
    }

    public static DocParamsBinder getInstance() {
        return INSTANCE;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setExtraParams(ExtraParams extraParams) {
        this.extraParams = extraParams;
    }

    public ExtraParams getExtraParams() {
        return extraParams;
    }

    public void clearParams() {
        type = null;
        title = null;
        extraParams = null;
    }
}
