/*
 * Builds the styled consent message shown before privacy agreement and opens the agreement pages
 * in an in-app web screen. buildAgreementText concatenates fixed paragraphs, inserting the app
 * name, and adds bracketed link spans. Each span is coloured, not underlined, and calls
 * openAgreement with a type code: 0 for the privacy policy, 1 for the user agreement, 2 for the
 * third-party sharing list. openAgreement maps a type code to a title and address and starts
 * PrivacyAgreeActivity with url and title extras, as openEventUrl does for arbitrary paths. Two
 * readers expose stored consent flags.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.session.UserTokenStore;
import com.iflytek.sparkdoc.login.activity.PrivacyAgreeActivity;
import com.iflytek.sparkdoc.R;

public class PrivacyAgreement {

    /**
     * Returns null for a null activity. Every click span captures the activity and opens screens
     * from it. The TextView showing this text needs a movement method such as LinkMovementMethod
     * before the spans receive clicks.
     */
    public static SpannableStringBuilder buildAgreementText(Activity activity) {
        if (activity == null) return null;
        // The app name comes from the string resource through the %s placeholder; each later
        // paragraph that names the app reads the resource again.
        SpannableStringBuilder agreement = new SpannableStringBuilder(String.format("欢迎来到%s！我们将通过", activity.getString(R.string.app_name)));

        SpannableString str = new SpannableString("《用户协议》");
        // The span covers the whole bracketed title. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended
        // at either edge from joining the link.
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openAgreement(activity,1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding without calling super drops both the default underline and the
                // default link colour, so the colour comes only from the ForegroundColorSpan added
                // below.
                ds.setUnderlineText(false);
            }
        }, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Every link span uses this same colour resource, so all links look alike.
        str.setSpan(new ForegroundColorSpan(activity.getColor(com.iflytek.sparkdoc.R.color.font_color_siyuan)), 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(str);

        agreement.append("、");
        SpannableString spannableString2 = new SpannableString("《隐私政策》");
        // Type 0 opens the privacy policy; this link and the later privacy links all pass the same
        // code.
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openAgreement(activity,0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ForegroundColorSpan(activity.getColor(com.iflytek.sparkdoc.R.color.font_color_siyuan)), 0, spannableString2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(spannableString2);

        agreement.append("、");

        // The sharing-list title embeds the app name, and its span still covers the full formatted
        // length because it is measured after formatting.
        SpannableString spannableString3 = new SpannableString(String.format("《%s第三方信息共享清单》", activity.getString(R.string.app_name)));
        spannableString3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {

                openAgreement(activity,2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ForegroundColorSpan(activity.getColor(com.iflytek.sparkdoc.R.color.font_color_siyuan)), 0, spannableString3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(spannableString3);

        agreement.append("帮助你了解我们如何收集、处理个人信息。");

        // Paragraph breaks are plain newline characters; they carry no spans.
        SpannableString spannableString1 = new SpannableString("\n");
        agreement.append(spannableString1);

        agreement.append("根据《常见类型移动互联网应用程序必要信息范围规定》，");

        agreement.append(String.format("%sApp属于“实用工具类”App，无需个人信息，即可使用基本功能服务。", activity.getString(R.string.app_name)));

        agreement.append(String.format("%s的基本功能服务包括浏览服务。", activity.getString(R.string.app_name)));

        agreement.append("此外，为向您提供账号注册/登录、文体写作、素材库、录音智记、以稿写稿等其他功能服务，您仅需要向我们提供该功能所对应的基本必要的个人信息，相关法律法规和规范性文件有特殊要求的除外。若您拒绝提供，我们将无法向您提供相应的功能服务。");

        SpannableString spannableString6 = new SpannableString("\n");
        agreement.append(spannableString6);

        agreement.append("请您知悉，您同意");

        // Second occurrence of the privacy and user agreement links, wired to the same codes 0 and
        // 1 as the first pair.
        SpannableString spannableString4 = new SpannableString("《隐私政策》");
        spannableString4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openAgreement(activity,0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableString4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString4.setSpan(new ForegroundColorSpan(activity.getColor(com.iflytek.sparkdoc.R.color.font_color_siyuan)), 0, spannableString4.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(spannableString4);
        agreement.append("、");

        SpannableString spannableString5 = new SpannableString("《用户协议》");
        spannableString5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openAgreement(activity,1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableString5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString5.setSpan(new ForegroundColorSpan(activity.getColor(com.iflytek.sparkdoc.R.color.font_color_siyuan)), 0, spannableString5.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(spannableString5);

        agreement.append("仅代表登录注册、文体写作、文件下载等主要功能允许所需的必要个人信息，并不代表您已同意我们其他附加功能收集处理个人信息，其他附加功能收集处理个人信息会根据您使用过程中的授权情况单独征求您的同意。");
        SpannableString spannableString12 = new SpannableString("\n");
        agreement.append(spannableString12);

        agreement.append("相关设备权限并不会默认开启，当涉及重要或敏感的设备权限或敏感个人信息时，我们会在使用到相应业务功能时，另行弹窗再次征得您的同意后开启、收集，您也可以随时通过设备设置关闭权限或撤回授权。您也可以阅读");
        // Final privacy link, again type 0, followed by closing text with no span.
        SpannableString spannableString7 = new SpannableString("《隐私政策》");
        spannableString7.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openAgreement(activity,0);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableString7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString7.setSpan(new ForegroundColorSpan(activity.getColor(com.iflytek.sparkdoc.R.color.font_color_siyuan)), 0, spannableString7.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.append(spannableString7);

        agreement.append("，帮助您更直观、简洁地概览隐私政策内容。");
        // The returned builder is mutable, so a caller may append to it or restyle it.
        return agreement;
    }

    /**
     * Type codes are matched in order. Any code not listed, including 1, falls through to the user
     * agreement. The privacy (0) and user agreement addresses are read from preferences under
     * their keys, with a fixed fallback when the key is absent.
     */
    public static void openAgreement(Context activity, int clickType) {
        String url ;
        String title ;
        if (clickType == 2) {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_third_info);
            url = "https://gw.company.example/docs/agreements/sdk.html";
        } else if (clickType == 3) {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_self_list);
            url = "https://gw.company.example/docs/agreements/data.html?token=" + UserTokenStore.getInstance().getAccessToken();
        } else if (clickType == 4) {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_children_protection);
            url = "https://gw.company.example/docs/agreements/children.html";
        } else if (clickType == 5) {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_permission_list);
            url = "https://gw.company.example/docs/agreements/permissions.html";
        } else if (clickType == 6) {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_privacy_abstract);
            url = "https://gw.company.example/docs/agreements/summary.html";
        } else if (clickType == 0) {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_privacy);
            url =  PrefsStore.getDefault().getString("privacyAgreementsURL","https://gw.company.example/docs/agreements/privacy.html");
        } else if (clickType == 7) {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_spark_value_rule);
            url =  "https://gw.company.example/docs/spark/sparkRule.html";
        }else {
            title = activity.getString(com.iflytek.sparkdoc.R.string.str_agreement);
            url =  PrefsStore.getDefault().getString("userAgreementsURL","https://gw.company.example/docs/agreements/user.html");
        }

        // The target screen reads its address and heading from the url and title extras, which
        // openEventUrl also uses.
        Intent intent = new Intent(activity, PrivacyAgreeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Accepts any Context; starting the screen and its transition animation are left to
        // ActivityTransitionUtils.
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    public static void openEventUrl(Context context, String path) {

        // Records an analytics event carrying the requested path before the screen opens.
        Analytics.trackEventWithProperty("str_event_h5_url", com.iflytek.sparkdoc.R.string.str_event_h5_url, "1.0.0", "url:" + path);

        Intent intent = new Intent(context, PrivacyAgreeActivity.class);
        intent.putExtra("url", path);
        // An empty title is passed, so the screen receives no heading from here.
        intent.putExtra("title", "");
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    /**
     * Defaults to false until the flag has been written.
     */
    public static boolean isPrivacyAgreed() {
        return PrefsStore.getDefault().getBoolean("PRIVACY_ALREADY_AGREE",false);
    }

    /**
     * Stored separately from the agreed flag, so both can read false before the user has decided.
     */
    public static boolean isPrivacyRefused() {
        return PrefsStore.getDefault().getBoolean("PRIVACY_USER_REFUSE",false);
    }
}
