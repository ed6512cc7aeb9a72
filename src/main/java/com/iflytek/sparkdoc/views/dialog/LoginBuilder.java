/*
 * Shows a login dialog with name and password fields. The raw texts go to Callback.login when the
 * positive button is pressed. The fields are looked up in show() after the view is inflated, so
 * hideKeyboard and the positive handler rely on show() having been called first. Callback.login's
 * boolean result is not read here.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iflytek.sparkdoc.R;

public class LoginBuilder extends AlertDialog.Builder {
    private static final String TAG = LoginBuilder.class.getName();
    private Callback mCallback;
    /**
     * Null until show() runs. hideKeyboard uses its window token, so it must be called after
     * show().
     */
    public EditText etLoginName;
    public EditText etLoginPWD;

    public LoginBuilder(Activity context) {
        super(context, R.style.dialog_common);
        setCancelable(true);
        setView(R.layout.dialog_login_input_view)
                .setTitle("用户登录")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                    }
                })
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The texts are passed exactly as typed, without trimming or empty checks.
                        String name = etLoginName.getText().toString();
                        String pwd = etLoginPWD.getText().toString();
                        // With no callback, the press only closes the dialog and the keyboard
                        // stays up.
                        if (mCallback != null) {
                            hideKeyboard();
                            mCallback.login(name, pwd);
                        }
                    }
                });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etLoginName.getWindowToken(), 0);
    }

    public interface Callback {
        boolean login(String name, String pwd);
    }

    public LoginBuilder setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        etLoginName = dialog.findViewById(R.id.login_name);
        etLoginPWD = dialog.findViewById(R.id.login_pwd);
        // Focus is set right away. The keyboard request waits 500 ms so it runs after the window
        // has been shown.
        etLoginName.requestFocus();
        etLoginName.postDelayed(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The service lookup is null-checked before use here, unlike in hideKeyboard.
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(etLoginName, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
        return dialog;
    }
}
