/*
 * Shares the current JsAccessEntrace and document fid between toolbar fragments through LiveData;
 * each fragment that obtains it from the activity scope sees the same two values.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.just.agentweb.JsAccessEntrace;

/**
 * 全局JS访问入口存储、共享
 */
public class JSViewModel extends ViewModel {
    private MutableLiveData<JsAccessEntrace> jsAccessEntrace = new MutableLiveData<>();

    private MutableLiveData<String> mDocFidLiveData = new MutableLiveData<>();

    public LiveData<JsAccessEntrace> getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public void setJsAccessEntrace(JsAccessEntrace mJsAccessEntrance) {
        // setValue must run on the main thread and notifies active observers at once.
        this.jsAccessEntrace.setValue(mJsAccessEntrance);
    }

    public LiveData<String> getDocFidLiveData() {
        return mDocFidLiveData;
    }

    public void setDocFid(String fid) {
        mDocFidLiveData.setValue(fid);
    }
}
