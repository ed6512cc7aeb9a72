/*
 * A bottom-sheet dialog fragment base that gets a fragment-scoped BaseViewModelImpl in onCreate
 * and routes its loading calls through it. createViewModel takes a model from a provider built on
 * this fragment. If that model implements IViewModelBaseEvent and the host is a BaseActivity, the
 * model's action LiveData is observed with that activity's mBaseEventObserver. onCreateDialog
 * restyles the dialog's own window, and onDestroy clears handler work tied to this fragment.
 */
package com.iflytek.sparkdoc.base.activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModelImpl;
import com.iflytek.sparkdoc.base.viewmodel.IViewModelBaseEvent;
import com.iflytek.sparkdoc.utils.StatusBarUtil;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.Arrays;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public BaseViewModelImpl mBaseViewModel;
    /**
     * Comes from InnerHandler.getInstance(), so each instance of this fragment gets the handler
     * returned by that call.
     */
    public InnerHandler mHandler = InnerHandler.getInstance();

    /**
     * Does nothing when the model is null, is not an IViewModelBaseEvent, or the activity is not a
     * BaseActivity (this includes a null activity before attach). Observing with this fragment as
     * the lifecycle owner removes the observer when the fragment is destroyed.
     */
    private <T extends ViewModel> void initViewModelBaseEvent(T viewModel) {
        if (viewModel != null) {
            if (viewModel instanceof IViewModelBaseEvent) {
                if (getActivity() instanceof BaseActivity) {
                    ((IViewModelBaseEvent) viewModel).getActionLiveData().observe(this, ((BaseActivity) getActivity()).mBaseEventObserver);
                }
            }
        }
    }

    public String TAG() {
        // For a subclass named MySheet this yields "BaseBottomSheetDialogFragment【MySheet】".
        return "BaseBottomSheetDialogFragment【" + this.getClass().getSimpleName() + "】";
    }

    public void logDebug(String... msgs) {
        // Arrays.toString joins the varargs, so logDebug("a", "b") logs "[a, b]".
        LogUtil.d(TAG(), Arrays.toString(msgs));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        // Assigned after super.onCreate. Until then mBaseViewModel is null, and showLoading and
        // cancelLoading silently do nothing.
        mBaseViewModel = createViewModel(BaseViewModelImpl.class);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applied to the dialog's window rather than the activity's, because the bottom sheet is
        // drawn in a window of its own.
        StatusBarUtil.lightStatusBar(dialog.getWindow(), true);
        return dialog;
    }

    public <T extends ViewModel> T createViewModel(Class<T> cls) {
        // ViewModelProvider.get returns the instance already stored for this class when there is
        // one. Repeated calls in the same fragment therefore share one model, and the event wiring
        // is applied to it again.
        T t = getViewModelProvider().get(cls);
        initViewModelBaseEvent(t);
        return t;
    }

    public ViewModelProvider getViewModelProvider() {
        // A new provider is made on each call, but the models live in this fragment's
        // ViewModelStore, so they persist across calls. NewInstanceFactory needs a public
        // no-argument constructor.
        return new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
    }

    public ViewModelProvider getViewModelProvider(ViewModelStoreOwner owner) {
        // Passing the activity or a parent fragment as owner lets this sheet share that owner's
        // model instead of creating its own.
        return new ViewModelProvider(owner, new ViewModelProvider.NewInstanceFactory());
    }

    public boolean isOnline() {
        // Defaults isShowNetPromote to true.
        return isOnline(true);
    }

    public boolean isOnline(boolean isShowNetPromote) {
        return Utils.isOnline(isShowNetPromote);
    }


    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        if (mBaseViewModel != null) {
            mBaseViewModel.showLoading(message);
        }
    }

    public void cancelLoading() {
        if (mBaseViewModel != null) {
            mBaseViewModel.cancelLoading();
        }
    }

    @Override
    public void onDestroy() {
        // The instance comes from InnerHandler.getInstance(), so only callbacks and messages posted
        // with this fragment as their token are removed.
        mHandler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }
}
