/*
 * Input for the experience-writing scenario, holding a title and an abstract through plain getters
 * and setters.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 创建场景：心得体会
 */
public class ExperienceInfo extends BaseVo {
    private String title;//标题
    private String abstractStr;//摘要

    public String getAbstractStr() {
        return abstractStr;
    }

    public String getTitle() {
        return title;
    }

    public void setAbstractStr(String abstractStr) {
        this.abstractStr = abstractStr;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
