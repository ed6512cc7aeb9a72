/*
 * UI requests a view model exposes. Each show, cancel or finish call becomes an event on the
 * LiveData from getActionLiveData; the int overloads take string resource IDs.
 */
package com.iflytek.sparkdoc.base.viewmodel;

import androidx.lifecycle.MutableLiveData;

public interface IViewModelBaseEvent {

    void cancelLoading();

    void finish();

    MutableLiveData<BaseActionEvent> getActionLiveData();

    void showLoading();

    void showLoading(String message);

    void showTipDialog(int i);

    void showTipDialog(String message);

    void showToast(int i);

    void showToast(String message);
}
