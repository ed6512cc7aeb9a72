/*
 * A DialogFragment base that logs every lifecycle callback under a tag built from the subclass
 * name and an optional sub-tag. In onCreate it gets a fragment-scoped BaseViewModelImpl that the
 * showLoading and cancelLoading helpers forward to; both are no-ops while that field is null.
 * Subclasses supply their content through the onViewInflate hook and do per-resume work in
 * onResumeInit. onCreateView and onResume call these hooks. On destroy, any loading state is
 * cancelled before the handler work tied to this fragment is cleared.
 */
package com.iflytek.sparkdoc.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModelImpl;
import com.iflytek.sparkdoc.base.viewmodel.IViewModelBaseEvent;
import com.iflytek.sparkdoc.utils.StatusBarUtil;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.Arrays;

import androidx.core.content.ContextCompat;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Appended after a space in TAG(). The empty default leaves a trailing space before the
     * closing bracket.
     */
    private String _SUB_TAG = "";
    public BaseViewModelImpl mBaseViewModel;
    public InnerHandler mHandler = InnerHandler.getInstance();

    /**
     * Wires a model's action LiveData to the host BaseActivity's mBaseEventObserver for this
     * fragment's lifecycle. It is skipped for null models, models that are not
     * IViewModelBaseEvent, and hosts that are not a BaseActivity.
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

    public void set_SUB_TAG(String _SUB_TAG) {
        this._SUB_TAG = _SUB_TAG;
    }

    public String TAG() {
        // For subclass ShareDialog with sub-tag "main", this yields
        // "BaseDialogFragment【ShareDialog main】".
        return "BaseDialogFragment【" + this.getClass().getSimpleName() + " " + _SUB_TAG + "】";
    }

    public void logDebug(String... msgs) {
        // Arrays.toString wraps the messages, so logDebug("onStart") logs "[onStart]".
        LogUtil.d(TAG(), Arrays.toString(msgs));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        logDebug("onActivityCreated");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        logDebug("onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logDebug("onCreate");
        // Set after super.onCreate, so loading calls made earlier are ignored.
        mBaseViewModel = createViewModel(BaseViewModelImpl.class);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        StatusBarUtil.lightStatusBar(window, true);
        // The status bar colour is set only when the dialog has a window. The colour is resolved
        // from the platform white resource through the fragment's context.
        if (window != null) {
            window.setStatusBarColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the hook returns null, the DialogFragment default is returned. "onCreateView" is
        // logged only when a subclass supplied a view.
        View view = onViewInflate(inflater, container, savedInstanceState);
        if (view == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            logDebug("onCreateView");
            return view;
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and before the handler is cleared, so a loading state shown
        // for this dialog is cancelled while mBaseViewModel is still reachable.
        cancelLoading();
        logDebug("onDestroy");

        // The handler may be shared, so only callbacks and messages posted with this fragment as
        // their token are removed.
        mHandler.removeCallbacksAndMessages(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logDebug("onDestroyView");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logDebug("onHiddenChanged|hidden:" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();

        logDebug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        logDebug("onResume");

        // Runs after super.onResume on every resume, not only the first one.
        onResumeInit();
    }

    /**
     * Hook for subclasses. The base version only logs.
     */
    public void onResumeInit() {
        logDebug("onResumeInit");
    }

    @Override
    public void onStart() {
        super.onStart();

        logDebug("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        logDebug("onStop");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logDebug("onViewCreated");
    }

    public <T extends ViewModel> T createViewModel(Class<T> cls) {
        // The same instance is returned for the same class within this fragment's store.
        T t = getViewModelProvider().get(cls);
        initViewModelBaseEvent(t);
        return t;
    }

    public <T extends ViewModel> T createViewModel(ViewModelStoreOwner owner, Class<T> cls) {
        // Unlike the single-argument overload, a model obtained from owner is returned without
        // initViewModelBaseEvent, so its action LiveData is not observed here. The fallback to
        // this fragment's own store runs only when get returns null.
        T t = getViewModelProvider(owner).get(cls);
        if (t == null) {
            LogUtil.e(TAG(), "createViewModel|base activity not exist this viewmodel.");
            t = createViewModel(cls);
        }
        return t;
    }

    public ViewModelProvider getViewModelProvider() {
        return new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
    }

    public ViewModelProvider getViewModelProvider(ViewModelStoreOwner owner) {
        // Use the activity or parent fragment as owner to share its model with this dialog.
        return new ViewModelProvider(owner, new ViewModelProvider.NewInstanceFactory());
    }

    public boolean isOnline() {
        // Defaults isShowNetPromote to true.
        return isOnline(true);
    }

    public boolean isOnline(boolean isShowNetPromote) {
        return Utils.isOnline(isShowNetPromote);
    }

    public void isOnlineRunnable(Runnable runnable) {
        // Delegates to Utils.isOnlineRunnable with the given runnable.
        Utils.isOnlineRunnable(runnable);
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

    /**
     * Returns null by default, which makes onCreateView fall back to the DialogFragment behaviour.
     * Subclasses override this to inflate and return their own layout.
     */
    public View onViewInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }
}
