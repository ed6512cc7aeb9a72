/*
 * Modal dialog for renaming a speaker, with a clear button, confirm and cancel, and a toggle whose
 * state the caller reads through isChecked. Confirm rejects blank input with a toast and otherwise
 * passes the untrimmed text to the callback, closing only when the callback returns true. Views
 * are bound in onCreate, so setInputText and dismiss depend on the dialog having been shown first.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;

import com.blankj.utilcode.util.KeyboardUtils;
import app.util.StringUtils;
import app.util.ToastUtils;

public class RenameSpeakerDialog extends Dialog {

    public TextView sureView;
    public TextView cancelView;
    public EditText inputView;
    public ImageView deleteView;
    public RenameCallback callback;
    public ImageView checkIcon;
    public View checkContainer;
    /**
     * Starts checked; each tap on the toggle row flips it and swaps the icon to match.
     */
    public boolean checked = true;

    public RenameSpeakerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(R.color.color_primary_gray5);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename_speaker_view, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        // Neither back press nor an outside touch closes the dialog, only the buttons.
        setCancelable(false);
        bindViews(contentView);
    }

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = this::onButtonClick;

    private void onButtonClick(@NonNull View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_rename_speaker_delete:
                inputView.setText("");
                break;
            case R.id.tv_rename_speaker_cancel:
                dismiss();
                break;
            case R.id.tv_rename_speaker_sure:
                // The blank check uses trimmed text, but the callback below receives the raw text,
                // including any surrounding spaces.
                if (StringUtils.isEmpty(inputView.getText().toString().trim())) {
                    ToastUtils.postCenter("内容不能为空");
                    break;
                }
                // callback must be set before confirm; true closes the dialog, false keeps it
                // open.
                boolean consumed = callback.onSubmit(inputView.getText().toString());
                if (consumed) {
                    dismiss();
                }
                break;
            case R.id.ll_rename_speaker_check:
                checked = !checked;
                checkIcon.setImageResource(checked ? R.drawable.ic_check_circle : R.drawable.ic_uncheck_circle);
                break;
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(inputView);
    }

    @Override
    public void dismiss() {
        // The watcher is removed and the keyboard hidden before closing, using the bound
        // inputView.
        inputView.removeTextChangedListener(textWatcher);
        KeyboardUtils.hideSoftInput(inputView);
        super.dismiss();
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Also fires for setText, so clearing or prefilling the field updates the clear
            // button.
            if (StringUtils.isEmpty(s.toString())) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public final void bindViews(View contentView) {
        inputView = contentView.findViewById(R.id.et_rename_speaker_input);
        // No length filter is set on this field; only the cursor position in setInputText is
        // limited.
        inputView.addTextChangedListener(textWatcher);

        sureView = contentView.findViewById(R.id.tv_rename_speaker_sure);
        sureView.setOnClickListener(clickListener);

        cancelView = contentView.findViewById(R.id.tv_rename_speaker_cancel);
        cancelView.setOnClickListener(clickListener);

        deleteView = contentView.findViewById(R.id.iv_rename_speaker_delete);
        deleteView.setOnClickListener(clickListener);

        checkContainer = contentView.findViewById(R.id.ll_rename_speaker_check);
        // The icon sits inside the container; taps are caught on the container, which is handled
        // by onButtonClick.
        checkIcon = contentView.findViewById(R.id.iv_one_tip);
        checkContainer.setOnClickListener(clickListener);
    }

    public RenameSpeakerDialog setCallback(RenameCallback callback) {
        this.callback = callback;
        return this;
    }

    public RenameSpeakerDialog setInputText(String text) {
        inputView.setText(text);
        // The cursor is clamped to 15. Example: a 20-character name leaves the cursor at 15, not
        // at the end.
        int maxLength = 15;
        int inputEnd = Math.min(text.length(), maxLength);
        inputView.setSelection(inputEnd);
        // The 100 ms delay lets the window take focus before the keyboard is requested.
        inputView.postDelayed(this::showKeyboard, 100);
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

}
