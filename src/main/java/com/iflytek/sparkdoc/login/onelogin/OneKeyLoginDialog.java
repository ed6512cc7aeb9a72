/*
 * Full-screen dialog for one-key login that shows the pre-fetched number, a privacy checkbox and a
 * consent line linking the user agreement, privacy policy and carrier protocol. It is created with
 * the host activity, shown, then filled by setCurrentTelInfo, because its views are only bound in
 * onCreate. Tapping login calls the OneKeyConfirm hook only once isPrivacy is set; otherwise
 * isPrivacyCheck opens a consent popup whose confirm button sets it. The flag is stored under
 * onekey_privacy_checked, so a previous choice is restored when the dialog is next created. The
 * toolbar and the other-login button dismiss the dialog and finish the host.
 */
package com.iflytek.sparkdoc.login.onelogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.login.activity.LoginActivity;
import com.iflytek.sparkdoc.login.activity.PrivacyAgreeActivity;
import com.iflytek.sparkdoc.utils.IntentUtil;
import com.iflytek.sparkdoc.utils.PrivacyUtil;
import com.iflytek.sparkdoc.views.AppToolBar;

/**
 * 一键登录界面
 */
public class OneKeyLoginDialog extends Dialog {

    /**
     * Host activity, set only by the one-argument constructor and used for colours, strings,
     * launching screens and finish(); create the dialog through that constructor.
     */
    private Activity mActivity;

    private String userAgreement;

    private String userPrivacy;
    /**
     * Carrier protocol title and link, set by setCurrentTelInfo and read when either consent
     * text's third link is tapped.
     */
    private String protocolName;
    private String protocolUrl;

    /**
     * 隐私协议选中标识
     */
    private boolean isPrivacy;

    private TextView tvOtherLogin;
    private TextView tvOneTel;
    private TextView tvOneLogin;
    private CheckBox ckOnePrivacy;
    private TextView tvOnePrivacyInfo;

    /**
     * Called when login is tapped with consent given; OneKeyLogin sets it to start loginAuth.
     */
    private OneKeyConfirm oneKeyConfirm;

    /**
     * Delegates with the dialog_one_login style, then records the host activity.
     */
    public OneKeyLoginDialog(Activity activity) {
        this(activity, R.style.dialog_one_login);
        this.mActivity = activity;
    }


    public OneKeyLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Shared handler for the login button, other-login button and checkbox, attached in initView.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = v -> {
        int id = v.getId();
        if (id != R.id.check_one_privacy) {
            if (id == R.id.tv_one_login) {
                // Without consent the popup is shown instead of logging in; the hook runs only
                // when isPrivacy is true and a hook is set.
                if (!isPrivacy) {
                    isPrivacyCheck();
                } else {
                    if (oneKeyConfirm != null) oneKeyConfirm.confirm();
                }
            } else if (id == R.id.tv_other_login) {
                //其他登录方式
                Intent intent = new Intent(mActivity, LoginActivity.class);
                // LoginActivity gets finish_flag, then both this dialog and its host are closed,
                // so only the new screen remains.
                intent.putExtra("finish_flag", true);
                IntentUtil.startActivity(mActivity, intent);
                dismiss();
                mActivity.finish();
            }
        } else {
            // The CheckBox toggles itself on click; setting it from the flipped field afterwards
            // keeps box, field and stored value in step.
            isPrivacy = !isPrivacy;
            SPUtils.getInstance().put("onekey_privacy_checked", isPrivacy);
            ckOnePrivacy.setChecked(isPrivacy);
        }

    };

    /**
     * Called from onCreate: binds views, wires clicks and restores saved consent, defaulting to
     * unchecked when nothing is stored.
     */
    private void initView() {
        AppToolBar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle("");
        // Toolbar click closes dialog and host; returning true marks the click handled.
        toolBar.setOnToolBarClickListener(view -> {
            dismiss();
            mActivity.finish();
            return true;
        });
        tvOtherLogin = findViewById(R.id.tv_other_login);
        tvOneTel = findViewById(R.id.tv_one_tel);
        tvOneLogin = findViewById(R.id.tv_one_login);
        ckOnePrivacy = findViewById(R.id.check_one_privacy);
        tvOnePrivacyInfo = findViewById(R.id.tv_one_privacy_info);

        setViewClick(tvOneLogin, tvOtherLogin, ckOnePrivacy);

        isPrivacy = SPUtils.getInstance().getBoolean("onekey_privacy_checked", false);

        ckOnePrivacy.setChecked(isPrivacy);

    }

    private void setViewClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    /**
     * Opens a separate popup with three links: user agreement (goDetail with 1), privacy policy
     * (goDetail with 0) and the carrier protocol via PrivacyAgreeActivity. Cancel stores false;
     * sure stores true and checks the box. Neither button starts the login, so the user must tap
     * login again.
     */
    public void isPrivacyCheck() {
        Dialog dialog = new Dialog(mActivity);

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        SpannableString spannableString = new SpannableString("《用户协议》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtil.goDetail(getActivity(OneKeyLoginDialog.this), 1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.font_color_siyuan)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        builder.append("、\n");

        SpannableString spannablePrivacy = new SpannableString("《隐私政策》");
        spannablePrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtil.goDetail(getActivity(OneKeyLoginDialog.this), 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannablePrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePrivacy.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.font_color_siyuan)), 0, spannablePrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannablePrivacy);
        builder.append("、\n");

