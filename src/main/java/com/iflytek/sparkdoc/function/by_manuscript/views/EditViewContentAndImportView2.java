/*
 * A collapsible panel that lets the user supply reference material either by importing a file or
 * by typing text, with an optional type field below it. An integer mode decides which inner panel
 * is visible: -1 before the first switch, 0 the choice tab, 1 upload in progress, 2 upload failed,
 * 3 file shown, and 4 text input. The expand control, the choice cards and the error links all
 * lead into setMode or setExpanded, and the host hears about them through a StringCallback tag
 * ("open_container", "choose_file", "see_file"). Every text change, type change and mode change
 * also fires itemEditTextListener, so the host can re-check getContentEnable. The host reads the
 * result with getContentStr and getTypeStr, and should call unbindListeners when the view is done.
 */
package com.iflytek.sparkdoc.function.by_manuscript.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomRoundViewGroup;
import com.iflytek.sparkdoc.common.views.RingLoadingView;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.pojo.FileInfo;

import app.util.Analytics;
import app.util.CommonUtils;

import java.util.Arrays;
import java.util.Locale;

import com.blankj.utilcode.util.KeyboardUtils;

import app.util.StringCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ui.res.CustomViewAttrIds;

public final class EditViewContentAndImportView2 extends ConstraintLayout {
    /**
     * Cap of 5000 used for the counters and to cut getContentStr; the constructor passes its own
     * literal 5000 to setMaxLength, so the two must be kept in step.
     */
    public final int maxLength;

    @Nullable
    public final ScrollEditText contentEdit;

    @Nullable
    public final ImageView fileCloseButton;

    @Nullable
    public final TextView fileResultText;

    /**
     * A non-null value means the imported file supplies the content instead of the edit box. The
     * close button, mode 4 and setFileInfo(null) all clear it.
     */
    @Nullable
    public FileInfo fileInfo;

    @Nullable
    public final TextView importFileCount;

    @Nullable
    public final TextView importFileTitle;

    /**
     * Called with this view on each text change, each mode change and each type-field change, so
     * the host can refresh things like a submit button.
     */
    @Nullable
    public View.OnClickListener itemEditTextListener;

    @Nullable
    public final EditViewTitleAndCountView typeView;

    @Nullable
    public final View referInputView;

    @Nullable
    public final RingLoadingView fileLoadingView;

    @Nullable
    public final TextView inputCountText;

    @Nullable
    public final View referFileStatus;

    @Nullable
    public final View referFileView;

    @Nullable
    public final View referInputLayout;

    @Nullable
    public final View referContainer;

    @Nullable
    public final View referTab;

    @Nullable
    public final View splitView;

    @Nullable
    public final View referFileLayout;

    @Nullable
    public final TextView referTitle;

    @Nullable
    public final ImageView referControl;

    @Nullable
    public final CustomRoundViewGroup referGroup;

    @Nullable
    public final TextView referTip;

    /**
     * Read from the XML attribute only; getShowTypeBo also requires the type view to be visible at
     * that moment.
     */
    public boolean showType;
    /**
     * Starts at -1 so the first setMode call always passes the same-mode check; setExpanded maps
     * -1 to 0.
     */
    public int mode;

    /**
     * Kept as a field so unbindListeners can remove the same instance that the constructor adds.
     */
    @NotNull
    public final TextWatcher contentWatcher;

    /**
     * Receives the string tags for opening the container, choosing a file and viewing a file.
     */
    @Nullable
    public StringCallback clickListener;
    public static final Companion Companion = new Companion();

