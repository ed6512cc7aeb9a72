/*
 * Sends collaboration commands to the editor page. initCollaboration fills defaults into a config
 * and starts a session with handler.collaboration. The other methods later change the online
 * state, cursor visibility, offline operations, token and document id. Some commands target the
 * page's collaboration object and others the handler object. Every call goes through the inherited
 * exec, so nothing is sent before the editor is marked initialised.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.collaboration;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;
import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsCollaborationConfig;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsCollaboration extends IFlyDocsBase {

    private static final String TAG = "IFlyDocsCollaboration";

    public IFlyDocsCollaboration(JsAccessEntrace JsAccessEntrace) {
        super(JsAccessEntrace);
    }

    /**
     * The config must not be null, because its fields are read directly. Defaults are written back
     * into the passed object, so the caller sees them. Only nine fields reach the script: title,
     * role, ops and onlineStatus are set on the object alone.
     */
    public void initCollaboration(IFlyDocsCollaborationConfig collaborationConfig) {
        if (StringUtils.isEmpty(collaborationConfig.accessToken)) {
            //令牌为空时，离线模式编辑文档
            collaborationConfig.onlineStatus = false;
        }
        if (StringUtils.isEmpty(collaborationConfig.title)) {
            collaborationConfig.title = "";
        }
        if (StringUtils.isEmpty(collaborationConfig.role)) {
            collaborationConfig.role = "owner";
        }
        if (StringUtils.isEmpty(collaborationConfig.sid)) {
            collaborationConfig.sid = "";
        }
        // These fallbacks are the text "null". Snapshot, inflightOp and pendingOps sit inside
        // quotes in the template and arrive as a quoted string, while version is unquoted and
        // reads as a script null.
        if (StringUtils.isEmpty(collaborationConfig.snapshot)) {
            collaborationConfig.snapshot = "null";
        }
        if (StringUtils.isEmpty(collaborationConfig.ops)) {
            collaborationConfig.ops = "null";
        }
        if (StringUtils.isEmpty(collaborationConfig.inflightOp)) {
            collaborationConfig.inflightOp = "null";
        }
        if (StringUtils.isEmpty(collaborationConfig.pendingOps)) {
            collaborationConfig.pendingOps = "null";
        }
        if (StringUtils.isEmpty(collaborationConfig.version)) {
            collaborationConfig.version = "null";
        }
        exec(
                "handler.collaboration('%s','%s','%s','%s','%s','%s','%s',%s,%s);",
                        collaborationConfig.fid,
                        collaborationConfig.accessToken,
                        collaborationConfig.snapshot,
                        collaborationConfig.inflightOp,
                        collaborationConfig.pendingOps,
                        collaborationConfig.wsUrl,
                        collaborationConfig.sid,
                        collaborationConfig.version,
                        collaborationConfig.isLocalDoc
        );
    }


    public void setOnlineStatus(boolean online) {

        exec("collaboration.setOnlineStatus(%s)", online);

    }

    public void setHinddenCollaborateCursor(boolean hidden) {

        exec("handler.setHinddenCollaborateCursor(%s)", hidden);

    }

    /**
     * saveOfflineOps
     *
     * @param str
     */
    public void saveOfflineOps(String str) {
        // The value is spliced in without quotes, so it must already be a script literal such as
        // JSON.
        exec("collaboration.setOfflineOps(%s)", str);
    }

    public void refreshTokenAndFid(String fid, String token) {
        // Passes null ops, which exec turns into the text null, and an empty delta.
        refreshTokenAndFid(fid, token, null, "");
    }


    /**
     * refreshTokenAndFid
     *
     * @param fid   文档fid
     * @param token
     * @param ops
     * @param delta
     */
    public void refreshTokenAndFid(String fid, String token, String ops, String delta) {
        // Ops and delta are unquoted in the template, so a caller must pass script literals for
        // them.
        exec("collaboration.updateDocFidAndToken('%s','%s',%s,%s)", fid, token,  ops, delta);
    }

    /**
     * refreshToken
     *
     * @param token
     */
    public void refreshToken(String token) {
        exec("handler.refreshToken('%s')", token);
    }

    /**
     * refreshFid
     * @param fid
     */
    public void refreshFid(String fid) {
        exec("collaboration.setFid('%s')", fid);
    }

}
