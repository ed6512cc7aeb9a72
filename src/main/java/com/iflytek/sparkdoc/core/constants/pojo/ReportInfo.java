/*
 * Input for the work report scenario, holding title, background, work content, reflection and
 * next-step plan. Each is a plain string field with a getter and setter and no checks.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 创建场景：工作汇报
 */
public class ReportInfo extends BaseVo {
    private String title;//标题
    private String background;//背景
    private String workContent;//工作内容
    private String reflection;//反思
    private String plan;//下一步计划

    public String getBackground() {
        return background;
    }

    public String getPlan() {
        return plan;
    }

    public String getReflection() {
        return reflection;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setReflection(String reflection) {
        this.reflection = reflection;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }
}