    public EditViewContentAndImportView2(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditViewContentAndImportView2(@NotNull Context context, @Nullable AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
        this.maxLength = 5000;
        this.mode = -1;

        this.contentWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The length comes straight from the editable, so the counter follows every edit,
            // including programmatic setText("") calls.
            public void afterTextChanged(Editable s) {
                int count = s.length();
                updateCount(count);
                notifyEditListener();
            }
        };

        // The layout must be inflated into this view before any findViewById below, because every
        // lookup depends on its ids.
        LayoutInflater.from(context).inflate(R.layout.layout_edit_view_content_and_import2, this);

        this.referGroup = (CustomRoundViewGroup) findViewById(R.id.crvg_manuscript_refer);
        // 空点击监听，只消费点击事件
        this.referGroup.setOnClickListener(view -> {
        });

        TextView referTitle = (TextView) findViewById(R.id.tv_manuscript_refer_title);
        this.referTitle = referTitle;

        this.referTip = (TextView) findViewById(R.id.tv_manuscript_refer_tip);

        ImageView referControl = (ImageView) findViewById(R.id.iv_manuscript_refer_control);
        this.referControl = referControl;
        // Toggles the selected state first, then expands or collapses to match it; only the
        // opening direction notifies the host.
        referControl.setOnClickListener(view -> {
            ImageView control = this.referControl;
            control.setSelected(!control.isSelected());
            setExpanded(control.isSelected());
            if (control.isSelected()) {
                notifyOpenContainer();
            }
        });

        this.referContainer = findViewById(R.id.ll_manuscript_refer_container);
        this.referTab = findViewById(R.id.ll_manuscript_refer_tab);
        this.referFileView = findViewById(R.id.crvg_refer_file);

        View referInputView = findViewById(R.id.crvg_refer_input);
        this.referInputView = referInputView;
        // Tapping the input card switches to text entry (mode 4).
        referInputView.setOnClickListener(view -> setMode(4));
        this.referFileView.setOnClickListener(view -> chooseFile());
        this.referFileStatus = findViewById(R.id.ll_manuscript_refer_file_status);
        this.fileLoadingView = (RingLoadingView) findViewById(R.id.rlv_manuscript_refer_file_loading);
        TextView fileResultText = (TextView) findViewById(R.id.tv_manuscript_refer_file_result);
        this.fileResultText = fileResultText;
        // The error text carries ClickableSpans, which only receive taps once LinkMovementMethod
        // is set; the translucent highlight keeps a pressed link from showing a colored block.
        fileResultText.setText(buildErrorText());
        fileResultText.setHighlightColor(context.getColor(R.color.translucent));
        fileResultText.setMovementMethod(LinkMovementMethod.getInstance());

        View referFileLayout = findViewById(R.id.cl_manuscript_refer_file);
        this.referFileLayout = referFileLayout;
        this.importFileTitle = (TextView) findViewById(R.id.eciv_import_file_title);
        this.importFileCount = (TextView) findViewById(R.id.eciv_import_file_count);

        ImageView fileCloseBtn = (ImageView) findViewById(R.id.iv_manuscript_refer_file_close);
        this.fileCloseButton = fileCloseBtn;

        // Tapping the imported file card asks the host to show the file.
        referFileLayout.setOnClickListener(view -> seeFile());

        // Closing the file drops fileInfo first so that getContentEnable and getContentStr fall
        // back to the edit box, then returns to the choice tab.
        fileCloseBtn.setOnClickListener(view -> {
            this.fileInfo = null;
            setMode(0);
        });

        this.referInputLayout = findViewById(R.id.cl_manuscript_refer_input);
        ScrollEditText contentEdit = (ScrollEditText) findViewById(R.id.eciv_content_content);
        this.contentEdit = contentEdit;
        // This sets the edit box limit on its own, separately from the maxLength field.
        contentEdit.setMaxLength(5000);
        if (contentEdit != null) {
            contentEdit.addTextChangedListener(this.contentWatcher);
        }

        this.inputCountText = (TextView) findViewById(R.id.tv_manuscript_refer_input_count);
        View referInputBack = findViewById(R.id.ll_manuscript_refer_input_back);
        // Back from text entry clears the typed text (which fires the watcher, resetting the count
        // and notifying the host), hides the keyboard and returns to the choice tab.
        referInputBack.setOnClickListener(view -> {
            ScrollEditText edit = this.contentEdit;
            if (edit != null) {
                edit.setText("");
            }
            clearEditFocus();
            setMode(0);
        });

        this.splitView = findViewById(R.id.v_split2);
        EditViewTitleAndCountView typeView = (EditViewTitleAndCountView) findViewById(R.id.etcv_manuscript_refer_type);
        this.typeView = typeView;
        typeView.setBackgroundResource(R.color.translucent);
        // Edits in the type field reach the host through the same listener as content edits.
        this.typeView.setItemEditTextListener(view -> notifyEditListener());

        // Without XML attributes, showType stays false and the title, tip and type visibility keep
        // whatever the layout sets.
        if (attrSet != null) {
            TypedArray attrs = context.obtainStyledAttributes(attrSet, CustomViewAttrIds.EditViewContentAndImportView2);
            int tipRes = attrs.getResourceId(CustomViewAttrIds.EditViewContentAndImportView2_evciv_tip, R.string.str_manuscript_struct_refer_tip);
            int titleRes = attrs.getResourceId(CustomViewAttrIds.EditViewContentAndImportView2_evciv_title, R.string.str_manuscript_struct_refer);
            this.showType = attrs.getBoolean(CustomViewAttrIds.EditViewContentAndImportView2_evciv_show_type, false);

            if (referTitle != null) {
                referTitle.setText(titleRes);
            }
            if (referTip != null) {
                referTip.setText(tipRes);
            }
            if (typeView != null) {
                typeView.setVisibility(this.showType ? View.VISIBLE : View.GONE);
            }
            attrs.recycle();
        }
    }

