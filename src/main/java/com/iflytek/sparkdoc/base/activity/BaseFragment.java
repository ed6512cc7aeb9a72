/*
 * A Fragment base that logs lifecycle callbacks and gets a fragment-scoped BaseViewModelImpl in
 * onCreate for its loading helpers. It adds view helpers (bulk visibility, slide-and-fade
 * animations, hiding the soft keyboard) and two ways to run work later. post runs immediately on
 * the main thread, or otherwise goes to the handler and checks the volatile mDestroyed flag that
 * onDestroy sets. postDelayed uses an Rx timer and checks isValid() when the timer fires.
 * wrapFragmentManager starts transactions with slide animations.
 */
package com.iflytek.sparkdoc.base.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModelImpl;
import com.iflytek.sparkdoc.base.viewmodel.IViewModelBaseEvent;
import com.iflytek.sparkdoc.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.KeyboardUtils;

public class BaseFragment extends Fragment {
    private String _SUB_TAG = "";
    public BaseViewModelImpl mBaseViewModel;
    public InnerHandler mHandler = InnerHandler.getInstance();
    /**
     * Volatile because it is written in onDestroy on the main thread and read when a posted
     * callback runs.
     */
    private volatile boolean mDestroyed;

    public boolean onBackPressed() {
        // Default implementation returns false. Subclasses override it to return their own result.
        return false;
    }

    /**
     * Hook for subclasses; empty here. A null search string is allowed.
     */
    public void search(@Nullable String search) {

    }

    public void hideSoftInput() {
        // Returns early with no activity. The keyboard is hidden only when KeyboardUtils reports
        // it visible.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (KeyboardUtils.isSoftInputVisible(activity)) {
            KeyboardUtils.hideSoftInput(activity);
        }
    }

    /**
     * Does nothing for null models, models that are not IViewModelBaseEvent, or hosts that are not
     * a BaseActivity. Otherwise the action LiveData is observed with the activity's
     * mBaseEventObserver for this fragment's lifecycle.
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

    public boolean isValid() {
        // Returns false when there is no activity, when the fragment is detached, or when the
        // activity is finishing or destroyed. requireActivity() follows the null check here.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (isDetached() || requireActivity().isFinishing() || requireActivity().isDestroyed()) {
            return false;
        }
        return true;
    }

    public void setGoneViews(View... views) {
        // Null entries are skipped, so views that may be absent can be passed directly.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setVisibleViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void set_SUB_TAG(String _SUB_TAG) {
        this._SUB_TAG = _SUB_TAG;
    }

    public String TAG() {
        // For subclass HomeFragment with sub-tag "list", this yields "BaseFragment【HomeFragment
        // list】".
        return "BaseFragment【" + this.getClass().getSimpleName() + " " + _SUB_TAG + "】";
    }

    public void logDebug(String... msgs) {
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
        // Set after super.onCreate; until then the loading helpers do nothing.
        mBaseViewModel = createViewModel(BaseViewModelImpl.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from onViewInflate becomes the content. A null result falls back to the
        // Fragment default.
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
        // Loading is cancelled while mBaseViewModel is still available, before super.onDestroy.
        cancelLoading();
        logDebug("onDestroy");

        // Callbacks this fragment posted on the shared handler are skipped from now on.
        mDestroyed = true;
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

        // Called on every resume, after super.onResume.
        onResumeInit();
    }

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
        T t = getViewModelProvider().get(cls);
        initViewModelBaseEvent(t);
        return t;
    }

    public <T extends ViewModel> T createViewModel(ViewModelStoreOwner owner, Class<T> cls) {
        // A model taken from owner skips initViewModelBaseEvent, unlike the one-argument overload.
        // The fallback to this fragment's store runs only when get returns null.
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
        return new ViewModelProvider(owner, new ViewModelProvider.NewInstanceFactory());
    }


    public boolean isOnline() {
        return isOnline(true);
    }

    public boolean isOnline(boolean isShowNetPromote) {
        return Utils.isOnline(isShowNetPromote);
    }

    public void isOnlineRunnable(Runnable runnable) {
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

    public View onViewInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * 隐藏动画
     *
     * @param view view
     */
    public void hideAnimateView(@NonNull View view) {
        // Moves the view down by its own height while fading alpha to 0 over 300 ms; for example,
        // a 200 px view ends at translationY 200. It is set to GONE only when the animation ends.
        view.animate()
                .translationY(view.getHeight())
                .alpha(0.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * 显示动画
     *
     * @param view view
     */
    public void showAnimateView(@NonNull View view) {
        // setListener(null) replaces the hide listener on the view's shared animator. Without it,
        // the GONE step would run again at the end of this show animation.
        view.animate()
                .translationY(0)
                .alpha(1.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .setListener(null).start();
        // Made visible at once so the 200 ms slide back to translationY 0 and fade to alpha 1 can
        // be seen. The animation starts from whatever offset and alpha a previous hide left.
        view.setVisibility(View.VISIBLE);
    }

    public void post(Runnable runnable) {
        if (runnable != null) {
            // On the main thread the runnable runs synchronously and mDestroyed is not checked. A
            // null runnable is ignored.
            if (mHandler.isMainThread()) {
                runnable.run();
                return;
            }
            mHandler.post(() -> {
                if (!mDestroyed) {
                    runnable.run();
                }
            });
        }
    }

    public static final int MAX_FS_NAME_LEN = 100;

    public static FragmentTransaction wrapFragmentManager(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Per setCustomAnimations' argument order, the first pair animates entering and exiting
        // views for this operation. The second pair is used when the operation is popped from the
        // back stack. The caller adds the operations and commits.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_from_left,
                R.anim.enter_from_left, R.anim.exit_from_right);
        return fragmentTransaction;
    }

    @SuppressLint("CheckResult")
    public void postDelayed(Runnable runnable, long delay) {
        if (runnable != null) {
            Runnable runnable1 = new Runnable() {
                @Override
                public void run() {
                    if (isValid()) {
                        runnable.run();
                    }
                }
            };
            // A single placeholder item is delayed on Rx's default computation scheduler, then
            // delivered on the main thread. The Disposable is discarded, with the lint warning
            // suppressed, so this timer is not cancelled when the fragment goes away.
            Observable.just("")
                    .delay(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                        runnable1.run();
                    });
        }
    }
}
