/*
 * Builds a bottom sheet of stacked text rows whose count is fixed at construction. Each row is
 * styled here, then given to OnBindItemViewListener with its index so the caller can set text and
 * clicks. Thin dividers go between rows, and the sheet height wraps its content. A dialog created
 * with the no-argument constructor has a count of zero and shows no rows.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import app.editor.selection.BaseBottomSheetDialogFragment;
import com.iflytek.sparkdoc.utils.Utils;

import com.blankj.utilcode.util.ColorUtils;

public class ModifyDialog extends BaseBottomSheetDialogFragment {
    /**
     * The listener is held for as long as the dialog, so a listener the caller keeps nowhere else
     * still binds the items when the dialog is built.
     */
    private OnBindItemViewListener mListener;
    private int mItemCount;
    /**
     * TOP_MARGIN, BOTTOM_MARGIN and ITEM_HEIGHT are dp values converted with dp2px, and TEXT_SIZE
     * is in sp.
     */
    private static final int TOP_MARGIN = 26;
    private static final int BOTTOM_MARGIN = 6;
    private static final int TEXT_SIZE = 14;
    private static final int ITEM_HEIGHT = 48;
    /**
     * Used as raw pixels, unlike the other sizes.
     */
    private static final int DIVIDER_LINE_HEIGHT = 1;


    public interface OnBindItemViewListener {
        void onBindItemView(ModifyDialog dialog, TextView view, int position);
    }

    public ModifyDialog() {
    }

    public ModifyDialog(int count, OnBindItemViewListener listener) {
        mItemCount = count;
        mListener = listener;
    }

    @Override
    public String getPageName() {
        return "ModifyDialog";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With zero or a negative count, the base dialog is returned without content.
        if (mItemCount <= 0)
            return dialog;

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mItemCount; i++) {
            TextView tvItem = new TextView(getContext());
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
            tvItem.setGravity(Gravity.CENTER);
            tvItem.setBackgroundResource(R.drawable.selector_item_bg);
            tvItem.setTextColor(ColorUtils.getColor(R.color.grey8));
            if (mListener != null)
                mListener.onBindItemView(this, tvItem, i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(ITEM_HEIGHT));
            // The first row gets the top margin and the last the bottom margin; a single row gets
            // both. For a count of 3, the children are row, divider, row, divider, row.
            params.topMargin = Utils.dp2px(i == 0 ? TOP_MARGIN : 0);
            params.bottomMargin = Utils.dp2px(i == mItemCount - 1 ? BOTTOM_MARGIN : 0);
            linearLayout.addView(tvItem, params);
            if (i != mItemCount - 1) {
                View view = new View(getContext());
                view.setBackgroundResource(R.color.color_divider_line);
                linearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DIVIDER_LINE_HEIGHT));
            }
        }
        dialog.setContentView(linearLayout);
        ViewGroup parent = (ViewGroup) linearLayout.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // The container's height is set to WRAP_CONTENT so the sheet fits the rows.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        parent.setLayoutParams(layoutParams);
        return dialog;
    }
}
