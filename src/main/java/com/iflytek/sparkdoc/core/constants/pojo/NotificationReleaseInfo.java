/*
 * Input for the release notification scenario. It extends NotificationInfo with reason, released
 * content, conclusion and measures, each kept as a string with plain getters and setters.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

/**
 * 创建场景：发布
 */
public class NotificationReleaseInfo extends NotificationInfo {
    private String reason;//发布原因
    private String content;//发布内容
    private String conclusion;//结论
    private String measure;//措施

    public String getConclusion() {
        return conclusion;
    }

    public String getContent() {
        return content;
    }

    public String getMeasure() {
        return measure;
    }

    public String getReason() {
        return reason;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
