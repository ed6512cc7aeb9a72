/*
 * Runs one of two account screens, chosen by the "key_rename" argument: nickname editing, or a
 * two-step password reset by SMS code. In rename mode, loaded user info fills the name field, and
 * submitting calls updateNickname, then pops back when the result is 0. In reset mode, the
 * get-code button runs a captcha first and then a one-second countdown. The first submit passes
 * mobile and the entered code to sendVerifyCode; once that returns true, the code row is swapped
 * for the new-password field. The second submit calls resetPassword with the saved verifyCode. The
 * visibility of codeContainer is the only thing that tells the two steps apart.
 */
package app.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.geetest.captcha.GTCaptcha4Client;
import com.geetest.captcha.GTCaptcha4Config;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.login.views.LoginEditTextView;

import app.editor.selection.BaseFragment;

import app.util.CommonUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.util.StringUtils;

import io.reactivex.Observable;

import app.network.BaseDefaultObserver;

import app.viewmodel.LoginViewModel;
import app.viewmodel.UserViewModel;

import io.reactivex.disposables.Disposable;

import app.session.UserManager;

import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

public class MineAccountRenameOrPWDFragment extends BaseFragment {
    public AppToolBar toolBar;
    public LoginViewModel accountViewModel;
    public UserViewModel userInfoViewModel;
    public LoginEditTextView oldPwdView;
    public LoginEditTextView confirmPwdView;
    public LoginEditTextView codeView;
    public TextView codeTipView;
    public LinearLayout codeContainer;
    public LoginEditTextView renameView;
    public TextView sureButton;
    public LoginEditTextView newPwdView;
    public GTCaptcha4Client captchaClient;
    /**
     * Set from loaded user info in both modes and checked before every code or reset request.
     */
    public String mobile;
    /**
     * Saved at the first reset step so the second step can send it with the new password.
     */
    public String verifyCode;
    /**
     * Nickname at load time; submitting the same text is refused.
     */
    public String originalNickname;
    public Disposable countdownDisposable;
    /**
     * Written on the main thread by startSendCode and onSuccess, and read on the io thread by
     * waitCountdown.
     */
    public int countdown = 0;
    public boolean counting = false;
    /**
     * Defaults to rename mode when no argument is present; read only in onCreate.
     */
    public boolean isRename = true;

    /**
     * Runs on the io scheduler between repeats, so each tick waits one second before the stop
     * check reads countdown.
     */
    private boolean waitCountdown() throws Exception {
        SystemClock.sleep(1000);
        return countdown < -1;
    }

