/*
 * Phone-number login screen that signs the user in either with a password or with a verification
 * code, switching between the two modes in place. The typed phone and the password-or-code are
 * copied into LoginViewModel and login is called with isPwd; results come back through the view
 * model's LiveData. A list of enterprises opens a picker that retries login with the chosen uid, a
 * successful loginResult saves the token, and a non-null userToken closes the screen. Requesting a
 * code first passes a GeeTest captcha and only then starts a one-second countdown on the code
 * button via RxJava. initData runs in onCreate before initView, so mLoginViewModel exists before
 * any view listener can fire.
 */
package login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.geetest.captcha.GTCaptcha4Client;
import com.geetest.captcha.GTCaptcha4Config;
import app.editor.selection.BaseFragment;
import app.session.UserTokenStore;
import app.util.CommonUtils;
import app.util.PrivacyAgreement;
import app.util.PrefsStore;
import app.util.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.login.views.LoginEditTextView;
import com.iflytek.sparkdoc.main.activity.MainNewActivity;
import app.util.ToastUtils;
import app.viewmodel.LoginViewModel;
import com.iflytek.sparkdoc.views.dialog.LoginMoreEnterpriseDialog;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;

import com.blankj.utilcode.util.KeyboardUtils;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class LoginOtherFragment extends BaseFragment {

    private TextView tvPwd, tvCode,tvLogin,tvPrivacy,tvAgree;
    private CheckBox ckPrivacy;//协议勾选框
    private LoginEditTextView etTel, etPwd, etCode;

    private LoginViewModel mLoginViewModel;

    /**
     * True when the host activity should only close after login instead of also opening
     * MainNewActivity; set once from the arguments in initData.
     */
    private boolean isFinish;

    /**
     * Seconds left on the code countdown: set to 60 on the main thread, read by the stop check on
     * an io thread and decremented in onNext on the main thread.
     */
    private int count = 0;
    /**
     * Handle of the latest countdown subscription, kept so onDestroy can stop it.
     */
    private Disposable mDisposable;
    private boolean countActive = false;


    // 密码验证码输入切换 true : pwd false:code
    private boolean isPwd = true;
    // 是否勾选登录协议
    private boolean isPrivacy=false;

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = view -> {
        switch (view.getId()) {
            case R.id.tv_pwd:  //密码登录选项
                // Clicking the tab that is already selected does nothing, so the inputs are
                // cleared only on a real mode change.
                if (!isPwd) {
                    isPwd = true;
                    toggleCodePwd();
                }
                break;
            case R.id.tv_code://验证码登录选项
                if (isPwd) {
                    isPwd = false;
                    toggleCodePwd();
                }
                break;
            case R.id.tv_login:// 执行登录操作
                goLogin();
                break;
            case R.id.check_privacy:// 勾选协议
                // The flag is flipped rather than read from the box, then written back to the
                // checkbox so view and flag agree, and persisted so initView restores it on the
                // next visit.
                isPrivacy = !isPrivacy;
                PrefsStore.getDefault().putBoolean("key_login_privacy_checked", isPrivacy);
                ckPrivacy.setChecked(isPrivacy);
                break;
            case R.id.tv_privacy:// 隐私政策展示页面
                // Both agreement pages need the network; when offline the click opens nothing.
                if (!isNetworkOnline()) {
                    return;
                }
                PrivacyAgreement.openAgreement(requireActivity(), 0);
                break;
            case R.id.tv_agreement:// 协议总览展示页面
                if (!isNetworkOnline()) {
                    return;
                }
                PrivacyAgreement.openAgreement(requireActivity(), 1);
                break;
            default:
                break;
        }
    };

    // 对各数据变化进行监听,优化交互，主要优化:当手机号和对应的密码或者验证码为空时,登录按钮不可用,反之可用
    private final LoginEditTextView.OnEditContentListener editContentListener = (text, view) -> {
        // One listener serves all three inputs; the view argument tells which one changed.
        if (view.getId() == R.id.login_tel) {
            //手机号不少于11位时才允许获取验证码
            etCode.setEnabledCode(text.length() >= 11);
        }
        // Login is enabled only with at least 11 phone characters and either a code of 1+
        // characters or a password of 6+. For example, an 11-digit number with password "12345"
        // and an empty code stays disabled, while the same number with code "1" enables it.
        if ((etCode.getTextContent().length() < 1 && etPwd.getTextContent().length() < 6) ||
                etTel.getTextContent().length() < 11) {
            tvLogin.setEnabled(false);
        } else {
            tvLogin.setEnabled(true);
        }
    };

    /**
     * 获取验证码逻辑处理,当执行获取时称验证码 按钮不可点击,同时更新对应的计时Button
     */
    @SuppressLint("CheckResult")
	private final LoginEditTextView.OnCodeGetListener codeClick = () -> {
        // The soft keyboard is hidden before the captcha dialog appears.
        if (KeyboardUtils.isSoftInputVisible(requireActivity())) {
            KeyboardUtils.hideSoftInput(requireActivity());
        }
        String tel = etTel.getTextContent();
        // An invalid phone number or an unchecked agreement returns false without contacting the
        // captcha service.
        if (StringUtils.isEmpty(tel) || !CommonUtils.isPhoneNumber(tel)) {
            ToastUtils.show(R.string.str_telnum_err);
            return false;
        }
        if (!isPrivacy) {
            ToastUtils.show(R.string.str_privacy_tip);
            return false;
        }
        count = 60;
        processVerifyCode(() -> {
            etCode.setEnabledCode(false);
			// The countdown emits once, then the repeatUntil check sleeps one second on the io
			// thread and resubscribes while count is still -1 or more. Since onNext shows count
			// and then decrements it, the button shows 60, 59 and downward until count drops below
			// -1.
			Observable.just("")
                    .repeatUntil(() -> {
                        SystemClock.sleep(1000);
                        return count < -1;
                    })// 每秒重复一次,直到计数结束
                    .subscribeOn(Schedulers.io())// subscribeOn操作符表示最初在哪个线程执行指定
                    .observeOn(AndroidSchedulers.mainThread())// 切换到主线程(主要是设置观察者)
                    .subscribe(new Observer<String>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so onDestroy can dispose the countdown.
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(String s) {
                            etCode.setCodeTime(count);
                            count--;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        });
        // Returns true as soon as the captcha has been requested, before its outcome is known.
        return true;
    };


    private void viewVisible(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Clears the shared password field and both inputs so text typed in one mode never carries over into
     * the other. The enable rule in editContentListener relies on the hidden field being empty.
     */
    private void clearLoginInputs() {
        if (!etTel.hasFocus()) {
            hideKeyboard();
        }
        mLoginViewModel.password.set("");
        etPwd.setText("");
        etCode.setText("");
    }


    private void toggleCodePwd() {
        clearLoginInputs();
        if (isPwd) {
            tvPwd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvCode.setTypeface(Typeface.DEFAULT);
        } else {
            tvCode.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvPwd.setTypeface(Typeface.DEFAULT);
        }
        // Exactly one of the password and code inputs is visible; the phone field is never hidden.
        viewVisible(isPwd, etPwd);
        viewVisible(!isPwd, etCode);
    }

    /**
     * 登录操作,检查对应是否同意隐私政策
     */
    private void goLogin() {
        hideKeyboard();
        //未勾选用户协议且隐私政策，不允许登录
        if (!isPrivacy) {
            ToastUtils.show(getString(R.string.str_privacy_tip));
            return;
        }
        if (!isNetworkOnline()) {
            return;
        }
        // The account is read fresh from the phone field on each login attempt.
        mLoginViewModel.account.set(etTel.getTextContent());
        // The same password field carries either the password or the code, depending on the current
        // mode. The isPwd value passed to login tells the two apart.
        mLoginViewModel.password.set((isPwd ? etPwd : etCode).getTextContent());
        // The outcome arrives later through the enterprises, loginResult or userToken observers
        // set up in initData.
        mLoginViewModel.login(isPwd);
    }

    /**
     * 验证码验证:即需要用之前的图形验证码进行输入,以确定当前用户进行对应的操作
     *
     * @param callback 验证通过后的回调操作
     */
    private void processVerifyCode(Runnable callback) {
        // The captcha client is built on the first code request and reused for every later one.
        if (gtCaptcha4Client == null) {
            GTCaptcha4Config config = new GTCaptcha4Config.Builder()
                    .setLanguage("zh")
                    .setTimeOut(10000)
                    .setCanceledOnTouchOutside(true)
                    .build();
            gtCaptcha4Client = GTCaptcha4Client.getClient(requireContext())
                    .init("YOUR_GEETEST_CAPTCHA_ID", config);
        }
        // The phone number is pushed to the view model before verification, since verifyCaptcha
        // reads it.
        mLoginViewModel.account.set(etTel.getTextContent());
        // Each call adds a LiveData observer tied to the fragment's lifecycle. The callback runs
        // only on a true result, so a false result starts no countdown.
        mLoginViewModel.verifyCaptcha(gtCaptcha4Client).observe(this, aBoolean -> {
            if (aBoolean && callback != null) {
                callback.run();
            }
        });
    }

    /**
     * Null until the first code request; see processVerifyCode.
     */
    private GTCaptcha4Client gtCaptcha4Client;

    private void setViewClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    private void setViewEditContent(LoginEditTextView... editTextViews) {
        for (LoginEditTextView view : editTextViews) {
            view.setEditContentListener(editContentListener);
        }
    }


    private void processLoginSuccess() {
        // Without key_jump_main_flag, the host activity only closes and the user is back where
        // login was asked for; with it, the main screen opens. The activity finishes in both cases.
        if (!isFinish) {
            startActivity(new Intent(requireContext(), MainNewActivity.class));
        }
        // The host activity finishes whether or not MainNewActivity was started.
        requireActivity().finish();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without arguments, isFinish stays false and a successful login opens MainNewActivity.
            isFinish = !bundle.getBoolean("key_jump_main_flag", false);
        }
        // Obtained in onCreate, so it already exists when initView attaches the listeners that use
        // it.
        mLoginViewModel = getViewModel(LoginViewModel.class);
        // When the account belongs to several enterprises, a picker is shown. Choosing one stores
        // its uid and repeats login in the current mode; a null choice does nothing.
        mLoginViewModel.enterprises.observe(this, dtoEnterpriseData -> {
            LoginMoreEnterpriseDialog dialog = LoginMoreEnterpriseDialog.newInstance(dtoEnterpriseData);
            dialog.setClickGoListener(entityData -> {
                if (null != entityData) {
                    mLoginViewModel.eeUid.set(entityData.getUid() + "");
                    mLoginViewModel.login(isPwd);
                }
            });
            dialog.show(getParentFragmentManager(), "login_more_enterprise");
        });

        // Only a non-null token counts as success; it triggers the toast and navigation.
        mLoginViewModel.userToken.observe(this, token -> {
            if (token != null) {
                ToastUtils.show("登录成功");
                processLoginSuccess();
            }
        });

        // A successful result only saves the token; navigation waits for userToken.
        mLoginViewModel.loginResult.observe(this, dto -> {
            if (null != dto && dto.isSuccess()) {
                UserTokenStore.getInstance().saveToken(dto.getData());
            }
        });
    }

    private void initView(View view) {
        AppToolBar toolBar = view.findViewById(R.id.tool_bar);
        toolBar.setTitle("");
        // The toolbar button closes the screen without logging in, and returning true marks the
        // click as handled.
        toolBar.setOnToolBarClickListener(v -> {
            // 点击工具栏按钮时关闭页面
            hideKeyboard();
            requireActivity().finish();
            return true;
        });

        tvPwd = view.findViewById(R.id.tv_pwd);
        tvCode = view.findViewById(R.id.tv_code);
        etTel = view.findViewById(R.id.login_tel);
        etPwd = view.findViewById(R.id.login_pwd);
        etCode = view.findViewById(R.id.login_code);
        // 查看本地存储中是否存在登录成功的手机号自动填充,可防止二次登录再次输入手机号
        String sudTLeAndP = PrefsStore.getDefault().getString("tel_login_success");
        if (StringUtils.isNotEmpty(sudTLeAndP)) {
            etTel.setText(sudTLeAndP);
            etTel.setSelection(sudTLeAndP.length());
            etTel.requestFocus();
            // The restored number was set before any edit listener was attached, so the code
            // button is enabled here directly. After 100 ms the keyboard is also shown for the
            // focused phone field.
            postDelayed(() -> {
                etTel.showKeyboard();
                etCode.setEnabledCode(true);
            }, 100);
        }

        tvLogin = view.findViewById(R.id.tv_login);
        ckPrivacy = view.findViewById(R.id.check_privacy);
        // Restores the agreement choice saved by the checkbox click handler.
        isPrivacy = PrefsStore.getDefault().getBoolean("key_login_privacy_checked", false);
        ckPrivacy.setChecked(isPrivacy);
        tvPrivacy=view.findViewById(R.id.tv_privacy);
        tvAgree=view.findViewById(R.id.tv_agreement);
        etCode.setCodeGetClick(codeClick);
        // Stays disabled until the edit listener sees valid input.
        tvLogin.setEnabled(false);

        setViewClick(tvCode, tvPwd, tvLogin, ckPrivacy,tvPrivacy,tvAgree);
        setViewEditContent(etTel, etPwd, etCode);
        // isPwd is forced false before toggleCodePwd, so the screen always opens in code mode with
        // the password input hidden and both inputs cleared.
        isPwd = false;
        toggleCodePwd();

    }

    @Override
    public String getPageName() {
        return "LoginOtherFragment";
    }

    @Override
    public boolean onBackPressedHandled() {

        // Back handling is left entirely to BaseFragment.
        return super.onBackPressedHandled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, before the view exists.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tel_login_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onDestroy() {
        // Disposing stops further countdown emissions from updating etCode after the fragment is
        // gone.
        if (null != mDisposable) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
                mDisposable = null;
            }
        }
        // The fields are null if the view was never created, so each one is checked; Arrays.asList
        // accepts null elements.
        List<LoginEditTextView> l = Arrays.asList(etCode, etPwd, etTel);
        for (LoginEditTextView view : l) {
            if (view != null) {
                view.removeTextWatcher();
            }
        }
        super.onDestroy();
    }
}
