/*
 * Adapter that implements NoteEditorEventHandler with an empty body for each abstract method, so a
 * subclass overrides only the events it cares about. The interface's default methods, such as
 * onContentReady and onContextMenu, are not overridden here and stay no-ops as well. Nothing is
 * stored and no method returns a value, so calls may arrive in any order without effect.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.impl;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.NoteEditorEventHandler;
import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.model.ImageListBean;
import com.iflytek.sdk.IFlyDocSDK.model.ReadTextBean;
import com.iflytek.sdk.IFlyDocSDK.model.TextLength;
import com.iflytek.sdk.IFlyDocSDK.model.UndoRedoState;

/**
 * The class is concrete and not final, so it can be instantiated directly to ignore all note
 * events or extended anonymously.
 */
public class NoteEventHandlerImpl implements NoteEditorEventHandler {
    @Override
    public void scrollToCursorPosition(String json) {

    }

    @Override
    public void editorContainerHeight(int height) {

    }

    @Override
    public void onHtmlData(String content) {

    }

    @Override
    public void onImagePreview(ImageListBean imageDetails) {

    }

    @Override
    public void mentionDelete(String json) {

    }

    @Override
    public void mentionRemind(String json) {

    }

    @Override
    public void mentionInformat(String json) {

    }

    @Override
    public void onSelectionChange(String rangeInfo) {

    }

    @Override
    public void editorContentLength(int count) {

    }

    @Override
    public void onRead(ReadTextBean textBean) {

    }

    @Override
    public void onTextCount(TextLength count) {

    }

    @Override
    public void onDomLoaded() {

    }

    @Override
    public void onDbClick() {

    }

    @Override
    public void editorAnnotation(String json) {

    }

    @Override
    public void queryUndoRedoState(UndoRedoState data) {

    }

    @Override
    public void syncState(String data) {

    }

    @Override
    public void onAudioMore(AudioInfo data) {

    }

    @Override
    public void onAudioStatus(String errCode, String errMsg) {

    }

    /**
     * Clipboard file data is dropped; a host that needs pasted files must override this.
     */
    @Override
    public void onClipboardFile(String fileName, String base64Str) {

    }

    @Override
    public void transferPlaceholder(String cacheIdList) {

    }

    @Override
    public void onFileDownload(String url, String name, int size, String downloadType) {

    }

    /**
     * Empty, so upload retry requests from the page do nothing unless a subclass overrides it.
     */
    @Override
    public void retryUpload(String cacheIdList, String path) {

    }

    @Override
    public void createOneAnnotation(String annotationSegment) {

    }

    @Override
    public void deleteOneAnnotation(String annotationId) {

    }

    /**
     * Token refresh requests are ignored by default.
     */
    @Override
    public void refreshToken() {

    }

    /**
     * Empty, so cancel requests leave any host-side upload untouched unless overridden.
     */
    @Override
    public void cancelUpload(String cacheId) {

    }

    @Override
    public void deleteGroupAnnotation(String annotationIds) {

    }

    /**
     * The permission string is discarded; override to react to the access-level values listed on
     * the interface.
     */
    @Override
    public void notifyPermissionChange(String permission) {

    }
}
