/*
 * Callback contract through which the note editor reports events to its host: connection errors,
 * offline data, content changes, clipboard images and their upload retry or cancel, load
 * completion, image preview, undo/redo state, sync state and audio details.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note;

import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.model.ImageListBean;
import com.iflytek.sdk.IFlyDocSDK.model.UndoRedoState;

/**
 * Every method is abstract, so an implementer must handle each event; no default no-op bodies are
 * provided.
 */
public interface EditorStateListener {
    /**
     * 通知刷新token
     */
    void onConnectError (String text);

    /**
     * 拉取到了ihnc-doc的数据
     */
    void onOfflineData(String text);

    /**
     * 检测到了文档内容发生变化
     */
    void onNoteChange(String text);

    /**
     * 插入一个图片，负责上传
     */
    void onClipboardFile(String type, String base64Data);

    /**
     * 上传图片
     */
    void retryUpload(String fileId, String filePath);

    /**
     * 取消上传图片
     */
    void cancelUpload(String fileId);

    /**
     * 笔记加载完成后
     */
    void onNoteInitComplete();

    /**
     * 查看图片
     */
    void onImagePreview(ImageListBean data);

    /*
     * 用于查询是否可以undo/redo
     * */
    void queryUndoRedoState(UndoRedoState data);

    /*
     * 编辑区域同步状态
     * */
    void synState(String data);

    /*
     * 录音详情
     * */
    void onAudioMore(AudioInfo data);

    /**
     * 富文本加载完毕
     */
    void onEditorFragmentInitialized();
}
