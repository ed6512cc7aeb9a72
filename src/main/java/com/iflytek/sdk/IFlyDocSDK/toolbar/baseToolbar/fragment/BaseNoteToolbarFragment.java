/*
 * Toolbar fragment base for the note editor. It listens on the sticky "event_format" channel,
 * drops formats equal to the last one and passes new ones to notifyFormatChanged. It also keeps
 * the latest JS entrance from the shared JSViewModel and forwards image, attachment and audio
 * updates to the note editor view set through setmEditorView.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.iflytek.sdk.IFlyDocSDK.model.Format;
import app.event.LiveDataStore;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sdk.IFlyDocSDK.view.base.IFlyDocsBaseEditorView;

public class BaseNoteToolbarFragment extends BaseToolbarFragment<Format> {

    public IFlyDocsEditorView mEditorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned in onCreate so it is ready when the base onViewCreated hands it to
        // observeFormatEvents; equality uses Format.equals, and a null format is stored and passed
        // on.
        formatObserver = (Observer<Format>) format -> {
            if (mFormat != null && mFormat.equals(format)) return;
            mFormat = format;
            notifyFormatChanged(format);
        };
    }

    @Override
    public void observeFormatEvents(Observer observer) {
        LifecycleOwner owner = getViewLifecycleOwner();
        // Sticky, so the last posted format reaches the observer on subscription; it is tied to
        // the view lifecycle, which exists only after onCreateView.
        LiveDataStore.get().with("event_format").observerSticky(owner, observer);
    }

    public void notifyFormatChanged(Format format) {
    }

    @Override
    public void setmEditorView(IFlyDocsBaseEditorView editorView) {
        // Only a note editor view is accepted; any other IFlyDocsBaseEditorView fails this cast.
        mEditorView = (IFlyDocsEditorView) editorView;
    }

    public void updateImageStatus(String src, String tempId, int progress, int dpr, int errorCode) {
        // These forwarding methods need setmEditorView to have been called first.
        mEditorView.updateImageStatus(src, tempId, progress, dpr, errorCode);
    }

    public void imageObjectId2src(String objectId, String url) {
        mEditorView.imageObjectId2src(objectId, url);
    }

    public void updateAttachmentStatus(String objectId, String tempId, String label, String fileSize, int errorCode ) {
        mEditorView.updateAttachmentStatus(objectId, tempId, label, fileSize, errorCode);
    }

    public void insertAttachmentPlaceholder(String label, String fileSize, int fileExt) {
        mEditorView.insertAttachment(label, fileSize, fileExt);
    }

    public void updateAudioStatus(String content, String id, int dpr, String key, int errorCode) {
        mEditorView.updateAudioStatus(content, id, dpr, key, errorCode);
    }

    public void insertAudio(String content, String id, int dpr) {
        mEditorView.insertAudio(content, id, dpr);
    }

    public void  audioObjectId2src(String tempId, String objectId) {
        mEditorView.audioObjectId2src(tempId, objectId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        jsViewModel.getJsAccessEntrace().observe(getViewLifecycleOwner(), jsAccessEntrance -> {
            if (jsAccessEntrance == null) return;
            // Null entrances are skipped, so entrace keeps the last non-null one.
            entrace = jsAccessEntrance;
        });
        super.onViewCreated(view, savedInstanceState);
    }
}
