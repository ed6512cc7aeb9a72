/*
 * Builds a scrollable bottom-sheet menu from a list of titles and a parallel icon array supplied
 * by the subclass. onCreateDialog reads the "fid" argument and walks the titles: each title
 * becomes a row, an empty title a divider, and IGNORE_ITEM entries are skipped, while the rows'
 * pixel height is added up. It then caps the sheet height and recycles the icon array. Row clicks
 * go to the listener set through setOnDialogItemClickListener, which receives the dialog and the
 * clicked view, whose tag is its title.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseBottomSheetDialogFragment;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.views.MoreItemView;

import java.util.List;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 点击更多弹出框父类
 */
public abstract class BaseMoreDialog extends BaseBottomSheetDialogFragment {

    /**
     * Title marker for entries to leave out. Its icon slot still counts, because icons are read by
     * list position.
     */
    public static final String IGNORE_ITEM = "ignore_item";

    private OnDialogItemClickListener onClickListener;
    public String mFid;

    /**
     * Called once per onCreateDialog, which recycles the returned TypedArray, so each call must
     * return a fresh one whose entries line up by index with the titles.
     */
    public abstract Pair<List<String>,TypedArray> getListResource();

    public String getFid() {
        return mFid;
    }

    public boolean isShowing() {
        return isAdded() && getDialog() != null && getDialog().isShowing();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Needs the arguments bundle to be set. A missing "fid" key leaves mFid null.
        mFid = getArguments().getString("fid");
        final Pair<List<String>,TypedArray> result = getListResource();
        List<String> titles = result.first;
        TypedArray mDrawables = result.second;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_more_view, null, false);

        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        LinearLayout itemContainer = view.findViewById(R.id.item_container);
        // The height tally starts from the scroll view's top margin, then adds 12dp per divider,
        // 48dp per row and 8dp after the last row. At 3 pixels per dp with a 30px margin, three
        // rows and one divider give 30 + 36 + 432 + 24 = 522.
        int realHeight = ((FrameLayout.LayoutParams) scrollView.getLayoutParams()).topMargin;
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            if (IGNORE_ITEM.equals(title)) {
                continue;
            }
            if (TextUtils.isEmpty(title)) {
                View line = new View(getContext());
                line.setBackgroundResource(R.color.color_divider_area);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(12));
                itemContainer.addView(line, params);
                realHeight += Utils.dp2px(12);
                continue;
            }
            Drawable drawable = mDrawables.getDrawable(i);
            MoreItemView textView = new MoreItemView(getContext());
            textView.setContent(drawable, title);
            textView.setBackgroundResource(R.drawable.selector_item_press);
            textView.setTag(titles.get(i));

            textView.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onItemClick(dialog, v);
                }
            });
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(48));
            // The bottom margin applies only when the final list entry is itself a row; a last
            // entry that is skipped or is a divider adds none.
            if (i == titles.size() - 1) {
                params.bottomMargin = Utils.dp2px(8);
                realHeight += Utils.dp2px(8);
            }
            itemContainer.addView(textView, params);
            realHeight += Utils.dp2px(48);

            // Compares against the localized delete title, so the red colour follows the resource
            // text, not a position.
            if (title.equals(getResources().getString(R.string.more_title_delete))) {
                textView.setTextColor(getResources().getColor(R.color.font_color_red));
            }
        }

        dialog.setContentView(view);
        ViewGroup container = (ViewGroup) view.getParent();
        // Make max height
        int screenHeight = ScreenUtils.getScreenHeight();
        // The cap leaves room for the status and navigation bars plus a band 9/16 of the screen
        // width tall. On a 2400 by 1080 screen with bars of 80 and 120 it is 2400 - 80 - 120 - 607
        // = 1593.
        int maxHeight = screenHeight - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight() -
                ScreenUtils.getScreenWidth() * 9 / 16;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Menus at or under the cap wrap their content; taller ones are held to the cap and scroll
        // inside the scroll view.
        if (realHeight <= maxHeight) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = maxHeight;
        }
        container.setLayoutParams(params);
        mDrawables.recycle();
        return dialog;
    }

    /**
     * Swaps the collect/un-collect and top/un-top titles in place so each one shows the action
     * opposite to the current state. The list must support set, and only entries already holding
     * one of those four titles change.
     */
    public void applyCollectionTopState(Pair<List<String>, TypedArray> result, boolean isCollection, boolean isTop) {
        List<String> list = result.first;
        for (int i = 0; i < list.size();i++){
            String tartgetIta = list.get(i);

            if (tartgetIta.equals(getString(R.string.more_title_collect)) || tartgetIta.equals(getString(R.string.more_title_un_collect))) {
                list.set(i, isCollection ? getString(R.string.more_title_un_collect) : getString(R.string.more_title_collect));

            }

            if (tartgetIta.equals(getString(R.string.more_title_top)) || tartgetIta.equals(getString(R.string.more_title_un_top))) {
                list.set(i, isTop ? getString(R.string.more_title_un_top) : getString(R.string.more_title_top));
            }
        }
    }


    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        onClickListener = listener;
    }

}
