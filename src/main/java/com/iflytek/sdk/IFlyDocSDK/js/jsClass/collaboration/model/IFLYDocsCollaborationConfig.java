/*
 * Plain public fields describing a collaboration session. toString prints only fid and wsUrl, so
 * logging it leaves out accessToken and the other fields.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.collaboration.model;

public class IFLYDocsCollaborationConfig {
    public String sid;
    public String fid;
    public String title; // 文档名称
    public String role;

    public String accessToken;
    public String wsUrl;
    public boolean onlineStatus; //在线状态
    public String snapshot;
    public String ops;

    @Override
    public String toString() {
        return "IFLYDocsCollaborationConfig{" +
                "fid='" + fid + '\'' +
                ", wsUrl='" + wsUrl + '\'' +
                '}';
    }
}
