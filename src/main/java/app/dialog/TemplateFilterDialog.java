/*
 * Shows a bottom sheet with three flow-text layouts (industry, style, color), one pick each, and
 * reports the picks as a Triple of (text, index) pairs. Callers must set names, starting indexes
 * and the result callback before the dialog is created, because onCreate calls bindViews, which
 * copies the names and indexes into the layouts. All clicks go through one listener. Close
 * dismisses without reporting, confirm dismisses and submits, and reset clears all three layouts
 * and submits. Item clicks only refresh whether reset is enabled, which is shown by the reset
 * text's selected state.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.material.views.MaterialTypeFlowTextViewLayout;

import app.util.ResultCallback;
import app.util.DelayedClickListener;
import com.blankj.utilcode.util.ScreenUtils;
import kotlin.Pair;
import kotlin.Triple;

public final class TemplateFilterDialog extends ContextDialog {

    public TemplateFilterDialog(Context cxt) {
        this(cxt, R.style.dialog_ppt_template_filter_ref);
    }

    public TemplateFilterDialog(Context cxt, int theme) {
        super(cxt, theme);
    }

    /**
     * Evaluated once at construction from the screen height, e.g. 2400 px gives 2400 * 3 / 5 =
     * 1440 px; onCreate uses it as the fixed window height.
     */
    public final int maxHeight = ScreenUtils.getScreenHeight() * 3 / 5;

    public TextView resetView;
    public MaterialTypeFlowTextViewLayout industryLayout;
    public MaterialTypeFlowTextViewLayout styleLayout;
    public MaterialTypeFlowTextViewLayout colorLayout;

    public String[] industryNames;
    public String[] styleNames;
    public String[] colorNames;

    /**
     * Initial selections that setupLayout applies. They are read only inside bindViews, so
     * changing them after onCreate has no visible effect.
     */
    public int industryIndex;
    public int styleIndex;
    public int colorIndex;

    public ResultCallback<Triple<Pair<String, Integer>, Pair<String, Integer>, Pair<String, Integer>>> resultCallback;
    public final View.OnClickListener clickListener = v -> onViewClick(v);

    /**
     * Reset is ignored unless the reset text is selected, which means at least one layout has left
     * index 0. The dialog is dismissed before reset or submit runs, so the callback fires after
     * the dismiss request.
     */
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_close:
                dismiss();
                break;
            case R.id.ftvl_template_industry:
            case R.id.ftvl_template_style:
            case R.id.ftvl_template_color:
                updateResetState();
                break;
            case R.id.crvg_ppt_template_reset:
                if (resetView == null || !resetView.isSelected()) return;
                dismiss();
                reset();
                break;
            case R.id.crvg_ppt_template_sure:
                dismiss();
                submit();
        }
    }

    /**
     * Item listeners are attached before setupLayout runs. updateResetState runs last, so the
     * reset button matches the starting indexes; for example, indexes (0, 2, 0) leave it selected.
     */
    public final void bindViews(View view) {
        View close = view.findViewById(R.id.iv_dialog_close);
        View reset = view.findViewById(R.id.crvg_ppt_template_reset);
        View sure = view.findViewById(R.id.crvg_ppt_template_sure);
        bindClickListeners(close, reset, sure);
        industryLayout = view.findViewById(R.id.ftvl_template_industry);
        styleLayout = view.findViewById(R.id.ftvl_template_style);
        colorLayout = view.findViewById(R.id.ftvl_template_color);
        bindItemListeners(industryLayout, styleLayout, colorLayout);
        setupLayout(industryNames, industryIndex, industryLayout);
        setupLayout(styleNames, styleIndex, styleLayout);
        setupLayout(colorNames, colorIndex, colorLayout);
        resetView = view.findViewById(R.id.tv_ppt_template_reset);
        updateResetState();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public final void reset() {
        if (industryLayout != null) {
            industryLayout.resetSelection();
        }
        if (styleLayout != null) {
            styleLayout.resetSelection();
        }
        if (colorLayout != null) {
            colorLayout.resetSelection();
        }
        submit();
    }

    /**
     * A missing layout counts as unchanged. The view's selected state is written only when it
     * differs from the computed one.
     */
    public final void updateResetState() {
        // 任一维度选中的不是第一项时，重置按钮为选中态
        boolean industryChanged = industryLayout != null
                && industryLayout.getIndex() != 0;
        boolean styleChanged = styleLayout != null
                && styleLayout.getIndex() != 0;
        boolean colorChanged = colorLayout != null
                && colorLayout.getIndex() != 0;
        boolean hasFilter = industryChanged || styleChanged || colorChanged;
        boolean selected = resetView != null && resetView.isSelected();
        if (selected != hasFilter) {
            TextView reset = resetView;
            if (reset != null) {
                reset.setSelected(hasFilter);
            }
        }
    }

    /**
     * Each non-null view gets its own DelayedClickListener.FACTORY wrapper around the shared
     * clickListener. Layout item listeners in bindItemListeners get clickListener unwrapped.
     */
    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
            }
        }
    }

    /**
     * A null textArray leaves the layout untouched, so it keeps whatever selection it already had.
     * Otherwise the index is applied before the texts.
     */
    public final void setupLayout(String[] textArray, int initIndex, MaterialTypeFlowTextViewLayout layout) {
        if (textArray == null) {
            return;
        }
        if (layout != null) {
            layout.setIndex(initIndex);
        }
        if (layout != null) {
            layout.setTextArray(textArray);
        }
    }

    public final void bindItemListeners(MaterialTypeFlowTextViewLayout... layouts) {
        for (MaterialTypeFlowTextViewLayout layout : layouts) {
            if (layout != null) {
                layout.setOnItemClickListener(clickListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog2_ppt_template_filter_view, null);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Anchored at the bottom, at full width, with the height fixed at maxHeight.
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = maxHeight;
            window.setAttributes(attributes);
        }
        // Back presses and outside touches are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = contentView;
        bindViews(view);
    }

    public final void setResultCallback(
            ResultCallback<Triple<Pair<String, Integer>, Pair<String, Integer>, Pair<String, Integer>>> callback) {
        resultCallback = callback;
    }

    public final void setNames(String[] industry, String[] style, String[] color) {
        industryNames = industry;
        styleNames = style;
        colorNames = color;
    }

    public final void setIndexes(int industry, int style, int color) {
        industryIndex = industry;
        styleIndex = style;
        colorIndex = color;
    }

    /**
     * A null layout contributes (null, 0). Without a callback nothing is reported, although the
     * dialog is already dismissed.
     */
    public final void submit() {
        Pair<String, Integer> industry = new Pair<>(industryLayout != null ? industryLayout.getTextString() : null, industryLayout != null ? industryLayout.getIndex() :
                0);
        Pair<String, Integer> style = new Pair<>(styleLayout != null ? styleLayout.getTextString() : null, styleLayout != null ? styleLayout.getIndex() : 0);
        Pair<String, Integer> color = new Pair<>(colorLayout != null ? colorLayout.getTextString() : null, colorLayout != null ? colorLayout.getIndex() : 0);
        if (resultCallback != null) {
            resultCallback.onResult(new Triple<>(industry, style, color));
        }
    }

}
