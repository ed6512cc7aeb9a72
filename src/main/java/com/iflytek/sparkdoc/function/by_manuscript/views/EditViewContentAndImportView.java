/*
 * Provides a card that either takes typed material text or shows an imported file's details. Edit
 * mode shows the editor and a character counter; file mode hides them and shows the file name,
 * type and size. A separate preview flag switches the action button between import and preview
 * labels and shows the clear button. It is on whenever there is typed text or a file is shown.
 * Text changes and clears are forwarded to an item listener, and action-button taps report
 * "import" or "see" to a string callback. getEditContent returns the text for whichever mode is
 * active.
 */
package com.iflytek.sparkdoc.function.by_manuscript.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.pojo.FileInfo;

import app.util.StringCallback;

/**
 * 编辑/查看区域， 素材导入
 * <p>
 */
public class EditViewContentAndImportView extends ConstraintLayout {

    public View contentLayout2;
    public View contentLayout3;
    public ScrollEditText contentEdit;
    public TextView countView;

    public TextView importButton;
    public View clearButton;

    public TextView importFileTitle;
    public TextView importFileType;
    public TextView importFileSize;
    /**
     * Read once by the constructor's length filter; the counter text also reads it on every
     * update.
     */
    public int maxLength = 5000;
    public boolean editMode = true;
    /**
     * Cached so setPreviewState only touches the views when the state actually changes.
     */
    public boolean previewing;
    public View.OnClickListener editTextListener;
    public StringCallback tagClickListener;
    public FileInfo fileInfo;
    /**
     * Mirrors the editor's length and is updated by the text watcher; it decides both preview
     * state and which action is reported.
     */
    public int contentLength = 0;

    public EditViewContentAndImportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditViewContentAndImportView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_edit_view_content_and_import, this);
        contentLayout2 = findViewById(R.id.ll_eciv_content_2);
        contentLayout3 = findViewById(R.id.ll_eciv_content_3);
        contentEdit = findViewById(R.id.eciv_content_content);
        // Equal min and max heights fix the editor at nine lines tall.
        contentEdit.setMaxHeight(contentEdit.getLineHeight() * 9);
        contentEdit.setMinHeight(contentEdit.getLineHeight() * 9);
        applyLengthFilter(contentEdit, maxLength);
        countView = findViewById(R.id.eciv_content_count);
        countView.setText(formatCount(0));

        importButton = findViewById(R.id.tv_eciv_content_import);
        importButton.setOnClickListener(this::onImportClicked);
        clearButton = findViewById(R.id.eciv_content_clear);
        clearButton.setOnClickListener(this::onClearClicked);

        importFileTitle = findViewById(R.id.eciv_import_file_title);
        importFileType = findViewById(R.id.eciv_import_file_type);
        importFileSize = findViewById(R.id.eciv_import_file_size);

        contentEdit.addTextChangedListener(textWatcher);
        setBackgroundResource(R.drawable.shape_white_radius_8);
    }

    private void onImportClicked(View view) {
        if (tagClickListener != null) {
            String str = "see";
            // Only an empty editor in edit mode asks to import; typed text (e.g. 12 chars) or a
            // shown file reports "see".
            if (editMode && contentLength <= 0) {
                str = "import";
            }

            tagClickListener.onResult(str);
        }
    }

    private void onClearClicked(View view) {
        // Clearing the text first lets the watcher reset contentLength before setEditMode
        // recomputes the preview state from it.
        contentEdit.setText("");
        fileInfo = null;
        setEditMode(true);
        dispatchItemClick();
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /* do nothing */
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dispatchItemClick();
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            // For example, 12 characters show "12/5000" with the default limit.
            countView.setText(formatCount(len));
            contentLength = len;
            setPreviewState(contentLength, false);
        }
    };

    public final void dispatchItemClick() {
        if (editTextListener != null) {
            editTextListener.onClick(this);
        }
    }

    public final String formatCount(int len) {
        return len + "/" + maxLength;
    }

    public final void applyLengthFilter(@NonNull EditText editText, int maxLength) {
        // A zero or negative limit leaves the editor's existing filters untouched.
        if (maxLength <= 0) {
            return;
        }

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public final void setPreviewState(int len, boolean forcePreview) {
        // Forcing makes file mode show the preview label even with an empty editor; e.g. len 0
        // unforced turns preview off.
        boolean preview = len > 0 || forcePreview;
        if (previewing == preview) {
            return;
        }

        previewing = preview;
        clearButton.setVisibility(preview ? VISIBLE : GONE);
        importButton.setSelected(preview);
        importButton.setText(preview ? R.string.str_btn_preview : R.string.btn_import_title);
    }

    public final void setEditMode(boolean edit) {
        editMode = edit;
        // Leaving edit mode forces preview on; returning to it recomputes preview from the current
        // text length.
        setPreviewState(contentLength, !edit);
        if (edit) {
            contentLayout2.setVisibility(VISIBLE);
            contentLayout3.setVisibility(GONE);
        } else {
            contentLayout2.setVisibility(GONE);
            contentLayout3.setVisibility(VISIBLE);
        }
        countView.setVisibility(edit ? VISIBLE : GONE);
    }

    public String getEditContent() {
        if (editMode) {
            return contentEdit != null && contentEdit.getText() != null ? contentEdit.getText().toString() : "";
        }

        // In file mode the imported file's content is returned instead of the editor text, or ""
        // when no file is set.
        return fileInfo != null ? fileInfo.content : "";
    }

    public void setClickListenerByTag(StringCallback tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
        // A null file drops back to edit mode, leaving the old file labels unchanged but hidden.
        if (fileInfo == null) {
            setEditMode(true);
            return;
        }

        setEditMode(false);
        importFileTitle.setText(fileInfo.fileName);
        // The file's extension must be non-null here, since it is upper-cased directly.
        importFileType.setText(fileInfo.ext.toUpperCase());
        importFileSize.setText(fileInfo.getFormatFileSize());
    }

    public void setItemEditTextListener(View.OnClickListener listener) {
        this.editTextListener = listener;
    }
}
