/*
 * Input for the affair notification scenario. It extends NotificationInfo with reason, conclusion,
 * work content and arrangement text, each held through plain getters and setters.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

/**
 * 创建场景：事务
 */
public class NotificationAffairInfo extends NotificationInfo {
    private String reason;//背景和原因（可在背景栏展示）
    private String conclusion;//结论
    private String workContent;//工作内容
    private String arrangement;//安排

    public String getArrangement() {
        return arrangement;
    }

    public String getConclusion() {
        return conclusion;
    }

    public String getReason() {
        return reason;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setArrangement(String arrangement) {
        this.arrangement = arrangement;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }
}
