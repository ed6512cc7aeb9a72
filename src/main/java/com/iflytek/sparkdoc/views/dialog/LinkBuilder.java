/*
 * Builds the dialog for entering or editing a link. It turns the typed URL and name into a
 * JavaScript call string that inserts the link, and hands that string to a Callback. The
 * constructor and link() preload the name and URL. show() finds the two input fields, fills and
 * focuses them, and raises the keyboard. The fields exist only after show(), so the button
 * handlers and hideKeyboard depend on it having run.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.sdk.IFlyDocSDK.model.Link;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import app.util.ToastUtils;

import com.blankj.utilcode.util.KeyboardUtils;

public class LinkBuilder extends AlertDialog.Builder {
    private static final String TAG = "LinkBuilder";
    private String mLinkId;
    private String mLinkName;
    private String mLinkUrl;
    private Callback mCallback;
    /**
     * Assigned only in show(); until then it is null, and hideKeyboard reads its window token.
     */
    public EditText etLinkUrl;
    public EditText etLinkName;

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etLinkUrl.getWindowToken(), 0);
    }

    /**
     * The name and href from the link fill the fields in show(); a null name makes the URL field
     * take focus instead of the name field.
     */
    public LinkBuilder(Activity context, Link link) {
        super(context, R.style.dialog_common);
        setCancelable(true);
        mLinkName = link.getName();
        mLinkUrl = link.getHref();
        setView(R.layout.dialog_link_input_view)
                .setTitle("添加链接")
                .setNegativeButton("取消", (dialog, which) -> {
                    hideKeyboard();
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    String url = etLinkUrl.getText().toString();
                    String name = etLinkName.getText().toString();
                    // Only the URL is trimmed. The name is kept as typed and only tested for
                    // emptiness.
                    url = url.trim();
                    if (StringUtils.isEmpty(url)) {
                        ToastUtils.show("链接内容不为空");
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (StringUtils.isEmpty(scheme))
                        url = URLUtil.guessUrl(url);
                    // An empty name falls back to the final URL, so the inserted link shows its
                    // own address.
                    String linkName = StringUtils.isEmpty(name) ? url : name;
                    String linkHref = url.startsWith("http") ? url : "http://" + url;
                    // Both values are escaped so a quote or line break in them cannot end the
                    // single-quoted JavaScript arguments early.
                    String param = StringUtils.getJS("handler.editor.insertLink('%s','%s')", escapeJsString(linkName), escapeJsString(linkHref));
                    // With no callback set, the built string is discarded and the keyboard is left
                    // as it is.
                    if (mCallback != null) {
                        hideKeyboard();
                        mCallback.onLink(param);
                    }
                });
    }


    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\u0025"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * A name equal to the URL is stored as "", so show() leaves the name field blank but still
     * focuses it, because only null switches focus to the URL.
     */
    public LinkBuilder link(String id, String name, String url) {
        mLinkId = id;
        mLinkName = url.equals(name) ? "" : name;
        mLinkUrl = url;
        return this;
    }

    public interface Callback {
        boolean onLink(String link);
    }

    public LinkBuilder setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public AlertDialog show() {
        // Views from setView are inflated only by super.show(), so the fields and buttons are
        // looked up after it returns.
        AlertDialog dialog = super.show();
        etLinkUrl = dialog.findViewById(R.id.link_url);
        etLinkName = dialog.findViewById(R.id.link_name);

        if (mLinkName != null) {
            etLinkName.setText(mLinkName);
            etLinkName.requestFocus();
        } else {
            etLinkUrl.requestFocus();
        }

        if (mLinkUrl != null) {
            etLinkUrl.setText(mLinkUrl);
        }

        // Delayed so the keyboard request runs after the dialog window is up. It targets the same
        // field that was focused above.
        etLinkUrl.postDelayed(() -> KeyboardUtils.showSoftInput((mLinkName == null ? etLinkUrl : etLinkName)), 300);

        Button btn_positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btn_negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn_positive.setTextColor(getContext().getColor(R.color.font_color_siyuan));
        btn_negative.setTextColor(getContext().getColor(R.color.color_primary_gray1));

        // Hides the keyboard however the dialog closes, including outside taps and back, which
        // skip the button handlers.
        dialog.setOnDismissListener(dialog1 -> {
            KeyboardUtils.hideSoftInput(dialog.getWindow());
        });
        return dialog;
    }
}
