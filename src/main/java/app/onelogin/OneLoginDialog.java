/*
 * Full-screen dialog that confirms one-key login with the device's phone number. OneKeyLoginHelper
 * builds it with an OneLoginActivity, sets a ConfirmListener, shows it and only then calls
 * bindPhoneAndProtocols, since onCreate creates the views. initViews loads the consent flag stored
 * under key_login_privacy_checked. One click listener dispatches by view id: the checkbox toggles
 * and persists consent, and the login button calls the listener at once if consent is given or
 * after the user agrees in a PrivacyDialog. The other-login button opens LoginActivity and exits
 * the one-login activity. The consent text links to two agreement pages and to the protocol page
 * passed in.
 */
package app.onelogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.login.activity.LoginActivity;
import com.iflytek.sparkdoc.login.activity.OneLoginActivity;
import com.iflytek.sparkdoc.login.activity.PrivacyAgreeActivity;

import app.privacy.PrivacyDialog;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.PrivacyAgreement;
import app.util.PrefsStore;

public class OneLoginDialog extends Dialog {
    /**
     * Set only by the single-argument constructor. onCreate and bindPhoneAndProtocols both
     * dereference it, so the dialog must be built that way with a non-null activity.
     */
    public OneLoginActivity activity;
    public ConfirmListener listener;
    public TextView otherLoginView;
    public TextView phoneNumberView;
    public String privacyPolicyName;
    /**
     * In-memory copy of the stored consent flag. onViewClick, agreePrivacy and initViews keep this
     * field, the preference and the checkbox in step.
     */
    public boolean privacyChecked;
    public CheckBox privacyCheckBox;
    public TextView privacyInfoView;
    public String protocolName;
    public String protocolUrl;
    public TextView oneLoginView;
    public String userAgreementName;
    public boolean jumpMainFlag = false;

    /**
     * A single shared instance, so bindClickListeners can attach the same dispatcher to every
     * view; onViewClick tells the views apart by id.
     */
    @SuppressLint({"NonConstantResourceId"})
    public final View.OnClickListener clickListener = view -> onViewClick(view);

    public interface ConfirmListener {
        void onOneLoginConfirmed();
    }

    /**
     * Static accessor that the anonymous ClickableSpan classes use to reach the activity.
     */
    public static OneLoginActivity getLoginActivity(OneLoginDialog oneLoginDialog) {
        return oneLoginDialog.activity;
    }

    /**
     * Accept path of PrivacyDialog. It persists consent, updates the field and the checkbox, then
     * resumes the pending action, which is the login confirm when called from onViewClick.
     */
    private void agreePrivacy(Runnable runnable) {
        PrefsStore.getDefault().putBoolean("key_login_privacy_checked", true);
        this.privacyChecked = true;
        this.privacyCheckBox.setChecked(true);
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Decline path. Only the stored flag is reset; the field and checkbox are left as they are,
     * and they are already false when reached from onViewClick.
     */
    public static void clearPrivacyAgreement() {
        PrefsStore.getDefault().putBoolean("key_login_privacy_checked", false);
    }

    public final void onOneLoginClick() {
        // The event is logged before the listener check, so it is recorded even when no listener
        // is set.
        Analytics.trackEventSimple("str_event_one_login", R.string.str_event_one_login, "1.0.0");
        ConfirmListener confirmListener = this.listener;
        if (confirmListener != null) {
            confirmListener.onOneLoginConfirmed();
        }
    }

    private boolean onToolbarBack(View view) {
        // A toolbar press is treated as back and handed to the activity.
        this.activity.onBackPressed();
        return true;
    }

    public final void bindClickListeners(View... viewArr) {
        for (View view : viewArr) {
            view.setOnClickListener(this.clickListener);
        }
    }

    public OneLoginDialog(Activity activity) {
        // Uses the one-login dialog style. The cast requires the activity to be an
        // OneLoginActivity.
        this(activity, R.style.dialog_one_login);
        if (activity != null) {
            this.activity = (OneLoginActivity) activity;
            this.jumpMainFlag = this.activity.jumpMainFlag;
        }
    }

    public OneLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The status bar is tinted before the content is set, and this needs the activity field to
        // be non-null.
        getWindow().setStatusBarColor(this.activity.getColor(R.color.colorPrimary));
        setContentView(R.layout.dialog_one_key_login);
        // Must come after setContentView, because initViews looks up views in the content just
        // set.
        initViews();
    }

