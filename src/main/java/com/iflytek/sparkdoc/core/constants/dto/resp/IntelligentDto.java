package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * One line of an agent stream (free, deep and follow-up chats): what kind of event it is
 * (eventType, see IntelligentEventType), its data, and a message.
 */
public final class IntelligentDto extends BaseVo {
    private String eventType;
    private IntelligentEventData eventData;
    private String message;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public IntelligentEventData getEventData() {
        return eventData;
    }

    public void setEventData(IntelligentEventData eventData) {
        this.eventData = eventData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