        // If setCurrentTelInfo has not run yet, protocolName is null and the link reads 《null》.
        SpannableString spannablePrivacyUrl = new SpannableString("《" + protocolName + "》");
        spannablePrivacyUrl.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Name and URL are read through the static getters at tap time, so they reflect
                // the latest setCurrentTelInfo call.
                Intent it = new Intent(getActivity(OneKeyLoginDialog.this), PrivacyAgreeActivity.class);
                it.putExtra("url", getProtocolUrl(OneKeyLoginDialog.this));
                it.putExtra("title", getProtocolName(OneKeyLoginDialog.this));
                IntentUtil.startActivity(getActivity(OneKeyLoginDialog.this), it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannablePrivacyUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePrivacyUrl.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.font_color_siyuan)), 0, spannablePrivacyUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(spannablePrivacyUrl);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_privacy_onekey_view, null);
        view.findViewById(R.id.tv_privacy_one_cancel).setOnClickListener(v -> {
            SPUtils.getInstance().put("onekey_privacy_checked", false);
            dialog.dismiss();
        });
        view.findViewById(R.id.tv_privacy_one_sure).setOnClickListener(v -> {
            SPUtils.getInstance().put("onekey_privacy_checked", true);
            isPrivacy = true;
            ckOnePrivacy.setChecked(true);
            dialog.dismiss();
        });
        TextView tvContent = view.findViewById(R.id.tv_privacy_one_content);
        tvContent.setText(builder);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the translucent highlight
        // hides the press colour.
        tvContent.setHighlightColor(mActivity.getColor(R.color.translucent));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.setContentView(view);
        // Back and outside touches are ignored, so only the cancel and sure buttons close the
        // popup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Runs on the first show(), so views exist only after that; the status bar is tinted with
     * colorPrimary from the host before the layout is inflated and bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(mActivity.getColor(R.color.colorPrimary));
        setContentView(R.layout.dialog_one_key_login);
        initView();

    }

    /**
     * Must be called after show(). Stores the protocol values and builds the consent line: 已阅读并同意,
     * then the user agreement, privacy policy and carrier protocol links separated by 、, then the
     * authorisation text naming the app. Each link is coloured and drawn without underline.
     */
    public void setCurrentTelInfo(String tel, String protocolName, String protocolUrl) {
        tvOneTel.setText(tel);
        this.protocolUrl = protocolUrl;
        this.protocolName = protocolName;
        userAgreement = "用户协议";
        userPrivacy = "隐私政策";
        mActivity.getString(R.string.app_name);

        SpannableStringBuilder builder = new SpannableStringBuilder("已阅读并同意");
        SpannableString spannableString = new SpannableString(userAgreement);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtil.goDetail(getActivity(OneKeyLoginDialog.this), 1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.font_color_siyuan)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        builder.append("、");

        SpannableString spannablePrivacy = new SpannableString(userPrivacy);
        spannablePrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtil.goDetail(getActivity(OneKeyLoginDialog.this), 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannablePrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePrivacy.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.font_color_siyuan)), 0, spannablePrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannablePrivacy);
        builder.append("、");

        // Concatenating with "" turns a null protocolName into the text null instead of throwing.
        SpannableString spannablePrivacyUrl = new SpannableString("" + protocolName);
        spannablePrivacyUrl.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(getActivity(OneKeyLoginDialog.this), PrivacyAgreeActivity.class);
                // These parameters are captured at build time, whereas the popup's link reads the
                // fields when tapped.
                it.putExtra("url", protocolUrl);
                it.putExtra("title", protocolName);
                IntentUtil.startActivity(getActivity(OneKeyLoginDialog.this), it);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannablePrivacyUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePrivacyUrl.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.font_color_siyuan)), 0, spannablePrivacyUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannablePrivacyUrl);
        builder.append("，并授权").append(mActivity.getString(R.string.app_name)).append("获取本机号码");
        tvOnePrivacyInfo.setText(builder);
        tvOnePrivacyInfo.setMovementMethod(LinkMovementMethod.getInstance());
        // Transparent highlight stops the tapped link from showing a background colour.
        tvOnePrivacyInfo.setHighlightColor(Color.TRANSPARENT);
    }

    public void setOneKeyConfirm(OneKeyConfirm oneKeyConfirm) {
        this.oneKeyConfirm = oneKeyConfirm;
    }

    /**
     * Static accessors used by the anonymous span classes to reach this dialog's private fields.
     */
    public static Activity getActivity(OneKeyLoginDialog dialog) {
        return dialog.mActivity;
    }

    public static String getProtocolName(OneKeyLoginDialog dialog) {
        return dialog.protocolName;
    }

    public static String getProtocolUrl(OneKeyLoginDialog dialog) {
        return dialog.protocolUrl;
    }

    /**
     * Implemented by OneKeyLogin to run loginAuth once consent is given and login is tapped.
     */
    public interface OneKeyConfirm {
        void confirm();
    }
}
