/*
 * Input for the speech-draft scenario, holding title, content elements, speaker identity, speaking
 * background and audience role. All five are strings with plain getters and setters that accept
 * any value, including null.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 创建场景：发言稿
 */
public class SpeakerInfo extends BaseVo {
    private String title;//标题
    private String contentElement;//内容要素
    private String speakIdentity;//讲话人身份
    private String speakBackground;//发言背景
    private String listenRole;//受众角色

    public String getContentElement() {
        return contentElement;
    }

    public String getListenRole() {
        return listenRole;
    }

    public String getSpeakBackground() {
        return speakBackground;
    }

    public String getSpeakIdentity() {
        return speakIdentity;
    }

    public String getTitle() {
        return title;
    }

    public void setContentElement(String contentElement) {
        this.contentElement = contentElement;
    }

    public void setListenRole(String listenRole) {
        this.listenRole = listenRole;
    }

    public void setSpeakBackground(String speakBackground) {
        this.speakBackground = speakBackground;
    }

    public void setSpeakIdentity(String speakIdentity) {
        this.speakIdentity = speakIdentity;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
