/*
 * Shows a non-cancelable text input dialog for renaming. The input, buttons and delete icon are
 * found in onCreate, so setTitle, setHint and setPreText may be called only after the dialog has
 * been created or shown. Confirm rejects blank input with a toast. Otherwise it passes the text to
 * InputSureCallback and closes only when that returns true. A text watcher shows the delete icon
 * only while the field has text. Closing hides the keyboard first.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import app.util.ToastUtils;

import util.SoftInputUtils;

public class RenameDialog extends Dialog {
    private TextView mTitle;
    private EditText mInput;

    public interface InputSureCallback {
        /**
         * Returning false keeps the dialog open, so the caller can reject the name and let the
         * user edit it.
         */
        boolean callback(String content);
    }

    /**
     * Must be set before confirm is pressed with non-blank text; confirm calls it without a null
     * check.
     */
    private InputSureCallback callback;

    private TextView mPositive;
    private TextView mNegative;
    private ImageView mDelete;

    public void setHint(String hint) {
        mInput.setHint(hint);
    }

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = (v) -> {
        switch (v.getId()) {
            case R.id.tv_rename_sure:
                // The blank check trims, but the text passed on is untrimmed, so "  a " is
                // accepted and sent with its spaces.
                if (StringUtils.isEmpty(mInput.getText().toString().trim())) {
                    ToastUtils.show("内容不能为空");
                } else {
                    if (callback.callback(mInput.getText().toString())) {
                        dismiss();
                    }
                }
                break;
            case R.id.tv_rename_cancel:
                dismiss();
                break;
            case R.id.iv_rename_delete:
                // Clearing the text triggers the watcher, which hides this delete icon again.
                mInput.setText("");
                break;
            default:
                break;
        }
    };

    private void initView(View view) {
        mTitle = view.findViewById(R.id.tv_rename_title);
        mInput = view.findViewById(R.id.et_rename_input);
        mInput.addTextChangedListener(viewTextWatcher);

        mPositive = view.findViewById(R.id.tv_rename_sure);
        mPositive.setOnClickListener(viewClick);
        mNegative = view.findViewById(R.id.tv_rename_cancel);
        mNegative.setOnClickListener(viewClick);

        mDelete = view.findViewById(R.id.iv_rename_delete);
        mDelete.setOnClickListener(viewClick);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window goes, so it does not stay up after the dialog
        // closes.
        SoftInputUtils.hideSoftInput(mInput);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(R.color.color_primary_gray5);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename_view, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        // Back and outside taps are ignored; only cancel, or a confirm that the callback accepts,
        // closes the dialog.
        setCancelable(false);
        initView(view);
    }

    public RenameDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * Requires onCreate to have run. The cursor goes to the end of the text but no further than
     * 20: "abc" puts it at 3, and a 25-character name puts it at 20. The keyboard is requested 100
     * ms later.
     */
    public RenameDialog setPreText(String preText) {
        mInput.setText(preText);
        int len = preText.length();
        if (len > 20)
            len = 20;
        mInput.setSelection(len);
        mInput.postDelayed(() -> {
            SoftInputUtils.showSoftInput(mInput);
        }, 100);
        return this;
    }

    public RenameDialog setInputCallback(InputSureCallback callback) {
        this.callback = callback;
        return this;
    }

    public RenameDialog(Context context) {
        super(context);
    }


    public RenameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public RenameDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private final TextWatcher viewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including setText from setPreText and the delete button, so the
            // icon follows the current text.
            if (StringUtils.isEmpty(s.toString())) {
                mDelete.setVisibility(View.GONE);
            } else {
                mDelete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
