/*
 * Dialog that shows a fixed list of three checkable feedback options and a free-text box capped at
 * maxLength characters, and hands the checked options and the text to a listener on submit.
 * onCreate inflates the layout and sizes the window, then initViews wires the views. Each option
 * row toggles its IntelligentFeedbackData and re-evaluates whether submit is enabled, and a
 * TextWatcher keeps the "count/max" label current. Submit stays disabled until at least one option
 * is checked; pressing it dismisses the dialog and passes the 1-based indexes of checked options
 * with the text as a Pair.
 */
package ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.iflytek.sparkdoc.R;

import app.util.ResultCallback;

import app.dialog.ContextDialog;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;

import com.blankj.utilcode.util.ScreenUtils;

import kotlin.collections.CollectionsKt;

import app.util.DelayedClickListener;

/**
 * 智能回复评价对话框
 */
public final class IntelligentFeedbackDialog extends ContextDialog {
    public static final Companion Companion = new Companion(null);
    public LinearLayout feedbackContainer;
    public EditText contentEditText;
    public TextView countText;
    public TextView submitButton;
    /**
     * Gets the 1-based indexes of checked options and the typed text on submit; when null, submit
     * only dismisses.
     */
    public ResultCallback<Pair<List<Integer>, String>> listener;
    public final FragmentActivity activity;
    /**
     * Three fifths of the screen height in integer arithmetic, e.g. 2400 px gives 1440.
     */
    public final int maxHeight;
    /**
     * Used both as the input length filter and as the denominator of the count label, so changing
     * it changes both.
     */
    public final int maxLength;
    /**
     * The order of this list fixes the indexes reported on submit, the first entry being 1.
     */
    public final List<IntelligentFeedbackData> feedbackItems;
    public final TextWatcher textWatcher;
    public final View.OnClickListener clickListener;

    public IntelligentFeedbackDialog(FragmentActivity activity, int themeResId, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask selects the default theme dialog_intelligent_ref in place of themeResId.
        this(activity, (mask & 2) != 0 ? R.style.dialog_intelligent_ref : themeResId);
    }

