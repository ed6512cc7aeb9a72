/*
 * Bottom-anchored input dialog with a text field, a save button and a close button. onCreate
 * inflates the layout, and bindViews wires the listeners and applies the title and hint once. Save
 * is enabled only while the field has text. Pressing save hides the keyboard, dismisses the dialog
 * and passes the text to the callback. show and dismiss switch the host activity's soft input mode
 * between pan and resize.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import app.util.CommonUtils;
import app.util.ResultCallback;
import app.util.StringUtils;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;
import com.iflytek.sparkdoc.common.views.ScrollEditText;

/**
 * 输入目录文本对话框
 */
public final class SubItemDialog extends Dialog {
    public Activity activity;
    public TextView saveButton;
    public ScrollEditText editText;
    public CustomWeightTextView titleView;
    public String title;
    public View subItemLayout;
    public String hint;
    public ResultCallback<String> callback;

    /**
     * activity stays null when the context is not an Activity, and then the soft input mode
     * changes and the keyboard visibility check are skipped.
     */
    public SubItemDialog(Context context, int resourceId) {
        super(context, resourceId);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * bindViews reads hint and title only during onCreate, so these setters take effect only if
     * called before the first show.
     */
    public SubItemDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public SubItemDialog setCallback(final ResultCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    public SubItemDialog setTitleText(final String text) {
        title = text;
        return this;
    }

    /**
     * Removes the watcher and restores ADJUST_RESIZE on the host window, undoing the ADJUST_PAN
     * set in show.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        if (activity != null) {
            Window win = activity.getWindow();
            if (win != null) {
                win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    public void setSaveEnabled(boolean enabled) {
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
        }
    }

    /**
     * Null views are skipped, so a layout without the close view still wires the others.
     */
    public void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Dispatches on view id. Taps on the root view, which is also registered, fall to the last
     * branch and only hide the keyboard.
     */
    private void onButtonClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_sub_item_save) {
            if (editText != null) {
                KeyboardUtils.hideSoftInput(editText);
            }
            // Dismisses before calling back, and reads the text afterwards from the view, which
            // still exists; with no field the callback receives "".
            dismiss();
            if (callback != null) {
                callback.onResult(editText != null && editText.getText() != null ? editText.getText().toString() : "");
            }
        } else if (id == R.id.ll_dialog_close) {
            dismiss();
        } else {
            hideKeyboard();
        }
    }

    /**
     * This is an instance field initialized at construction, so it is already set when bindViews
     * runs from onCreate.
     */
    public final View.OnClickListener clickListener = this::onButtonClick;

    /**
     * Clears focus first, which through focusListener deselects the layout; the keyboard is hidden
     * only when it is visible and the host activity is known.
     */
    public void hideKeyboard() {
        if (editText != null) {
            editText.clearFocus();
        }
        if (activity != null && KeyboardUtils.isSoftInputVisible(activity)) {
            if (editText != null) {
                KeyboardUtils.hideSoftInput(editText);
            }
        }
    }

    private void updateSaveEnabled(boolean enabled) {
        setSaveEnabled(enabled);
    }

    public void bindViews(View view) {
        subItemLayout = view.findViewById(R.id.ll_sub_item);
        editText = view.findViewById(R.id.et_sub_item);
        if (editText != null) {
            editText.addTextChangedListener(textWatcher);
        }
        if (editText != null) {
            editText.setOnFocusChangeListener(focusListener);
        }
        saveButton = view.findViewById(R.id.tv_sub_item_save);
        titleView = view.findViewById(R.id.tv_sub_item_title);
        if (StringUtils.isNotEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
        if (StringUtils.isNotEmpty(hint) && editText != null) {
            editText.setHint(hint);
        }
        // click listener binding
        final View closeView = view.findViewById(R.id.ll_dialog_close);
        // The root view is registered too, so tapping blank dialog space hides the keyboard
        // instead of doing nothing.
        setClickListeners(view, saveButton, closeView);
        // Starts disabled because the field starts empty; afterTextChanged enables it once text
        // appears.
        setSaveEnabled(false);
        // Asks for the keyboard 500 ms after binding rather than at once; showKeyboard skips a
        // missing field.
        CommonUtils.runDelayed(() -> showKeyboard(this), 500L);
    }

    private static void showKeyboard(final SubItemDialog self) {
        if (self.editText != null) {
            KeyboardUtils.showSoftInput(self.editText);
        }
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text enables save, so "  " (length 2) enables it while "" disables it.
            boolean enabled = s != null && s.length() > 0;
            updateSaveEnabled(enabled);
        }
    };

    /**
     * The layout's selected state follows the field's focus, so the layout's look can reflect
     * editing.
     */
    private void onFocusChanged(View view, boolean hasFocus) {
        if (subItemLayout != null) {
            subItemLayout.setSelected(hasFocus);
        }
    }

    public final View.OnFocusChangeListener focusListener = this::onFocusChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        window = getWindow();
        if (window != null){
            window.setGravity(Gravity.BOTTOM);
        }
        final int layoutId = R.layout.dialog_cust_add_sub_item_view;
        // Inflated with no parent because the view becomes the dialog's root through
        // setContentView.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        setContentView(view);
        bindViews(view);
        // behavior
        setCanceledOnTouchOutside(false);
        // Touches outside and the back key no longer close the dialog, so it closes only through
        // dismiss(), which the save and close buttons call.
        setCancelable(false);
    }

    /**
     * Switches the host window to ADJUST_PAN while the dialog is showing; dismiss switches it back
     * to ADJUST_RESIZE.
     */
    @Override
    public void show() {
        super.show();
        if (activity != null) {
            Window win = activity.getWindow();
            if (win != null) {
                win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }
}
