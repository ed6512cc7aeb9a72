/*
 * Input for the approval notification scenario. It extends NotificationInfo with approval opinions
 * and measures.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

/**
 * 创建场景：审批
 */
public class NotificationApprovalInfo extends NotificationInfo {
    private String approvalOpinions;//审批意见
    private String measure;//措施

    public String getApprovalOpinions() {
        return approvalOpinions;
    }

    public String getMeasure() {
        return measure;
    }

    public void setApprovalOpinions(String approvalOpinions) {
        this.approvalOpinions = approvalOpinions;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }
}
