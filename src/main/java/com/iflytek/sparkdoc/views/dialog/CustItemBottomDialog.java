/*
 * Bottom-sheet menu of icon-and-title rows, built from arrays passed to setTitleAndCheckArray
 * before the dialog is created. onCreateDialog adds one row per title, wires each row to notify
 * the listener and then dismiss, sets the content, and chooses between wrapping the content and a
 * screen-derived maximum height. The listener receives the dialog and the clicked row, whose tag
 * is its title.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.iflytek.sparkdoc.R;
import app.editor.selection.BaseBottomSheetDialogFragment;
import com.iflytek.sparkdoc.common.views.ItemMoreTextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class CustItemBottomDialog extends BaseBottomSheetDialogFragment {

    /**
     * Empty by default, so a dialog shown without setTitleAndCheckArray has no rows.
     */
    private String[] titleArray = new String[0];
    /**
     * Read by title position, so it needs at least as many entries as titleArray. It is not
     * recycled here.
     */
    private TypedArray resIds;

    private OnDialogItemClickListener listener;

    public CustItemBottomDialog() {
    }

    /**
     * The listener given here is kept only in this instance's field.
     */
    public CustItemBottomDialog(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPageName() {
        return "CustItemBottomDialog";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateDialog so the dialog is built with this style.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_item_more_style);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View containerView =
                LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_item_more_view, null, false);
        NestedScrollView scrollView = containerView.findViewById(R.id.scroll_view);
        LinearLayout itemContainer = containerView.findViewById(R.id.item_container);

        // The height compared with the cap is the scroll view's height read right after inflation,
        // not a sum of the rows.
        int realHeight = scrollView.getHeight();
        for (int i = 0; i < titleArray.length; i++) {
            String title = titleArray[i];

            Drawable mDrawable = resIds.getDrawable(i);
            ItemMoreTextView itemMoreTextView = new ItemMoreTextView(getContext());
            itemMoreTextView.setItem(title, mDrawable);
            itemMoreTextView.setBackgroundResource(R.drawable.selector_item_press);
            itemMoreTextView.setTag(titleArray[i]);

            itemMoreTextView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(dialog, v);
                }
                // Dismisses after the listener returns, whether or not a listener is set.
                this.dismiss();
            });
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            itemContainer.addView(itemMoreTextView, params);
        }

        dialog.setContentView(containerView);
        ViewGroup container = (ViewGroup) containerView.getParent();
        // Make max height
        int screenHeight = ScreenUtils.getScreenHeight();
        // The cap removes the status and navigation bars plus a band 9/16 of the screen width
        // tall; a 1080-wide screen loses 1080 * 9 / 16 = 607 more pixels.
        int maxHeight = screenHeight - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight() -
                ScreenUtils.getScreenWidth() * 9 / 16;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (realHeight <= maxHeight) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = maxHeight;
        }
        container.setLayoutParams(params);

        return dialog;
    }

    /**
     * @param names  标题
     * @param resIds 对应图标
     */
    public CustItemBottomDialog setTitleAndCheckArray(String[] names, TypedArray resIds) {
        // Stores both arrays as given. Must be called before onCreateDialog, and returns this for
        // chaining.
        this.titleArray = names;
        this.resIds = resIds;
        return this;
    }
}
