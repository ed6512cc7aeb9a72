/*
 * A login input row that pairs an EditText with one side TextView; a styled mode attribute decides
 * what that view does: a mask toggle for passwords, a countdown and request button for codes, or a
 * clear button for phone numbers. The constructor inflates the layout, reads the attributes, sets
 * the hint, input type and length limit for the mode, and then attaches the click, focus and text
 * listeners. Text changes update the clear button in phone mode and are forwarded to
 * editContentListener. Losing focus hides the keyboard and checks the phone number, unless a
 * custom background is set. Callers drive the code countdown through setCodeTime and
 * setEnabledCode.
 */
package com.iflytek.sparkdoc.login.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import com.blankj.utilcode.util.KeyboardUtils;
import app.util.CommonUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import ui.res.CustomViewAttrIds;

public class LoginEditTextView extends LinearLayout {

    public interface OnCodeGetListener {
        boolean onCodeGetClick();
    }

    public interface OnEditContentListener {
        void onContentChanged(CharSequence editable, View view);
    }

    /**
     * True when the styled background differs from the default; focus changes then leave the
     * background, keyboard and validation alone.
     */
    public boolean hasCustomBg;
    public View rootView;
    /**
     * True while a code countdown runs; setEnabledCode is ignored in that state.
     */
    public boolean isCodeTimeStart;
    /**
     * Updated only in phone mode: true when the field holds text, and it gates the clear button.
     */
    public boolean isInput;
    public boolean inputEnabled;
    /**
     * Holds a string resource id used only as a mode tag: type_tel, type_pwd or type_code.
     */
    public int inputType;
    public OnCodeGetListener codeGetClickListener;
    /**
     * True means the password is masked: updatePasswordView passes !isShowPwd as the
     * transformation's showPlain flag.
     */
    public boolean isShowPwd;
    public EditText editText;
    public OnEditContentListener editContentListener;
    /**
     * In code mode this is rebound to tv_code, so every later use of tv targets the code button.
     */
    public TextView tv;

    public final OnClickListener clickListener;
    public final OnFocusChangeListener focusListener;
    public final TextWatcher textWatcher;

