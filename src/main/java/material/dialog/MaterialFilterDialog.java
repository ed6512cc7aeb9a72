/*
 * A bottom sheet for filtering material under two tabs. The article tab has a type row and a theme
 * row; the paragraph tab has a xiuci row. Callers chain setters for the option arrays, starting
 * indexes and starting tab before the sheet is built. onCreateDialog copies these into the flow
 * layouts, wires every control to one click listener and sizes the sheet. Tab switches and row
 * picks update the reset button's look. submit sends the tab and each row's text and index to the
 * ParamsCallback, and reset clears everything and then submits.
 */
package material.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.material.views.MaterialTypeFlowTextViewLayout;

import app.util.ParamsCallback;

import app.util.DelayedClickListener;

import app.editor.selection.BaseBottomSheetDialogFragment;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class MaterialFilterDialog extends BaseBottomSheetDialogFragment {
    /**
     * Each row's option labels and starting index are read only in onCreateDialog. Setters called
     * after the sheet is built do not reach the views.
     */
    public String[] types;
    public int typesIndex;
    public String[] themes;
    public int themesIndex;
    public final ParamsCallback listener;
    public String[] xiuci;
    public int xiuciIndex;

    public TextView articleTab;
    public TextView paragraphTab;
    /**
     * selectTab shows the article container for 0 and treats every other value as the paragraph
     * tab.
     */
    public int selectedTab = 0;
    public View articleContainer;

    public MaterialTypeFlowTextViewLayout articleTypesLayout;
    public MaterialTypeFlowTextViewLayout articleThemesLayout;
    public View paragraphContainer;
    public MaterialTypeFlowTextViewLayout paragraphXiuciLayout;

    /**
     * Its selected state is only the enabled look. reset() runs on a click of the separate reset
     * container whatever this state is.
     */
    public TextView resetButton;

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = DelayedClickListener.wrap(v -> {
        int id = v.getId();
        switch (id) {
            case R.id.iv_dialog_close:
                dismiss();
                break;
            case R.id.tv_material_article:
                if (this.selectedTab == 0) {
                    return;
                }
                selectTab(0);
                break;
            case R.id.tv_material_paragraph:
                if (this.selectedTab == 1) {
                    return;
                }
                selectTab(1);
                break;
            case R.id.crvg_material_sure:
                submit();
                break;
            case R.id.crvg_material_reset:
                reset();
                break;
            case R.id.ftvl_article_themes:
            case R.id.ftvl_article_types:
            case R.id.ftvl_paragraph_xiuci:
                // Row picks arrive under the ids of the three flow layouts, and the instanceof
                // check guards the cast. The reset look follows only the tapped row: index 2 turns
                // it on, index 0 turns it off.
                if (v instanceof MaterialTypeFlowTextViewLayout) {
                    int index = ((MaterialTypeFlowTextViewLayout) v).getIndex();
                    updateResetState(index != 0);
                }
                break;
        }
    });

    public final void updateResetState(boolean enabled) {
        // resetButton is null until onCreateDialog runs. Comparing first skips calls that would
        // set the same state again.
        if (this.resetButton == null) {
            return;
        }
        if (this.resetButton.isSelected() != enabled) {
            this.resetButton.setSelected(enabled);
        }
    }

    public MaterialFilterDialog() {
        // This leaves listener null, so submit builds and reports nothing.
        this(null);
    }

    public MaterialFilterDialog(ParamsCallback listener) {
        this.listener = listener;
    }

    /**
     * Each setter returns this so calls chain before the sheet is shown.
     */
    public MaterialFilterDialog setTypes(String[] types) {
        this.types = types;
        return this;
    }

    public MaterialFilterDialog setTypesIndex(int index) {
        this.typesIndex = index;
        return this;
    }

    public MaterialFilterDialog setThemes(String[] themes) {
        this.themes = themes;
        return this;
    }

    public MaterialFilterDialog setThemesIndex(int index) {
        this.themesIndex = index;
        return this;
    }

    /**
     * Item clicks from the flow layouts go to the same listener as ordinary clicks, which routes
     * them by layout id.
     */
    public final void setItemClickListeners(MaterialTypeFlowTextViewLayout... clickViews) {
        for (MaterialTypeFlowTextViewLayout view : clickViews) {
            if (view != null) {
                view.setOnItemClickListener(this.clickListener);
            }
        }
    }

    public final void setClickListeners(View... clickViews) {
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(this.clickListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs here, before onCreateDialog builds the dialog, so the new dialog uses this
        // theme.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_material_style);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_material_filter_view, null, false);
        dialog.setContentView(root);
        View closeView = root.findViewById(R.id.iv_dialog_close);
        this.articleTab = root.findViewById(R.id.tv_material_article);
        this.paragraphTab = root.findViewById(R.id.tv_material_paragraph);
        setClickListeners(closeView, this.articleTab, this.paragraphTab);

        NestedScrollView scrollView = root.findViewById(R.id.scroll_view);
        this.articleContainer = root.findViewById(R.id.ll_article_container);
        this.paragraphContainer = root.findViewById(R.id.ll_paragraph_container);
        View sure = root.findViewById(R.id.crvg_material_sure);

        View reset = root.findViewById(R.id.crvg_material_reset);
        this.resetButton = root.findViewById(R.id.tv_material_reset);
        setClickListeners(sure, reset);

        this.articleTypesLayout = root.findViewById(R.id.ftvl_article_types);
        // The index is set before the text array. A row whose array was never set is left as
        // inflated.
        if (this.types != null) {
            this.articleTypesLayout.setIndex(this.typesIndex);
            this.articleTypesLayout.setTextArray(this.types);
        }
        this.articleThemesLayout = root.findViewById(R.id.ftvl_article_themes);
        if (this.themes != null) {
            this.articleThemesLayout.setIndex(this.themesIndex);
            this.articleThemesLayout.setTextArray(this.themes);
        }
        this.paragraphXiuciLayout = root.findViewById(R.id.ftvl_paragraph_xiuci);
        if (this.xiuci != null) {
            this.paragraphXiuciLayout.setIndex(this.xiuciIndex);
            this.paragraphXiuciLayout.setTextArray(this.xiuci);
        }
        setItemClickListeners(this.articleTypesLayout, this.articleThemesLayout, this.paragraphXiuciLayout);
        // The starting tab is applied only after all three flow layouts are found, because
        // selectTab reads their indexes.
        selectTab(this.selectedTab);
        // The sheet's container gets a fixed height of seven tenths of the space between the
        // status bar and the navigation bar. For example, a 2400 screen minus 80 and 120 leaves
        // 2200, and 2200 * 7 / 10 gives 1540. Multiplying before dividing keeps the integer result
        // exact to the pixel.
        ViewGroup parent = (ViewGroup) root.getParent();
        int screenHeight = ScreenUtils.getScreenHeight();
        int statusBarHeight = BarUtils.getStatusBarHeight();
        int bottomAreaHeight = BarUtils.getNavBarHeight();
        int height = (screenHeight - statusBarHeight - bottomAreaHeight) * 7 / 10;
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height = height;
        parent.setLayoutParams(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expanding in onStart, once the behavior exists, opens the tall sheet fully instead of at
        // a partial height.
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public String getPageName() {
        return "MaterialFilterBottomDialog";
    }

    public final void selectTab(int selectIndex) {
        // paragraphTab is null before onCreateDialog. An early call returns without even storing
        // the index, so setSelectedTab is the way to choose the starting tab.
        if (this.paragraphTab == null) {
            return;
        }
        this.selectedTab = selectIndex;
        if (selectIndex == 0) {
            this.articleTab.setSelected(true);
            this.paragraphTab.setSelected(false);
            this.articleContainer.setVisibility(View.VISIBLE);
            this.paragraphContainer.setVisibility(View.GONE);
        } else {
            this.articleTab.setSelected(false);
            this.paragraphTab.setSelected(true);
            this.articleContainer.setVisibility(View.GONE);
            this.paragraphContainer.setVisibility(View.VISIBLE);
        }
        // Reset is enabled when any filter is chosen or the paragraph tab is shown
        boolean canReset = !(this.articleTypesLayout.getIndex() == 0 && this.articleThemesLayout.getIndex() == 0 && this.paragraphXiuciLayout.getIndex() == 0);
        // With all three indexes at 0, the article tab shows reset as off. Switching to the
        // paragraph tab shows it as on even with nothing chosen.
        updateResetState(canReset || this.selectedTab != 0);
    }

    public MaterialFilterDialog setXiuciIndex(int index) {
        this.xiuciIndex = index;
        return this;
    }

    public MaterialFilterDialog setXiuci(String[] xiuci) {
        this.xiuci = xiuci;
        return this;
    }

    /**
     * This only stores the value. The views change when onCreateDialog calls selectTab, but submit
     * reads the field directly.
     */
    public MaterialFilterDialog setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        return this;
    }

    public final void reset() {
        // articleTypesLayout is null before onCreateDialog, so reset and submit do nothing until
        // the sheet is built.
        if (this.articleTypesLayout == null) {
            return;
        }
        updateResetState(false);
        selectTab(0);
        this.articleTypesLayout.resetSelection();
        this.articleThemesLayout.resetSelection();
        this.paragraphXiuciLayout.resetSelection();
        // submit runs after the rows are cleared, so the callback receives tab 0 and the rows'
        // cleared indexes.
        submit();
    }

    public final void submit() {
        if (this.articleTypesLayout == null) {
            return;
        }
        if (this.listener != null) {
            Pair<String, Integer>[] pairs;
            // The branches differ only in the first pair's label literal, whose number is the tab.
            // The next three pairs always carry each row's text and index in the order types,
            // themes, xiuci, whichever tab is shown.
            if (selectedTab == 0) {
                pairs = new Pair[]{new Pair<>("范文", selectedTab),
                        new Pair<>(articleTypesLayout.getTextString(), articleTypesLayout.getIndex()),
                        new Pair<>(articleThemesLayout.getTextString(), articleThemesLayout.getIndex()),
                        new Pair<>(paragraphXiuciLayout.getTextString(), paragraphXiuciLayout.getIndex())};
            } else {
                pairs = new Pair[]{new Pair<>("金句", selectedTab),
                        new Pair<>(articleTypesLayout.getTextString(), articleTypesLayout.getIndex()),
                        new Pair<>(articleThemesLayout.getTextString(), articleThemesLayout.getIndex()),
                        new Pair<>(paragraphXiuciLayout.getTextString(), paragraphXiuciLayout.getIndex())};
            }
            // The dialog passes itself along with the pairs. submit never dismisses, so a sure tap
            // leaves the sheet open unless the callback closes it.
            this.listener.onReport(this, pairs);
        }
    }
}
