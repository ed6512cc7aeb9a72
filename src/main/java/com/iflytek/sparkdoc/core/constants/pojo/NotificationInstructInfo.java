/*
 * Input for the instruction notification scenario. It extends NotificationInfo with reason,
 * approval content, instruction content and conclusion. The class is package-private, so only code
 * in this package can create or reference it.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

/**
 * 创建场景：批示
 */
class NotificationInstructInfo extends NotificationInfo {
    private String reason;//批示背景原因（可在背景栏展示）
    private String approvalContent;//审批内容(可在背景栏展示)
    private String content;//批示内容
    private String conclusion;//结论

    public NotificationInstructInfo() {
        super();
    }

    public String getApprovalContent() {
        return approvalContent;
    }

    public String getConclusion() {
        return conclusion;
    }

    public String getContent() {
        return content;
    }

    public String getReason() {
        return reason;
    }

    public void setApprovalContent(String approvalContent) {
        this.approvalContent = approvalContent;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
