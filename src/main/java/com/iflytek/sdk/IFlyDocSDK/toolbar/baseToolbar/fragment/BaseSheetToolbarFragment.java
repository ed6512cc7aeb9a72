/*
 * Sheet counterpart of the note toolbar base. It subscribes to the sticky "event_sheet_format"
 * channel, logs each format that differs from the previous one and forwards it to
 * notifyFormatChanged. It also tracks the JS entrance from the shared JSViewModel and holds the
 * sheet editor view.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import app.event.LiveDataStore;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsSheetEditorView;
import com.iflytek.sdk.IFlyDocSDK.view.base.IFlyDocsBaseEditorView;

/**
 * 表格工具栏Fragment的base类
 */
public abstract class BaseSheetToolbarFragment extends BaseToolbarFragment<SheetFormat> {
    private static final String TAG = "BaseNoteToolbarFragment";

    public IFlyDocsSheetEditorView mEditorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formatObserver = (Observer<SheetFormat>) format -> {
            // Equal consecutive formats are dropped, so notifyFormatChanged runs only on a change.
            if (mFormat != null && mFormat.equals(format)) return;
            mFormat = format;
            LogUtil.d(TAG + " format print ", format.toString());
            notifyFormatChanged(format);
        };
    }

    @Override
    public void observeFormatEvents(Observer observer) {
        LifecycleOwner owner = getViewLifecycleOwner();
        // Sticky subscription: the latest sheet format arrives right after the view is created.
        LiveDataStore.get().with("event_sheet_format").observerSticky(owner, observer);
    }

    /**
     * Empty by default; subclasses override it to react to each new format.
     */
    public void notifyFormatChanged(SheetFormat format) {
    }

    @Override
    public void setmEditorView(IFlyDocsBaseEditorView editorView) {
        // Only sheet editor views pass this cast.
        mEditorView = (IFlyDocsSheetEditorView) editorView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LifecycleOwner owner = getViewLifecycleOwner();
        jsViewModel.getJsAccessEntrace().observe(getViewLifecycleOwner(), jsAccessEntrance -> {
            if (jsAccessEntrance == null) return;
            entrace = jsAccessEntrance;
        });
        super.onViewCreated(view, savedInstanceState);
    }


}
