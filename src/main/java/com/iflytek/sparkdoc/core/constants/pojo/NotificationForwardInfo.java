/*
 * Input for the forward notification scenario. It extends NotificationInfo with the reason for
 * forwarding, the forwarded content and measures, each held through plain getters and setters.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

/**
 * 创建场景：转发
 */
public class NotificationForwardInfo extends NotificationInfo {
    private String forwardReason;//转发原因
    private String forwardContent;//转发内容
    private String measure;//措施

    public String getForwardContent() {
        return forwardContent;
    }

    public String getForwardReason() {
        return forwardReason;
    }

    public String getMeasure() {
        return measure;
    }

    public void setForwardContent(String forwardContent) {
        this.forwardContent = forwardContent;
    }

    public void setForwardReason(String forwardReason) {
        this.forwardReason = forwardReason;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }
}
