/*
 * Base for editor toolbar fragments. onCreate fetches the activity-scoped JSViewModel, and
 * onViewCreated hands formatObserver to the subclass's observeFormatEvents and tracks the document
 * fid. Subclasses must assign formatObserver in onCreate after calling super, because
 * onViewCreated uses it.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.JSViewModel;
import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.item.ContentFormatFragment;
import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.item.TextFormatFragment;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.view.base.IFlyDocsBaseEditorView;

import com.just.agentweb.JsAccessEntrace;

import java.util.Arrays;

/**
 * 工具栏Fragment的base类
 */
public abstract class BaseToolbarFragment<T> extends Fragment {

    public static final String UPLOAD_STATUS_SUCCESS = "success";
    public static final String UPLOAD_STATUS_FAIL = "fail";
    public static final String UPLOAD_STATUS_PROGRESS = "progress";
    public MutableLiveData<Integer> mOnClickLiveData;

    public JSViewModel jsViewModel;
    /**
     * Null until a subclass sets it in onCreate.
     */
    public Observer formatObserver = null;

    /**
     * Last format accepted by formatObserver, used to skip duplicates.
     */
    public T mFormat;

    public JsAccessEntrace entrace;

    public static BaseToolbarFragment getNoteContentFormatFragment() {
        return ContentFormatFragment.newInstance();

    }

    public static BaseToolbarFragment getNoteTextFormatFragment() {
        return TextFormatFragment.newInstance();
    }

    public void setOnClickLiveData(MutableLiveData<Integer> mOnClickLiveData) {
        this.mOnClickLiveData = mOnClickLiveData;
    }

    public String TAG() {
        return "BaseToolbarFragment【" + getClass().getSimpleName() + "】";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is the store owner, so every toolbar fragment of one activity gets the same
        // JSViewModel and sees the same entrance and fid.
        jsViewModel = getViewModelProvider(getActivity()).get(JSViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeFormatEvents(formatObserver);
        // mFid follows the fid posted through setDocFid while the view exists.
        jsViewModel.getDocFidLiveData().observe(getViewLifecycleOwner(), fid -> {
            mFid = fid;
        });
    }

    public String mFid;

    public abstract void observeFormatEvents(Observer observer);

    public void setmEditorView(IFlyDocsBaseEditorView editorView) {
    }

    /**
     * Maps an upload code to a status: 100 gives "success", -1 gives "fail", and anything else,
     * such as 42, gives "progress".
     */
    public String getUploadStatus(int errorCode) {
        if (errorCode == 100) {
            return UPLOAD_STATUS_SUCCESS;
        } else if (errorCode == -1) {
            return UPLOAD_STATUS_FAIL;
        }
        return UPLOAD_STATUS_PROGRESS;
    }

    public void logDebug(String... msg) {
        // All messages are logged as one bracketed list under TAG().
        LogUtil.d(TAG(), Arrays.toString(msg));
    }

    public void showTips(String message) {
        ToastUtils.make().show(message);
    }

    public ViewModelProvider getViewModelProvider(ViewModelStoreOwner viewModelStoreOwner) {
        // NewInstanceFactory creates view models through their no-argument constructor.
        return new ViewModelProvider(viewModelStoreOwner, new ViewModelProvider.NewInstanceFactory());
    }

    public ViewModelProvider getViewModelProvider() {
        // Scoped to this fragment, unlike the activity-scoped provider used for JSViewModel.
        return new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
    }
}
