/*
 * Carries a user's uid, enterprise name, nickname and avatar URL as a mutable bean. It is built
 * either empty and filled through the setters, or in one step through the four-argument
 * constructor. toString prints all four values for logging.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoEnterpriseData extends BaseVo {
    private long uid;
    private String enterpriseName;
    private String nickname;
    private String headPhotoUrl;

    /**
     * Leaves uid at 0 and the three strings null until the setters assign them.
     */
    public DtoEnterpriseData() {
    }

    public DtoEnterpriseData(long uid, String enterpriseName, String nickname, String headPhotoUrl) {
        this.uid = uid;
        this.enterpriseName = enterpriseName;
        this.nickname = nickname;
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUid() {
        return uid;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "EnterpriseData{" +
                "uid=" + uid +
                ", enterpriseName='" + enterpriseName + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headPhotoUrl='" + headPhotoUrl + '\'' +
                '}';
    }
}
