/*
 * An abstract base for bottom-sheet dialog fragments. It gives them a page-named log tag,
 * clipboard helpers and a fragment-scoped BaseViewModelImpl whose events the host BaseActivity
 * observes. It also gives access to the sheet's BottomSheetBehavior. onCreate creates the view
 * model, onCreateDialog switches the dialog window's status bar to light mode, and onDestroy drops
 * anything still queued on the fragment's handler.
 */
package app.editor.selection;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseActivity;

import app.mainthread.MainThreadHandler;
import app.util.CommonUtils;
import com.blankj.utilcode.util.BarUtils;
import app.viewmodel.BaseViewModelImpl;
import app.viewmodel.EventProvider;

import java.util.Arrays;
import java.util.function.Consumer;

import app.log.Logger2;

public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public BaseViewModelImpl viewModel;
    /**
     * Owned by this fragment. Any delayed work posted to it is discarded in onDestroy.
     */
    public MainThreadHandler handler = new MainThreadHandler();

    public BaseBottomSheetDialogFragment() {
    }

    public abstract String getPageName();

    public String getLogTag() {
        return "BaseBottomSheetDialogFragment【" + getPageName() + "】";
    }

    public void copyToClipboard(String text, String toast) {
        CommonUtils.copyToClipboard(text, toast);
    }

    public void copyToClipboard(String text) {
        copyToClipboard(text, null);
    }

    /**
     * Scoped to this dialog fragment, so asking twice for the same class returns one instance.
     * NewInstanceFactory needs a public no-argument constructor for each view model class.
     */
    public ViewModelProvider createViewModelProvider() {
        return new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
    }

    /**
     * Only view models that implement EventProvider are wired, and only under a BaseActivity host.
     * This fragment is the lifecycle owner, so observation ends when the fragment is destroyed.
     */
    public final <T extends ViewModel> void observeViewModel(T vm) {
        if (vm == null) return;
        if (!(vm instanceof EventProvider)) return;
        if (!(this.getActivity() instanceof BaseActivity)) return;
        ((EventProvider) vm).getEventLiveData().observe(this, ((BaseActivity) getActivity()).baseActionObserver);
    }

    public void logArgs(Object... args) {
        Logger2.debug(getLogTag(), Arrays.toString(args));
    }

    public void runWithActivity(Consumer<Activity> action) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        action.accept(activity);
    }

    /**
     * Returns null before the dialog exists, or when the dialog has no design_bottom_sheet view,
     * so callers must check for null.
     */
    public BottomSheetBehavior<View> getBottomSheetBehavior() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            View view = dialog.findViewById(R.id.design_bottom_sheet);
            if (view != null) {
                return BottomSheetBehavior.from(view);
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logArgs("onCreate");
        // The fragment is already attached by onCreate, so observeViewModel can reach the host
        // activity's observer.
        viewModel = getViewModel(BaseViewModelImpl.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applied to the dialog's own window, not the activity's window.
        BarUtils.setStatusBarLightMode(dialog.getWindow(), true);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // 清空所有延时消息
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public <T extends ViewModel> T getViewModel(Class<T> clss) {
        T vm = createViewModelProvider().get(clss);
        observeViewModel(vm);
        return vm;
    }

}