    private void startCountdown() {
        // The get-code button stays disabled while the timer runs.
        codeView.setEnabledCode(false);
        // emits once per second until the countdown drops below -1
        Observable.just("")
                .repeatUntil(this::waitCountdown)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseDefaultObserver<String>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        // Kept so cancelCountdown can stop the repeat loop.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onSuccess(final String value) {
                        // From 60, the values 60 down to -1 reach setCodeTime, provided each
                        // main-thread decrement lands within the one-second sleep; after -1 the
                        // count becomes -2 and waitCountdown ends the loop.
                        logDebug(new Object[]{"倒计时。。。", value, "" + countdown});
                        codeView.setCodeTime(countdown);
                        countdown = countdown - 1;
                    }
                });
    }

    private void onRenameResult(final Integer value) {
        // Only 0 counts as success; any other value leaves the screen as it is.
        if (value == 0) {
            showToast(getStringSafe(R.string.tip_alert_success));
            getParentFragmentManager().popBackStack();
        }
    }


    private void showPwdCodeStep(final Boolean value) {
        // A false result keeps the code step on screen so the user can retry.
        if (!value) return;
        cancelCountdown();
        // INVISIBLE keeps the tip's layout space, so the form below does not shift.
        codeTipView.setVisibility(View.INVISIBLE);
        showViews(newPwdView);
        // Hiding the code row makes the next onSubmitClick take the resetPassword branch.
        hideViews(codeContainer);
        sureButton.setText(R.string.sure);
        // Stays disabled until updateSureState sees at least 6 characters in the new password.
        sureButton.setEnabled(false);
    }

    private void onResetDialogConfirm(final MaterialDialog dialog, final DialogAction dialogAction) {
        // The dialog is not cancelable, so this is the only way out after a successful reset.
        UserManager.getInstance().logoutAndGoMain(requireContext());
    }

    private void onPwdResetResult(final Integer value) {
        if (value == 0) {
            new MaterialDialogBuilder(requireContext())
                    .content("已重置账号密码")
                    .title("密码重置")
                    .positiveText(R.string.know)
                    .onPositive(this::onResetDialogConfirm)
                    .cancelable(false)
                    .show();
        }
    }

    private void onSubmitClick(final View view) {
        // Only the sure button is bound to this listener, so other ids are ignored.
        if (view.getId() != R.id.tv_mine_detail_sure) return;
        if (isRename) {
            renameView.clearFocus();
            hideKeyboard();
            final String nameData = renameView.getTextContent();
            if (nameData.equals(originalNickname)) {
                showToast("昵称相同，请更改昵称");
                return;
            }
            // The result arrives in onRenameResult, tied to the view lifecycle.
            userInfoViewModel.updateNickname(nameData).observe(getViewLifecycleOwner(),
                    this::onRenameResult);
            return;
        }
        if (StringUtils.isEmpty(mobile) || !CommonUtils.isPhoneNumber(mobile)) {
            showToast("手机号输入有误");
            return;
        }
        // The code row is visible only during step one; showPwdCodeStep hides it for step two.
        if (codeContainer.getVisibility() == View.VISIBLE) {
            verifyCode = codeView.getTextContent();
            accountViewModel.sendVerifyCode(mobile, verifyCode).observe(getViewLifecycleOwner(),
                    this::showPwdCodeStep);
            hideKeyboard();
            return;
        }
        final String newPwdData = newPwdView.getTextContent();
        userInfoViewModel.resetPassword(mobile, verifyCode, newPwdData).observe(getViewLifecycleOwner(),
                this::onPwdResetResult);
    }

    public static void runIfTrue(final Runnable runnable, final Boolean isValid) {
        // Wraps the captcha result so the follow-up action runs only on a true verification.
        if (isValid && runnable != null) runnable.run();
    }

    public final void verifyCaptcha(final Runnable runnable) {
        // The client is built once and reused for every later get-code tap.
        if (captchaClient == null) {
            final GTCaptcha4Config config = new GTCaptcha4Config
                    .Builder().setLanguage("zh")
                    .setTimeOut(10000)
                    .setCanceledOnTouchOutside(true).build();
            captchaClient = GTCaptcha4Client
                    .getClient(requireContext())
                    .init("YOUR_GEETEST_CAPTCHA_ID", config);
        }
        // The view model's account field is set before verification so the captcha request carries
        // this phone number.
        accountViewModel.account.set(mobile);
        accountViewModel.verifyCaptcha(captchaClient).observe(getViewLifecycleOwner(),
                (value) -> runIfTrue(runnable, value));
    }

    public final void startSendCode() {
        // Reset to 60 before the captcha; if verification fails, no timer starts.
        countdown = 60;
        verifyCaptcha(this::startCountdown);
    }

    private boolean checkPhoneAndSendCode() {
        // The same rule as in onSubmitClick: the number must be non-empty and pass isPhoneNumber.
        final boolean isPhone = !StringUtils.isEmpty(mobile) && CommonUtils.isPhoneNumber(mobile);
        if (isPhone) {
            startSendCode();
        } else showToastResource(R.string.str_telnum_err);
        return isPhone;
    }

    /**
     * The typed text is ignored; the state is recomputed from the views themselves.
     * bindEditListeners skips null views, so in rename mode only renameView reaches this method.
     */
    private void updateSureState(final CharSequence text, final View view) {
        boolean canClickOnPwdCode = false, canClickOnRename = false;
        switch (view.getId()) {
            case R.id.lev_mine_detail_rename:
                canClickOnRename = renameView.getTextContent().length() > 0;
                sureButton.setEnabled(canClickOnRename);
                break;
            default:
                // Step one needs at least 4 code characters and step two at least 6 password
                // characters. For example, with the code row hidden, "abc12" leaves the button
                // disabled and "abc123" enables it.
                canClickOnPwdCode = (codeContainer.getVisibility() == View.VISIBLE
                        && codeView.getTextContent().length() >= 4)
                        || (newPwdView.getVisibility() == View.VISIBLE
                        && newPwdView.getTextContent().length() >= 6);
                sureButton.setEnabled(canClickOnPwdCode);
                break;
        }
    }

    @SuppressLint("CheckResult")
    public final LoginEditTextView.OnCodeGetListener codeGetListener = () -> checkPhoneAndSendCode();

    public final LoginEditTextView.OnEditContentListener editListener = this::updateSureState;

    public final View.OnClickListener clickListener = this::onSubmitClick;

    public final void bindClicks(final View... views) {
        for (final View view : views) {
            // Views from the mode that is not shown were never bound and are null here.
            if (view == null) continue;
            view.setOnClickListener(clickListener);
        }
    }

    public final void bindEditListeners(final LoginEditTextView... views) {
        for (final LoginEditTextView editTextView : views) {
            if (editTextView == null) continue;
            editTextView.setEditContentListener(editListener);
        }
    }

    public final void bindRenameViews(final View view) {
        renameView = view.findViewById(R.id.lev_mine_detail_rename);
    }


    public final void bindPwdViews(final View view) {
        oldPwdView = view.findViewById(R.id.lev_mine_detail_pwd_old);
        newPwdView = view.findViewById(R.id.lev_mine_detail_pwd_new);
        confirmPwdView = view.findViewById(R.id.lev_mine_detail_pwd_again);
        codeView = view.findViewById(R.id.lev_mine_detail_pwd_code);
        codeTipView = view.findViewById(R.id.tv_pwd_code_tel_desc);
        codeContainer = view.findViewById(R.id.ll_pwd_code_container);
        // Get-code taps go through checkPhoneAndSendCode, then the captcha, then the countdown.
        codeView.setCodeGetClick(codeGetListener);
    }

    public final void clearViews(final LoginEditTextView... views) {
        // Null-safe because only one mode's views are ever bound.
        for (LoginEditTextView view : views)
            if (view != null) view.removeTextWatcher();
    }

    private void onUserInfoLoaded(final UserInfo info) {
        // No fields change unless a user is logged in and info is present.
        final boolean isInFoError = !UserManager.getInstance().isLoggedIn() || info == null;
        if (isInFoError) return;
        mobile = info.getMobile();
        if (isRename) {
            originalNickname = info.getNickname();
            renameView.setText(originalNickname);
        } else {
            // The code row appears even with a bad number, but the get-code button is enabled only
            // for a valid one.
            showViews(codeContainer);
            if (StringUtils.isEmpty(mobile) || !CommonUtils.isPhoneNumber(mobile))
                showToast("手机号输入有误");
            else {
                codeView.setEnabledCode(true);
                // The tip shows only a masked form of the number.
                codeTipView.setText("向" + CommonUtils.maskPhone(mobile) + "发送验证码");
            }
        }
    }

    public MineAccountRenameOrPWDFragment() {
        // The framework recreates fragments through this no-argument constructor; the mode comes
        // back from the arguments set in newInstance.
        super();
    }

    public static MineAccountRenameOrPWDFragment newInstance(final boolean isRename) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("key_rename", isRename);
        final MineAccountRenameOrPWDFragment fragment = new MineAccountRenameOrPWDFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "MineAccountRenameOrPWDFragment";
    }

    public final void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            // Cleared so a later showPwdCodeStep or onDestroyView does not dispose the same
            // subscription again.
            countdownDisposable = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is registered before loading starts so the result reaches onUserInfoLoaded;
        // getViewLifecycleOwner is valid here because the view already exists.
        userInfoViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), this::onUserInfoLoaded);
        userInfoViewModel.initUserInfo();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountViewModel = getViewModel(LoginViewModel.class);
        accountViewModel.resetForm();
        userInfoViewModel = getViewModel(UserViewModel.class);
        final Bundle bundle = getArguments();
        // With no arguments the screen stays in rename mode.
        if (bundle != null) isRename = bundle.getBoolean("key_rename", true);
    }

    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_info_detail_rename_or_pwd, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stopped before the views go away, because onSuccess writes to codeView on each tick.
        cancelCountdown();
        clearViews(confirmPwdView, oldPwdView, renameView, newPwdView, codeView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolBar = view.findViewById(R.id.tool_bar);
        toolBar.setTitle(isRename ? R.string.str_mine_detail_name : R.string.str_reset_pwd);
        final View pwdView = view.findViewById(R.id.cl_mine_detail_pwd);
        final View renameContainer = view.findViewById(R.id.cl_mine_detail_rename);
        sureButton = view.findViewById(R.id.tv_mine_detail_sure);
        if (isRename) {
            showViews(renameContainer);
            hideViews(pwdView);
            bindRenameViews(renameContainer);
        } else {
            showViews(pwdView);
            hideViews(renameContainer);
            bindPwdViews(pwdView);
            // In reset mode the button starts with the first-step label; showPwdCodeStep later
            // changes it to the sure text.
            sureButton.setText("下一步");
        }
        bindClicks(sureButton);
        bindEditListeners(confirmPwdView, newPwdView, oldPwdView, renameView, codeView);
    }
}