    public LoginEditTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LoginEditTextView(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, 0);
    }

    public LoginEditTextView(Context context, AttributeSet attributeSet, int defStyle, int style) {
        super(context, attributeSet, defStyle);
        hasCustomBg = false;
        rootView = null;
        inputEnabled = false;
        // This default is replaced by the styled value below; the text watcher is attached only
        // after that.
        inputType = R.string.type_tel;
        isShowPwd = true;
        isCodeTimeStart = false;
        isInput = false;

        clickListener = this::onActionClick;
        focusListener = this::onEditFocusChange;
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (inputType == R.string.type_tel) {
                    isInput = s.length() > 0;
                    refreshClearButton();
                }
                if (editContentListener != null) {
                    editContentListener.onContentChanged(s, LoginEditTextView.this);
                }
            }
        };

        LayoutInflater.from(context).inflate(R.layout.layout_login_editor_view, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this.getResources().getDimension(R.dimen.dp48))));
        setOrientation(HORIZONTAL);
        // hasCustomBg is still false here because the attributes are read later, so the default
        // background is always applied first and replaced further down when a custom one is set.
        if (!hasCustomBg) {
            setBackgroundResource(R.drawable.shape_login_et_bg);
        }
        rootView = this;
        editText = this.findViewById(R.id.ed1);
        tv = this.findViewById(R.id.tv);
        int hintResId;
        int backgroundResId;
        boolean textInput;
        int maxLength;

        // Attribute indexes as used here: 0 background, 1 hint, 2 max length (default 11), 3
        // free-text flag, 4 mode.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, CustomViewAttrIds.LoginEditTextView, defStyle, 0);
        inputType = typedArray.getResourceId(4, R.string.type_tel);
        hintResId =  typedArray.getResourceId(1, -1);
        backgroundResId =  typedArray.getResourceId(0, R.drawable.shape_login_et_bg);
        // For example, a layout that sets no background gets shape_login_et_bg back as the
        // default, so hasCustomBg stays false.
        hasCustomBg = backgroundResId != R.drawable.shape_login_et_bg;
        textInput =  typedArray.getBoolean(3, false);
        maxLength =  typedArray.getInt(2, 11);
        typedArray.recycle();
        if (inputType == R.string.type_pwd) {
            editText.setHint(R.string.str_pwd);
            updatePasswordView();
            // Passwords are capped at 16 characters and codes at 8; only the phone/default mode
            // uses the maxLength attribute.
            applyMaxLength(editText, 16);
            tv.setVisibility(VISIBLE);
        } else if (inputType == R.string.type_code) {
            // The code button starts disabled and stays that way until setEnabledCode(true) or the
            // end of a countdown.
            this.tv = this.findViewById(R.id.tv_code);
            this.tv.setEnabled(false);
            editText.setHint(R.string.str_code);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            applyMaxLength(editText, 8);
            this.tv.setVisibility(VISIBLE);
        } else {
            // Phone keypad unless the free-text attribute is set.
            editText.setInputType(!textInput ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
            editText.setHint(R.string.str_tel);
            applyMaxLength(editText, maxLength);
            this.tv.setBackgroundResource(R.drawable.ic_delete_circle);
            this.refreshClearButton();
        }
        // A styled hint overrides the mode's default hint.
        if (hintResId != -1) {
            editText.setHint(hintResId);
        }
        if (hasCustomBg) {
            this.setBackgroundResource(backgroundResId);
        }
        // The click listener goes only on the current tv; in code mode the view with id tv gets no
        // listener.
        this.tv.setOnClickListener(clickListener);
        editText.setOnFocusChangeListener(focusListener);
        editText.addTextChangedListener(textWatcher);
        // Returning true consumes every long click, so the platform's own long-press handling on
        // the field never runs.
        editText.setOnLongClickListener(v -> onEditLongClick(v));
    }

    private void onActionClick(View view) {
        // With empty text a click on tv does nothing. Otherwise password mode toggles the mask and
        // phone mode clears the text, which fires afterTextChanged and hides the clear button
        // again.
        if (view.getId() == R.id.tv && editText.getText().length() > 0) {
            if (inputType == R.string.type_pwd) {
                isShowPwd = !isShowPwd;
                onPwdToggled();
                return;
            }
            if (inputType != R.string.type_code) {
                editText.setText("");
            }
        } else if (view.getId() == R.id.tv_code && inputType == R.string.type_code && codeGetClickListener != null) {
            // The listener's boolean result is ignored here.
            codeGetClickListener.onCodeGetClick();
        }
    }

    private void onEditFocusChange(View view, boolean focused) {
        if (view.getId() == R.id.ed1) {
            // With a custom background, focus changes do nothing at all.
            if (hasCustomBg) {
                return;
            }
            if (focused) {
                rootView.setBackgroundResource(R.drawable.shape_login_et_focus_bg);
            } else {
                hideKeyboard();
                if (inputType == R.string.type_tel) {
                    String text = editText.getText().toString();
                    // Blurring an empty field also shows the phone number error toast.
                    if (StringUtils.isEmpty(text) || !CommonUtils.isPhoneNumber(text)) {
                        ToastUtils.showCenterRes(R.string.str_telnum_err);
                    }
                }
                this.rootView.setBackgroundResource(R.drawable.shape_login_et_bg);
            }
        }
    }

    public static boolean onEditLongClick(View view) {
        return true;
    }

    @Override
    public void clearFocus() {
        EditText edit = this.editText;
        if (edit != null) {
            edit.clearFocus();
        }
        super.clearFocus();
    }

    public String getTextContent() {
        // Returns an empty string if reading the editor throws.
        String text = "";
        try {
            text = this.editText.getText().toString();
        } catch (Exception editor_getText_Error) {
        }
        return text;
    }

    @SuppressLint("SetTextI18n")
    public final void showCountdown(int seconds) {
        // For example, 59 shows as "59S".
        this.tv.setText(seconds + "S");
    }

    @Override
    public boolean hasFocus() {
        EditText edit = this.editText;
        // Reports only the inner EditText's focus.
        return edit != null && edit.hasFocus();
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this.editText);
    }

    /**
     * After removal, the clear button and editContentListener no longer follow text changes.
     */
    public void removeTextWatcher() {
        this.editText.removeTextChangedListener(textWatcher);
    }

    public final void updateInputType() {
        if (!isShowPwd) {
            // Unmasked state (isShowPwd false) uses 0x91; the masked state uses 0x81, keeping the
            // input type in step with the transformation set in updatePasswordView.
            editText.setInputType(0x91);
        }else{
            editText.setInputType(0x81);
        }
    }

    public final void applyMaxLength(EditText editText, int maxLength) {
        // A zero or negative length leaves the existing filters in place; a positive one replaces
        // all filters with a single length filter.
        if (maxLength <= 0) {
            return;
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public final void onPwdToggled() {
        if (this.inputType == R.string.type_pwd) {
            this.updatePasswordView();
        }
    }

    public final void refreshClearButton() {
        if (this.inputType == R.string.type_tel) {
            this.updateClearVisibility();
        }
    }

    public void showKeyboard() {
        KeyboardUtils.showSoftInput(this.editText);
    }

    public final void updatePasswordView() {
        // The icon and the masking both follow isShowPwd. The cursor is then moved to the end of
        // the text, after the input type and transformation change.
        this.tv.setBackgroundResource(isShowPwd ? R.drawable.ic_pwd_close : R.drawable.ic_pwd_open);
        updateInputType();
        this.editText.setTransformationMethod(new PasswordMaskTransformation(!isShowPwd));
        editText.setSelection(editText.length());
    }

    public void setCodeGetClick(OnCodeGetListener listener) {
        this.codeGetClickListener = listener;
    }

    /**
     * The first call starts the countdown and disables the button; a time of -1 or less ends it.
     * For example, setCodeTime(60) shows "60S" with the button disabled, and setCodeTime(-1)
     * re-enables it with the get-code text.
     */
    public void setCodeTime(int time) {
        if (inputType == R.string.type_code) {
            if (!isCodeTimeStart) {
                this.isCodeTimeStart = true;
                this.tv.setEnabled(false);
            }
            if (time <= -1) {
                this.isCodeTimeStart = false;
                this.tv.setEnabled(true);
                this.tv.setText(R.string.str_get_code);
                return;
            }
            showCountdown(time);
        }
    }

    public void setEditContentListener(OnEditContentListener listener) {
        this.editContentListener = listener;
    }

    public void setEnabledCode(boolean enabled) {
        // Ignored while a countdown runs, so callers can't re-enable the button mid-countdown.
        if (inputType == R.string.type_code && !isCodeTimeStart) {
            this.tv.setEnabled(enabled);
        }
    }

    public void setSelection(int start) {
        EditText edit = this.editText;
        if (edit != null) {
            edit.setSelection(start);
        }
    }

    public void setText(String text) {
        this.editText.setText(text);
    }

    public final void updateClearVisibility() {
        // Shows the button only when there is text and isInput is set, and hides it when isInput
        // is false; the visibility checks skip redundant calls.
        if (this.editText.getText().length() > 0 && tv.getVisibility() != VISIBLE && isInput) {
            tv.setVisibility(VISIBLE);
        } else if (this.tv.getVisibility() != View.GONE && !isInput) {
            this.tv.setVisibility(View.GONE);
        }
    }

    // Shows the source text as is, or every character as a dot
    public static class MaskedCharSequence implements CharSequence {
        public CharSequence source;
        public boolean showPlain;

        public MaskedCharSequence(CharSequence source, boolean showPlain) {
            this.source = source;
            this.showPlain = showPlain;
        }

        @Override
        public char charAt(int index) {
            return this.showPlain ? this.source.charAt(index) : '●';
        }

        @Override
        public int length() {
            // The length always matches the source, so cursor and selection positions map one to
            // one onto the real text.
            return this.source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Sub-sequences keep the same masking mode.
            return new MaskedCharSequence(this.source.subSequence(start, end), showPlain);
        }
    }

    /**
     * Replaces the parent's transformation with a MaskedCharSequence view of the text; showPlain
     * true shows the text unchanged, and false shows a dot for every character.
     */
    public static class PasswordMaskTransformation extends PasswordTransformationMethod {
        public boolean showPlain;

        public PasswordMaskTransformation(boolean showPlain) {
            this.showPlain = showPlain;
        }

        @Override
        public CharSequence getTransformation(CharSequence charSequence, View view) {
            return new MaskedCharSequence(charSequence, this.showPlain);
        }
    }
}
