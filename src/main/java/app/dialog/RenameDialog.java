/*
 * Modal rename dialog for file names. setDefaultText splits the name into base name and extension,
 * shows only the base name for editing, and opens the keyboard shortly after. Confirm trims the
 * input and rejects empty or unchanged text with a toast. Otherwise it re-attaches the extension
 * and passes the full name to the callback, closing only if the callback returns true. Input is
 * capped at maxLength characters, and a clear button shows only while the field has text.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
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
import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.StringUtils;
import app.util.ToastUtils;

public class RenameDialog extends ContextDialog {

    public TextView titleView;
    public EditText inputView;
    public TextView cancelView;
    public TextView sureView;
    public ImageView deleteView;

    public String initialText;
    public String originalText;
    public String extension;
    public RenameCallback callback;
    /**
     * Both constructors overwrite this, so the initializer value never survives construction.
     */
    public int maxLength = 20;

    public RenameDialog(Context context, int maxLength) {
        super(context);
        this.maxLength = maxLength;
    }

    public RenameDialog(Context context) {
        // The default cap is 50 characters.
        this(context, 50);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(R.color.color_primary_gray5);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename_view, null);
        TextView tip = contentView.findViewById(R.id.tv_rename_tip);
        // The tip embeds maxLength through a format placeholder, so it matches the input filter
        // set in bindViews.
        String tipText = String.format(getContext().getString(R.string.str_rename_input_len_tip), maxLength);
        tip.setText(tipText);
        setContentView(contentView);
        // Back press and outside touches are both disabled, so only the buttons, or a caller,
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Runs after setContentView, so the views exist, and after construction, so the filter
        // uses the constructor's maxLength.
        bindViews(contentView);
    }

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = this::onButtonClick;

    private void onButtonClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.iv_rename_delete:
                setInputText("");
                break;
            case R.id.tv_rename_cancel:
                dismiss();
                break;
            case R.id.tv_rename_sure:
                // Trimmed text is compared with initialText. Example: initial text report, input "
                // report " trims to report and is rejected as unchanged.
                String text = inputView.getText().toString().trim();
                if (StringUtils.isEmpty(text)) {
                    ToastUtils.postCenter("内容不能为空");
                } else if (CommonUtils.isEqual(initialText, text)) {
                    ToastUtils.postCenter("请修改内容");
                } else {
                    String strValue = text;
                    // Example: with extension pdf and input summary, the callback receives
                    // summary.pdf; with no extension, the trimmed text is passed as it is.
                    if (StringUtils.isNotEmpty(extension)) {
                        strValue += "." + extension;
                    }
                    // callback must be set before confirm. true closes the dialog; false keeps it
                    // open for another try.
                    boolean consumed = callback.onSubmit(strValue);
                    if (consumed) {
                        dismiss();
                    }
                }
                break;
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(inputView);
    }

    @Override
    public void dismiss() {
        // Uses inputView directly, so dismiss assumes onCreate has already bound the views.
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
            // Also fires on programmatic setText, so setInputText and the clear button update its
            // visibility too.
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
        titleView = contentView.findViewById(R.id.tv_rename_title);
        inputView = contentView.findViewById(R.id.et_rename_input);

        // The length filter cuts typed and pasted text beyond maxLength.
        inputView.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(maxLength)
        });
        inputView.addTextChangedListener(textWatcher);

        sureView = contentView.findViewById(R.id.tv_rename_sure);
        sureView.setOnClickListener(clickListener);

        cancelView = contentView.findViewById(R.id.tv_rename_cancel);
        cancelView.setOnClickListener(clickListener);

        deleteView = contentView.findViewById(R.id.iv_rename_delete);
        deleteView.setOnClickListener(clickListener);
    }

    public RenameDialog setCallback(RenameCallback callback) {
        this.callback = callback;
        return this;
    }

    public final void setInputText(String text) {
        if (inputView != null) {
            inputView.setText(text);
            try {
                // Puts the cursor at the end, clamped to maxLength because the filter may have
                // shortened the text; any failure setting the selection is ignored.
                int inputEnd = Math.min(text.length(), maxLength);
                inputView.setSelection(inputEnd);
            } catch (Exception ignore) {
            }
        }
    }

    public RenameDialog setDefaultText(String text) {
        Context context = getContext();
        if (context == null) {
            return this;
        }

        // Keeps the full name, extension included; the field shows only the base name.
        this.originalText = text;
        Pair<String, String> pair = FileUtils2.splitNameAndExtension(text);
        String fileName = pair.first;
        extension = pair.second;
        setInputText(fileName);
        // Read back from the field, so the unchanged check compares against the filtered base
        // name. inputView must exist here, so this has to be called after the dialog has been
        // shown.
        initialText = inputView.getText().toString();
        // The 300 ms delay lets the dialog window take focus before the soft keyboard is
        // requested.
        inputView.postDelayed(this::showKeyboard, 300);
        return this;
    }

}
