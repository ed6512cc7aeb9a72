/*
 * Bundles the settings for a collaborative document. It holds the document id and version, the
 * service address, the user's role and access token, online and local-document flags, and the
 * snapshot and operation text. toString exposes only the id and address.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

// 文档协同
public class IFlyDocsCollaborationConfig {

    // 协同文档标识
    public String fid;

    // 文档版本
    public String version;

    // 服务地址
    public String wsUrl;

    // 该用户授权的作用域
    public String role;

    // 本地文档
    public boolean isLocalDoc;

    // 协同token
    public String accessToken;

    // 当前文档在线状态
    public boolean onlineStatus;

    // 本地文档内容
    public String snapshot;

    // 在线文档操作记录
    public String inflightOp;

    // 本地文档操作记录
    public String pendingOps;

    // 有鉴权时是否需要在url拼接sid
    public String sid;

    // 文档标题
    public String title;

    // 是否使用默认存储空间
    public boolean useDefaultStorage;

    public String ops;

    @Override
    public String toString() {
        // Only fid and wsUrl are printed, so accessToken, snapshot and the operation strings never
        // appear in this string form.
        return "IFlyDocsCollaborationConfig{" +
                "fid='" + fid + '\'' +
                ", wsUrl='" + wsUrl + '\'' +
                '}';
    }

}
