/*
 * Bottom-sheet single-choice list. setTitleAndCheckArray supplies the titles and the one currently
 * selected, and onCreateDialog builds a row per title with that title marked. Tapping a row passes
 * the dialog and the row, tagged with its title, to the listener and then dismisses, so a choice
 * takes effect only through the listener. The sheet wraps its content or is capped by a height
 * derived from the screen.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.iflytek.sparkdoc.R;
import app.editor.selection.BaseBottomSheetDialogFragment;
import com.iflytek.sparkdoc.views.CheckTextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class CustomCheckBottomDialog extends BaseBottomSheetDialogFragment {

    private String[] titleArray = new String[0];
    /**
     * Matched with equals against each title. Null marks no row, and every title equal to it is
     * marked, duplicates included.
     */
    private String checkStr;

    private OnDialogItemClickListener listener;

    public CustomCheckBottomDialog() {
    }

    public CustomCheckBottomDialog(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPageName() {
        return "CustomCheckBottomDialog";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before onCreateDialog builds the dialog so it uses this style.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_checkbg_style);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View containerView =
                LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_check_view, null, false);
        NestedScrollView scrollView = containerView.findViewById(R.id.scroll_view);
        LinearLayout itemContainer = containerView.findViewById(R.id.item_container);

        // The height compared with the cap is read from the scroll view right after inflation, not
        // summed from the rows.
        int realHeight = scrollView.getHeight();

        for (int i = 0; i < titleArray.length; i++) {
            String title = titleArray[i];

            CheckTextView checkTextView = new CheckTextView(getContext());

            // Each title must be non-null, since equals is called on it.
            checkTextView.setTvName(title, title.equals(checkStr));

            checkTextView.setBackgroundResource(R.drawable.selector_item_press);
            checkTextView.setTag(titleArray[i]);

            checkTextView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(dialog, v);
                }
                // Dismiss follows the listener call, even when no listener is set.
                this.dismiss();
            });
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            itemContainer.addView(checkTextView, params);
        }

        dialog.setContentView(containerView);
        ViewGroup container = (ViewGroup) containerView.getParent();
        // Make max height
        int screenHeight = ScreenUtils.getScreenHeight();
        // Screen height minus both bars and 9/16 of the screen width, e.g. 2400 - 80 - 120 - 607 =
        // 1593 on a 1080-wide screen.
        int maxHeight = screenHeight - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight() -
                ScreenUtils.getScreenWidth() * 9 / 16;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Content at or under the cap wraps; anything larger gets the cap.
        if (realHeight <= maxHeight) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = maxHeight;
        }
        container.setLayoutParams(params);

        return dialog;
    }

    public CustomCheckBottomDialog setTitleAndCheckArray(String[] names, String checkStr) {
        // Call before the dialog is created. Returns this for chaining.
        this.titleArray = names;
        this.checkStr = checkStr;
        return this;
    }
}