    public void setListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    public void bindPhoneAndProtocols(String number, String name, String url) {
        // Requires that the dialog has been shown already; before that, initViews has not run and
        // phoneNumberView is null.
        this.phoneNumberView.setText(number);
        this.protocolUrl = url;
        this.protocolName = name;
        final String protocolText = "" + name;
        this.protocolUrl = url;
        this.userAgreementName = "用户协议";
        this.privacyPolicyName = "隐私政策";
        this.activity.getString(R.string.app_name);
        // The result reads "已阅读并同意", the user agreement, "、", the privacy policy, "、", the
        // protocol name, "，并授权", the app name and "获取本机号码". Each linked part gets a ClickableSpan
        // without underline and a colour span over its full length.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("已阅读并同意");
        SpannableString spannableString = new SpannableString(this.userAgreementName);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Argument 1 here, against 0 on the privacy-policy span, selects which agreement
                // page opens.
                PrivacyAgreement.openAgreement(OneLoginDialog.getLoginActivity(OneLoginDialog.this), 1);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(this.activity.getColor(R.color.font_color_siyuan)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append("、");
        SpannableString spannableString2 = new SpannableString(this.privacyPolicyName);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyAgreement.openAgreement(OneLoginDialog.getLoginActivity(OneLoginDialog.this), 0);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ForegroundColorSpan(this.activity.getColor(R.color.font_color_siyuan)), 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString2);
        spannableStringBuilder.append("、");
        SpannableString spannableString3 = new SpannableString(protocolText);
        spannableString3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Uses the url and name parameters captured from this call, not the fields.
                Intent intent = new Intent(OneLoginDialog.getLoginActivity(OneLoginDialog.this), PrivacyAgreeActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", name);
                ActivityTransitionUtils.startActivityWithAnimation(OneLoginDialog.getLoginActivity(OneLoginDialog.this), intent);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, 0, spannableString3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ForegroundColorSpan(this.activity.getColor(R.color.font_color_siyuan)), 0, spannableString3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString3);
        spannableStringBuilder.append("，并授权").append(this.activity.getString(R.string.app_name)).append("获取本机号码");
        this.privacyInfoView.setText(spannableStringBuilder);
        // LinkMovementMethod is needed for ClickableSpans to receive taps. Highlight colour 0,
        // which is transparent, hides the press highlight.
        this.privacyInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyInfoView.setHighlightColor(0);
    }

    private void onViewClick(View view) {
        int id = view.getId();
        int i = R.id.check_one_privacy;
        // Ids other than the checkbox, the login button and the other-login button return with no
        // effect.
        if (id != i) {
            if (id != R.id.tv_one_login) {
                if (id != R.id.tv_other_login) {
                    return;
                }
                Analytics.trackEventSimple("str_event_other_login", R.string.str_event_other_login, "1.0.0");
                Intent intent = new Intent(this.activity, LoginActivity.class);
                // Opens the full login screen with jumpMainFlag, then calls exitLogin(false) on
                // the one-login activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_jump_main_flag", this.jumpMainFlag);
                ActivityTransitionUtils.startActivityWithAnimation(this.activity, intent);
                this.activity.exitLogin(false);
                return;
            }
            // Consent gate: without it, the confirm is deferred until the user accepts in the
            // privacy dialog.
            if (this.privacyChecked) {
                onOneLoginClick();
                return;
            } else {
                showPrivacyDialog(() -> onOneLoginClick());
                return;
            }
        }
        // Toggles from the field, not from the box's own state, and setChecked then forces the box
        // to match. Example: stored false, then a tap gives field true, preference true and a
        // checked box.
        boolean checked = !this.privacyChecked;
        this.privacyChecked = checked;
        PrefsStore.getDefault().putBoolean("key_login_privacy_checked", this.privacyChecked);
        this.privacyCheckBox.setChecked(checked);
    }

    public final void initViews() {
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.tool_bar);
        appToolBar.setTitle("");
        appToolBar.setOnToolBarClickListener(view -> onToolbarBack(view));
        this.otherLoginView = (TextView) findViewById(R.id.tv_other_login);
        this.phoneNumberView = (TextView) findViewById(R.id.tv_one_tel);
        this.oneLoginView = (TextView) findViewById(R.id.tv_one_login);
        this.privacyCheckBox = (CheckBox) findViewById(R.id.check_one_privacy);
        this.privacyInfoView = (TextView) findViewById(R.id.tv_one_privacy_info);
        bindClickListeners(this.oneLoginView, this.otherLoginView, this.privacyCheckBox);
        PrefsStore prefsStoreDefault = PrefsStore.getDefault();
        // Defaults to false when nothing is stored, so the box starts unchecked until consent is
        // first given.
        boolean zBooleanValue = prefsStoreDefault.getBoolean("key_login_privacy_checked", false);
        this.privacyChecked = zBooleanValue;
        this.privacyCheckBox.setChecked(zBooleanValue);
    }

    public final void showPrivacyDialog(final Runnable runnable) {
        OneLoginActivity oneLoginActivity = this.activity;
        // Returns without showing anything, and without running runnable, when there is no
        // activity or it is finishing.
        if (oneLoginActivity == null || oneLoginActivity.isFinishing()) {
            return;
        }
        SpannableStringBuilder spannableStringBuilderBuildAgreementText = PrivacyAgreement.buildAgreementText(oneLoginActivity);
        // A null agreement text also ends here, so the login confirm for this tap never runs.
        if (spannableStringBuilderBuildAgreementText == null) {
            return;
        }
        // The first action records consent and continues with runnable; the second only clears the
        // stored flag. The dialog is shown through the activity's fragment manager under the given
        // tag.
        new PrivacyDialog(() -> agreePrivacy(runnable), () -> OneLoginDialog.clearPrivacyAgreement())
                .setContent(spannableStringBuilderBuildAgreementText)
                .show(oneLoginActivity.getSupportFragmentManager(), "dialog_privacy_protocol_3_tag");
    }
}
