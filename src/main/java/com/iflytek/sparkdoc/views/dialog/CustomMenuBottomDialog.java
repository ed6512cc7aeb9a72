/*
 * Builds a bottom-sheet menu when the dialog is created, turning titleArray into rows in array
 * order. Each non-empty title becomes a centred, tappable 48dp row, and each null or empty entry
 * becomes a 12dp divider. Callers set titleArray and listener before the dialog is created. A tap
 * is passed to listener together with the dialog, so the callback can read the tapped title from
 * the view's tag and dismiss.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import app.editor.selection.BaseBottomSheetDialogFragment;
import com.iflytek.sparkdoc.utils.Utils;

public class CustomMenuBottomDialog extends BaseBottomSheetDialogFragment {
    /**
     * Starts as an empty array, so a dialog shown without setTitleArray gets no rows at all.
     */
    public String[] titleArray = new String[]{};
    public OnDialogItemClickListener listener;

    public CustomMenuBottomDialog() {
    }

    public CustomMenuBottomDialog(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 = normal dialog style
        setStyle(0, R.style.bottom_dialog_bg_style);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_cust_menu_view, null, false);

        NestedScrollView mScrollView = view.findViewById(R.id.scroll_view);
        LinearLayout itemContainer = view.findViewById(R.id.item_container);

        // Example: {"A", "", "B"} gives row A, a divider and row B, and B alone gets the 8dp
        // bottom margin because it sits at the last index.
        for (int i = 0; i < titleArray.length; i++) {
            String item = titleArray[i];
            if (StringUtils.isEmpty(item)) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.color_divider_area);
                itemContainer.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(12f)));
            } else {
                TextView cheatItem = new TextView(getContext());
                cheatItem.setGravity(Gravity.CENTER);
                cheatItem.setText(item);
                // The comparison is exact text against the delete string resource, so only a title
                // equal to it is drawn in red.
                if (TextUtils.equals(getString(R.string.delete), item)) {
                    cheatItem.setTextColor(requireContext().getColor(R.color.font_color_red));
                }
                cheatItem.setBackgroundResource(R.drawable.selector_item_press);
                // The tag holds the title, so the listener can tell which row was tapped without
                // keeping its own index.
                cheatItem.setTag(titleArray[i]);
                cheatItem.setTextSize(14f);
                // The listener is read when the tap happens, not when the row is built. Passing
                // the dialog lets the callback close it.
                cheatItem.setOnClickListener(v -> listener.onItemClick(dialog, v));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(48));
                // The check uses the array's last index, so if the array ends with a divider, no
                // row gets the 8dp margin.
                if (i == titleArray.length - 1) {
                    lp.bottomMargin = Utils.dp2px(8);
                } else {
                    lp.bottomMargin = Utils.dp2px(2);
                }
                itemContainer.addView(cheatItem, lp);
            }
        }
        dialog.setContentView(view);
        // After setContentView the view sits inside a container made by the dialog. Setting that
        // container's height to WRAP_CONTENT makes the sheet fit its rows.
        ViewGroup parent = ((ViewGroup) view.getParent());
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        parent.setLayoutParams(layoutParams);
        return dialog;
    }

    public CustomMenuBottomDialog setTitleArray(String[] titleArray) {
        this.titleArray = titleArray;
        return this;
    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
