package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note;

import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.model.ImageListBean;
import com.iflytek.sdk.IFlyDocSDK.model.ReadTextBean;
import com.iflytek.sdk.IFlyDocSDK.model.RectInfo;
import com.iflytek.sdk.IFlyDocSDK.model.TextLength;
import com.iflytek.sdk.IFlyDocSDK.model.UndoRedoState;

/**
 * Full set of note editor events. Adding a method here breaks every implementer except those that
 * extend NoteEventHandlerImpl.
 */
public interface NoteEditorEventHandler {

    /**
     * scrolls to cursor when enter. & addImage & addAudio & normal insert
     */
    void scrollToCursorPosition(String json);

    /**
     * notify note's editor height
     */
    void editorContainerHeight(int height);

    /**
     * 检测到了文档内容发生变化.
     */
    void onHtmlData(String content);

    /**
     * 查看图片
     */
    void onImagePreview(ImageListBean imageDetails);

    /**
     * * @ 某人 && # 某# 前弹框
     */
    void mentionDelete(String json);

    /**
     * 点击弹出@ 某人
     */
    void mentionRemind(String json);

    /**
     * 发起repreach-自己
     */
    void mentionInformat(String json);

    /**
     * 监听选区改变
     */
    void onSelectionChange(String rangeInfo);

    /**
     * 编辑器内容变化时的回调onTextChange
     */
    void editorContentLength(int count);


    /**
     * 弹出阅读弹窗
     */
    void onRead(ReadTextBean textBean);

    /**
     * 文本字数统计
     */
    void onTextCount(TextLength count);


    /**
     * 监听dom加载
     */
    void onDomLoaded();

    /**
     * 监听编辑器响应 双击
     */
    void onDbClick();

    /**
     * 高亮标注
     */
    void editorAnnotation(String json);

    /*
     * 用于查询是否可以undo/redo
     * */
    void queryUndoRedoState(UndoRedoState data);

    /*
     * 编辑区域同步状态
     * */
    void syncState(String data);

    /*
     * 录音详情
     * */
    void onAudioMore(AudioInfo data);

    /*
     * 录音状态
     * */
    void onAudioStatus(String errCode, String errMsg);

    /**
     * 原版的专用
     * @param base64Str：剪切板数据
     */
    void onClipboardFile(String fileName, String base64Str);

    /**
     * 传递缓存数据--原版使用
     */
    void transferPlaceholder(String cacheIdList);

    /**
     * 文件下载
     * @param url：下载地址
     * @param name：文件名称
     * @param size：文件大小
     * @param downloadType：下载类型
     */
    void onFileDownload(String url,String name,int size,String downloadType);

    /**
     * 原版的专用
     * @param cacheIdList：缓存数据
     * @param path：文件路径
     */
    void retryUpload(String cacheIdList, String path);

    /**
     * 原版的专用
     * @param annotationSegment：批注
     */
    void createOneAnnotation(String annotationSegment);

    /**
     * 原版的专用
     * @param annotationId：批注数据
     */
    void deleteOneAnnotation(String annotationId);

    /**
     * 原版的专用
     */
    void refreshToken();

    /**
     * 原版的专用
     * @param cacheId：缓存数据
     */
    void cancelUpload(String cacheId);

    /**
     * 原版的专用
     */
    void deleteGroupAnnotation(String annotationIds);

    /**
     * 原版的专用
     * permission：权限级别，这里accessLevel有四种取值。
     * 1:  NONE   0
     * 2:  READ   100
     * 3：COMMENT  200
     * 4:  FULL    300
     */
    void notifyPermissionChange(String permission);

    /*
     * The events below come from the newer pages; a host that does not use them leaves them be.
     */

    /**
     * 内容初始化完毕 (iflydocs-editor-content-ready)
     */
    default void onContentReady() {
    }

    /**
     * 选区的浮动菜单位置 (iflydocs-editor-context-menu)
     */
    default void onContextMenu(RectInfo rectInfo) {
    }

    /**
     * 打开信息索引 (iflydocs-index-open-url)
     */
    default void onIndexOpenUrl(String data) {
    }

    /**
     * 生成流结束 (iflydocs-editor-sse-terminated)
     */
    default void onSseTerminated() {
    }

    /**
     * 大纲生成流结束 (iflydocs-editor-sse-terminated-outline)
     */
    default void onOutlineSseTerminated() {
    }

    /**
     * 回车后的光标位置 (iflydocs-mobile-enter-position)
     */
    default void onEnterPosition(String data) {
    }

    /**
     * 点击附件的上传状态图标 (iflydocs-editor-click-status-icon)
     */
    default void onClickStatusIcon(String data, String type) {
    }
}
