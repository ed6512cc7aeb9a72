package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * The data of one agent stream event: its step (type: start, content, article, end, web_search;
 * see IntelligentEventDataType), the text it carries and the record it belongs to.
 */
public final class IntelligentEventData extends BaseVo {
    private String type;
    private String content;
    private String recordId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