    /**
     * True only when the XML flag is set and the type view is currently visible, so hiding it with
     * setTypeVisible(false) turns the type requirement off.
     */
    private final boolean getShowTypeBo() {
        if (this.showType) {
            View typeView = this.typeView;
            boolean visible = typeView != null && typeView.getVisibility() == View.VISIBLE;
            if (visible) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null entries are skipped, so views missing from the layout do not throw.
     */
    private final void setGoneView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns at once when the mode is unchanged, so calling it with the current mode neither
     * re-hides nor re-shows any panel.
     */
    public final void setMode(int mode) {
        int textLength;
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        // All panels are hidden first so that each case below only has to show its own.
        hideAllViews();
        View splitView = this.splitView;
        if (splitView != null) {
            splitView.setVisibility(getShowTypeBo() ? View.GONE : View.VISIBLE);
        }
        if (getShowTypeBo()) {
            View view = this.typeView;
            ViewGroup.LayoutParams params = view != null ? view.getLayoutParams() : null;
            MarginLayoutParams marginLayoutParams = params instanceof MarginLayoutParams ? (MarginLayoutParams) params : null;
            if (marginLayoutParams != null) {
                // In text mode the type view is pulled up 16dp with a negative top margin; in
                // every other mode the margin goes back to 0.
                marginLayoutParams.topMargin = (this.mode == 4) ? -CommonUtils.dpToPx(16.0f) : 0;
                if (view != null) {
                    view.setLayoutParams(marginLayoutParams);
                }
            }
        }

        // The spinner is stopped on every switch, and only case 1 restarts it.
        RingLoadingView fileLoading = this.fileLoadingView;
        if (fileLoading != null) {
            fileLoading.setVisibility(View.GONE);
            fileLoading.stop();
        }

        // The host is notified after the new mode is stored but before the cases run, so in mode 4
        // fileInfo is still set when the listener runs.
        notifyEditListener();

        switch (this.mode) {
            case 0:
                View referTab = this.referTab;
                if (referTab != null) {
                    referTab.setVisibility(View.VISIBLE);
                }
                return;
            // Upload in progress: the status area shows the spinner, and the failure text is
            // hidden.
            case 1: {
                View referFileStatus = this.referFileStatus;
                if (referFileStatus != null) {
                    referFileStatus.setVisibility(View.VISIBLE);
                }

                if (fileLoading != null) {
                    fileLoading.setVisibility(View.VISIBLE);
                    fileLoading.start();
                }

                TextView fileResultText = this.fileResultText;
                if (fileResultText != null) {
                    fileResultText.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            // Upload failed: the status area shows the text with the re-upload and input links.
            case 2: {
                View referFileStatus = this.referFileStatus;
                if (referFileStatus != null) {
                    referFileStatus.setVisibility(View.VISIBLE);
                }

                TextView fileResultText = this.fileResultText;
                if (fileResultText != null) {
                    fileResultText.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            // File loaded: the imported file card is shown; setFileInfo fills in its title and
            // count afterwards.
            case 3: {
                View referFileLayout = this.referFileLayout;
                if (referFileLayout != null) {
                    referFileLayout.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            // Text entry drops any file so content comes from the edit box, and hides the split
            // line regardless of the type field.
            case 4: {
                this.fileInfo = null;

                if (splitView != null) {
                    splitView.setVisibility(View.GONE);
                }

                View referInputLayout = this.referInputLayout;
                if (referInputLayout != null) {
                    referInputLayout.setVisibility(View.VISIBLE);
                }

                AppCompatEditText contentEdit = this.contentEdit;
                if (contentEdit != null) {
                    Editable text = contentEdit.getText();
                    if (text != null) {
                        textLength = text.length();
                    } else {
                        textLength = 0;
                    }
                } else {
                    textLength = 0;
                }

                // Refreshes the counter from the current text, for example "37/5000", or "0/5000"
                // when the edit box or its text is null.
                updateCount(textLength);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Focus is cleared first so the keyboard closes on both expand and collapse. Expanding shows
     * the container, enters the tab on first use and tints the group light grey; collapsing hides
     * the container and turns the group white.
     */
    public final void setExpanded(boolean expanded) {
        clearEditFocus();
        if (expanded) {
            View referContainer = this.referContainer;
            if (referContainer != null) {
                referContainer.setVisibility(View.VISIBLE);
            }

            int mode = this.mode;
            if (mode == -1) {
                setMode(0);
            } else {
                setMode(mode);
            }

            CustomRoundViewGroup referGroup = this.referGroup;
            if (referGroup != null) {
                referGroup.setGradient(Color.parseColor("#f5f5f5"), Color.parseColor("#f5f5f5"), 0);
            }
            return;
        }

        View referContainer = this.referContainer;
        if (referContainer != null) {
            referContainer.setVisibility(View.GONE);
        }

        CustomRoundViewGroup referGroup = this.referGroup;
        if (referGroup != null) {
            referGroup.setGradient(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), 0);
        }
    }

    /**
     * Passes this view, not the inner edit box, as the clicked view.
     */
    public final void notifyEditListener() {
        View.OnClickListener listener = this.itemEditTextListener;
        if (listener != null) {
            listener.onClick(this);
        }
    }

    /**
     * Formats with the default locale, so 120 characters show as "120/5000".
     */
    public final void updateCount(int count) {
        TextView textView = this.inputCountText;
        if (textView != null) {
            Locale locale = Locale.getDefault();
            String pattern = "%d/%d";
            Object[] objects = new Object[2];
            objects[0] = count;
            objects[1] = this.maxLength;
            String format = String.format(locale, pattern, Arrays.copyOf(objects, 2));

            textView.setText(format);
        }
    }

    /**
     * Builds the failure message from a plain prefix and two underlined, colored links: the first
     * re-runs chooseFile, and the second, after the joining character, switches to text mode 4.
     */
    public final CharSequence buildErrorText() {
        Context context = getContext();
        SpannableStringBuilder spBuilder = new SpannableStringBuilder("文件上传失败，请");

        final SpannableString reUploadSp = new SpannableString("重新上传");
        reUploadSp.setSpan(new ClickableSpan() {
            public void onClick(@NotNull View widget) {
                chooseFile();
            }

            public void updateDrawState(@NotNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, 0, reUploadSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        reUploadSp.setSpan(new ForegroundColorSpan(context.getColor(R.color.font_color_siyuan)), 0, reUploadSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spBuilder.append(reUploadSp);
        spBuilder.append("或");

        final SpannableString inputSp = new SpannableString("输入内容");
        inputSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                setMode(4);
            }

            @Override
            public void updateDrawState(@NotNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, 0, inputSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        inputSp.setSpan(new ForegroundColorSpan(context.getColor(R.color.font_color_siyuan)), 0, inputSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spBuilder.append(inputSp);
        return spBuilder;
    }

    /**
     * Mode 1 shows the spinner until setFileInfo reports a result.
     */
    public final void showLoading() {
        setMode(1);
    }

    /**
     * Hides the five mode panels only; the container and the type view keep their visibility.
     */
    public final void hideAllViews() {
        setGoneView(this.referTab, this.referFileStatus, this.referInputLayout, this.referFileLayout, this.splitView);
    }

    /**
     * If the content edit box is absent, this returns before the type field's focus is cleared
     * too.
     */
    public final void clearEditFocus() {
        View contentEdit = this.contentEdit;
        if (contentEdit == null) {
            return;
        }
        KeyboardUtils.hideSoftInput(contentEdit);
        contentEdit.clearFocus();

        EditViewTitleAndCountView typeView = this.typeView;
        if (typeView != null) {
            typeView.clearContentFocus();
        }
    }

    /**
     * Stops the spinner and detaches this view's watcher; the type view's own watcher is removed
     * only by its own unbindListeners.
     */
    public final void unbindListeners() {
        RingLoadingView fileLoading = this.fileLoadingView;
        if (fileLoading != null) {
            fileLoading.setVisibility(View.GONE);
            fileLoading.stop();
        }

        ScrollEditText contentEdit = this.contentEdit;
        if (contentEdit != null) {
            contentEdit.removeTextChangedListener(this.contentWatcher);
        }
    }

    public final void notifyOpenContainer() {
        StringCallback clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onResult("open_container");
        }
    }

    /**
     * Clears typed text before asking for a file, so a later import is not mixed with stale input;
     * the clear also fires the watcher and notifies the host.
     */
    public final void chooseFile() {
        ScrollEditText contentEdit = this.contentEdit;
        if (contentEdit != null) {
            contentEdit.setText("");
        }
        Analytics.trackEventSimple("str_event_bms_upload_file", R.string.str_event_bms_upload_file, "1.0.0");
        StringCallback clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onResult("choose_file");
        }
    }

    public final void seeFile() {
        StringCallback clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onResult("see_file");
        }
    }

    /**
     * Changes only visibility, not showType, yet getShowTypeBo follows it; the split line is
     * always set opposite to the type view.
     */
    public final void setTypeVisible(boolean isVisible) {
        EditViewTitleAndCountView typeView = this.typeView;
        if (typeView != null) {
            typeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        View splitView = this.splitView;
        if (splitView != null) {
            splitView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A file counts as content even when the box is empty. When the type field is in use, both
     * content and type text are needed, e.g. a file loaded with an empty type field gives false.
     */
    public final boolean getContentEnable() {
        FileInfo fileInfo = this.fileInfo;
        boolean hasContent;

        if (fileInfo == null) {
            ScrollEditText contentEdit = this.contentEdit;
            Editable text = contentEdit != null ? contentEdit.getText() : null;
            hasContent = text != null && text.toString().length() > 0;
        } else {
            hasContent = true;
        }

        if (getShowTypeBo()) {
            if (!hasContent) {
                return false;
            }
            EditViewTitleAndCountView typeView = this.typeView;
            String typeContent = typeView != null ? typeView.getEditContent() : null;
            return typeContent != null && typeContent.length() > 0;
        }

        return hasContent;
    }

    /**
     * Prefers the file's content over the typed text and cuts it to maxLength, so a 6000-character
     * file yields its first 5000 characters.
     */
    @NotNull
    public final String getContentStr() {
        String content;

        if (this.fileInfo != null) {
            FileInfo fileInfo = this.fileInfo;

            content = fileInfo.content;
        } else {
            ScrollEditText contentEdit = this.contentEdit;
            content = (contentEdit != null ? contentEdit.getText() : null) != null && contentEdit != null
                    ? contentEdit.getText().toString()
                    : "";
        }

        if (content.length() > this.maxLength) {
            content = content.substring(0, this.maxLength);
        }

        return content;
    }

    /**
     * Returns "" whenever the type field is hidden, even if it still holds text.
     */
    @NotNull
    public final String getTypeStr() {
        if (getShowTypeBo()) {
            EditViewTitleAndCountView typeView = this.typeView;
            String editContent = typeView != null ? typeView.getEditContent() : null;
            if (editContent != null) {
                return editContent;
            }
        }
        return "";
    }

    public final void setClickListenerByTag(@Nullable StringCallback stringCallback) {
        this.clickListener = stringCallback;
    }

    /**
     * A null result means the upload failed and shows mode 2. A file expands the panel if it is
     * collapsed, then shows mode 3 with the file name and a count capped at the maximum, e.g. 7000
     * characters shows "5000/5000".
     */
    public final void setFileInfo(@Nullable FileInfo fileInfo) {
        this.fileInfo = fileInfo;

        if (fileInfo == null) {
            setMode(2);
            return;
        }

        ImageView referControl = this.referControl;
        if (referControl != null) {
            boolean isSelect = referControl.isSelected();
            if (!isSelect) {
                referControl.setSelected(true);
                setExpanded(true);
            }
        }

        setMode(3);

        TextView importFileTitle = this.importFileTitle;
        if (importFileTitle != null) {
            importFileTitle.setText(fileInfo.fileName);
        }

        TextView importFileCount = this.importFileCount;
        if (importFileCount != null) {
            Locale locale = Locale.getDefault();
            String pattern = "%d/%d";
            Object[] objects = new Object[2];
            objects[0] = Math.min(fileInfo.content.length(), this.maxLength);
            objects[1] = this.maxLength;
            String format = String.format(locale, pattern, Arrays.copyOf(objects, 2));

            importFileCount.setText(format);
        }
    }

    public final void setItemEditTextListener(@Nullable View.OnClickListener onClickListener) {
        this.itemEditTextListener = onClickListener;
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