    public IntelligentFeedbackDialog(FragmentActivity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        this.maxHeight = ScreenUtils.getScreenHeight() * 3 / 5;
        this.maxLength = 200;
        this.feedbackItems = CollectionsKt.listOf(new IntelligentFeedbackData[]{
                new IntelligentFeedbackData("\u5b58\u5728\u4e0d\u5b89\u5168\u6216\u8005\u8fdd\u6cd5\u4fe1\u606f", false),
                new IntelligentFeedbackData("\u5b58\u5728\u9519\u8bef\u4fe1\u606f", false),
                new IntelligentFeedbackData("\u56de\u590d\u5185\u5bb9\u6ca1\u4ec0\u4e48\u5e2e\u52a9", false)});
        this.textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable counts as 0, so the label then shows "0/200".
                int count = editable != null ? editable.length() : 0;
                updateTextCount(count);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };
        // One listener is shared by both buttons; bindClickListeners wraps it separately for each
        // view.
        this.clickListener = view -> handleClick(this, view);
    }

    /**
     * 切换评价项的选中状态
     */
    public static final void onFeedbackItemClick(ImageView checkView, IntelligentFeedbackData item, IntelligentFeedbackDialog dialog, View view) {
        // The view's selected state is flipped first and then copied into the item, so the two
        // stay in step.
        checkView.setSelected(!checkView.isSelected());
        item.setChecked(checkView.isSelected());
        // Re-evaluated after every toggle, so unchecking the last option disables submit again.
        dialog.refreshSubmitState();
    }

    /**
     * 处理关闭与提交按钮点击
     */
    public static final void handleClick(IntelligentFeedbackDialog dialog, View view) {
        int id = view.getId();
        if (id == R.id.iv_intelligent_feedback_close) {
            // Close only dismisses; the listener gets no result.
            dialog.dismiss();
        } else if (id == R.id.tv_intelligent_submit) {
            // Dismissed before reading the text; dismiss detaches only the TextWatcher, so the
            // EditText contents are still readable here.
            dialog.dismiss();
            EditText editText = dialog.contentEditText;
            Editable text;
            String content;
            // A missing view or text gives an empty string, so the listener never receives null
            // content.
            if (editText == null || (text = editText.getText()) == null || (content = text.toString()) == null) {
                content = "";
            }
            // 选中项按从1开始的序号提交
            List<Integer> checkedIndexes = new ArrayList<>();
            int size = dialog.feedbackItems.size();
            for (int i = 0; i < size; i++) {
                if (dialog.feedbackItems.get(i).isChecked()) {
                    // E.g. with only the first and third options checked the list is [1, 3].
                    checkedIndexes.add(Integer.valueOf(i + 1));
                }
            }
            ResultCallback<Pair<List<Integer>, String>> resultCallback = dialog.listener;
            if (resultCallback != null) {
                resultCallback.onResult(new Pair<>(checkedIndexes, content));
            }
        }
    }

    public final void setSubmitListener(ResultCallback<Pair<List<Integer>, String>> resultCallback) {
        // handleClick reads this at submit time, so it may be set before or after the dialog is
        // shown.
        this.listener = resultCallback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EditText editText = this.contentEditText;
        if (editText != null) {
            // Detaching the watcher stops count updates once the dialog is dismissed.
            editText.removeTextChangedListener(this.textWatcher);
        }
    }

    public final void addFeedbackItems() {
        for (IntelligentFeedbackData item : this.feedbackItems) {
            // Inflated without a parent, so the row root's layout_ attributes are dropped and
            // addView gives it the container's defaults.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_feedback_item_view, null);
            ((TextView) itemView.findViewById(R.id.tv_feedback_tip)).setText(item.getTip());
            ImageView checkView = (ImageView) itemView.findViewById(R.id.iv_feedback_check);
            // Each row starts with the selection its item currently holds.
            checkView.setSelected(item.isChecked());
            itemView.setOnClickListener(v -> onFeedbackItemClick(checkView, item, this, v));
            LinearLayout container = this.feedbackContainer;
            if (container != null) {
                container.addView(itemView);
            }
        }
    }

    /**
     * Enabled as soon as any item is checked; with none checked, or an empty list, it is disabled.
     */
    public final void refreshSubmitState() {
        for (IntelligentFeedbackData item : this.feedbackItems) {
            if (item.isChecked()) {
                setSubmitEnabled(true);
                return;
            }
        }
        setSubmitEnabled(false);
    }

    public final void applyLengthFilter(EditText editText, int length) {
        // Zero or below leaves the field unlimited; otherwise setFilters replaces any existing
        // filters with this single cap.
        if (length <= 0) {
            return;
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public final void updateTextCount(int count) {
        TextView textView = this.countText;
        if (textView != null) {
            // Produces "count/max", e.g. 37 typed characters give "37/200".
            StringBuilder builder = new StringBuilder();
            builder.append(count);
            builder.append('/');
            builder.append(this.maxLength);
            textView.setText(builder.toString());
        }
    }

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                // Views that were not found are skipped, and each found view gets its own
                // DelayedClickListener wrapper around the shared clickListener.
                view.setOnClickListener(DelayedClickListener.FACTORY.create(this.clickListener));
            }
        }
    }

    public final void setSubmitEnabled(boolean enabled) {
        // Enabled state and background are always set together so the look matches whether the
        // button can be pressed.
        if (enabled) {
            TextView button = this.submitButton;
            if (button != null) {
                button.setEnabled(true);
            }
            View buttonView = this.submitButton;
            if (buttonView != null) {
                buttonView.setBackground(this.activity.getDrawable(R.drawable.shape2_radius_6_red));
            }
        } else {
            TextView button = this.submitButton;
            if (button != null) {
                button.setEnabled(false);
            }
            View buttonView = this.submitButton;
            if (buttonView != null) {
                buttonView.setBackground(this.activity.getDrawable(R.drawable.shape2_radius_6_red1_red));
            }
        }
    }

    public final void initViews(View view) {
        View closeView = view.findViewById(R.id.iv_intelligent_feedback_close);
        bindClickListeners(closeView);
        this.feedbackContainer = (LinearLayout) view.findViewById(R.id.ll_intelligent_feedback_content);
        // Depends on feedbackContainer being assigned just above, or no rows are added.
        addFeedbackItems();
        EditText editText = (EditText) view.findViewById(R.id.et_intelligent_feedback_bak);
        this.contentEditText = editText;
        if (editText != null) {
            // countText is looked up only further down, so the label keeps its layout text until
            // the first edit.
            editText.addTextChangedListener(this.textWatcher);
        }
        applyLengthFilter(this.contentEditText, this.maxLength);
        this.countText = (TextView) view.findViewById(R.id.tv_intelligent_feedback_bak_count);
        // Assigns submitButton inside the call so setSubmitEnabled below finds it and the button
        // starts disabled.
        bindClickListeners(this.submitButton = (TextView) view.findViewById(R.id.tv_intelligent_submit));
        setSubmitEnabled(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog2_intelligent_feedback_view, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(1);
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Centred, full width, with height wrapping the content.
            attributes.gravity = Gravity.CENTER;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        // Touches outside the window do not dismiss it.
        setCanceledOnTouchOutside(false);
        // Runs after setContentView because initViews looks its views up in the inflated tree.
        initViews(view);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
