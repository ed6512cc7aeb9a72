/*
 * Builds a light-themed dialog that holds one text field inside a custom input layout and has a
 * confirm button. Callers set the hint, prefill, callback, input type, length cap and cap tip
 * through the setters before build. Build then creates the dialog and looks up the field in the
 * custom view. It applies the input type and a length filter, and adds a watcher that shows the
 * tip once when the text nears the cap. Last, it fills the field and opens the keyboard. The
 * confirm button passes the field's text to the callback after a short delay.
 */
package com.iflytek.sparkdoc.views.material;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.iflytek.sparkdoc.R;
import app.util.ToastUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import com.blankj.utilcode.util.KeyboardUtils;

public class MaterialInputDialogBuilder extends MaterialDialogBuilder {
    private EditText inputEditText;
    private String mFill = "";
    private String mHint = "";
    private MaterialDialog.InputCallback mInputCallback;
    private int mInputType = -1;
    private int maxInputLen;
    private String maxTip;

    public MaterialInputDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public MaterialDialog build() {
        customView(R.layout.dialog_material_input_view, false);
        positiveText(R.string.sure);
        positiveColor(getContext().getColor(R.color.color_primary_gray1));
        positiveColor(getContext().getColor(R.color.font_color_siyuan));
        // The callback fires 200 ms after the confirm click, through a Handler bound to the looper
        // of the thread that called build, and reads the field's text at that moment.
        onPositive((materialDialog, dialogAction) -> new Handler().postDelayed(() -> {
            if (mInputCallback != null && inputEditText != null) {
                mInputCallback.onInput(materialDialog, inputEditText.getText());
            }
        }, 200));
        MaterialDialog dialog = super.build();
        // The length cap is raised to the prefill length, so the filter never truncates the
        // initial text; with no max set (0) no length cap is applied.
        if (maxInputLen > 0 && mFill.length() > maxInputLen)
            maxInputLen = mFill.length();
        // The field only exists once super.build has inflated the custom layout, so this lookup
        // must come after it.
        inputEditText = (EditText) dialog.getCustomView().findViewById(R.id.et_input);
        inputEditText.setHint(mHint);
        if (mInputType != -1)
            inputEditText.setInputType(mInputType);
        if (maxInputLen > 0) {
            InputFilter[] editFilters = {new InputFilter.LengthFilter(maxInputLen)};
            inputEditText.setFilters(editFilters);
        }
        inputEditText.addTextChangedListener(new TextWatcher() {
            public boolean hasShowTip;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This checks the text before the edit, so with a cap of 10 the tip shows when an
                // edit starts on 9 or more characters; hasShowTip limits it to one toast per built
                // dialog.
                if (maxInputLen > 0 && s.length() >= maxInputLen - 1 && !hasShowTip) {
                    ToastUtils.show(maxTip);
                    hasShowTip = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The prefill, the end-of-text cursor and the keyboard wait until the view runs its queued
        // work. By then the length filter is already set, which is why the cap was first raised to
        // the prefill length.
        inputEditText.post(() -> {
            inputEditText.setText(mFill);
            inputEditText.setSelection(mFill.length());
            KeyboardUtils.showSoftInput(inputEditText);
        });
        return dialog;
    }

    /**
     * fill must not be null, because build reads its length.
     */
    public MaterialInputDialogBuilder setInputCallback(String hint, String fill, MaterialDialog.InputCallback callback) {
        mHint = hint;
        mFill = fill;
        mInputCallback = callback;
        return this;
    }

    public MaterialInputDialogBuilder setInputType(int inputType) {
        mInputType = inputType;
        return this;
    }

    /**
     * Zero or a negative value leaves the field with no length cap and no tip.
     */
    public MaterialInputDialogBuilder setMaxInputLength(int maxInputLen) {
        this.maxInputLen = maxInputLen;
        return this;
    }

    public MaterialInputDialogBuilder setMaxTip(String maxTip) {
        this.maxTip = maxTip;
        return this;
    }

    @Override
    public MaterialDialog show() {
        return super.show();
    }
}
