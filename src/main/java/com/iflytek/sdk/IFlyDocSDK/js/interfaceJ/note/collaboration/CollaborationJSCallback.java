/*
 * Callback contract for a collaborative editing session: deprecated saving of offline ops and doc
 * content, cache updates, success or failure, a missing document, an invalid token, editor list
 * updates and content readiness. Only onCanEdit has a default empty body, so it is the one method
 * implementers may skip.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.collaboration;

public interface CollaborationJSCallback {
    /**
     * 保存离线数据
     */
    @Deprecated
    void saveOfflineOps(String ops);

    /**
     * 保存doc数据
     */
    @Deprecated
    void saveDocContent(String content);

    /**
     * 更新数据
     */
    void onCacheUpdate(String hasContent);

    /**
     * 协同编辑成功
     */
    void onCollaborationSuccess();

    /**
     * 协同编辑失败
     */
    void onCollaborationError();

    /**
     * 文档不存在
     */
    void onDocNotExist();

    /**
     * 刷新token
     */
    void onTokenInvalid();

    /**
     * 更新协同编辑者列表
     */
    void updateEditorList(String editorList);

    /**
     * 内容初始化完毕
     */
    void onContentReady();

    /**
     * 当前用户能否编辑 (iflydocs-editor-can-edit)
     */
    default void onCanEdit(boolean canEdit) {
    }
}
