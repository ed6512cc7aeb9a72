/*
 * Base for more-action bottom sheets. A subclass's loadItems supplies parallel title and icon
 * arrays, and onCreateDialog turns them into a vertical list of rows. An empty title becomes a
 * 12dp divider, the marker ignore_item is skipped, and every other title becomes a 48dp row tagged
 * with its title. A row click is forwarded with the dialog to itemCallback. updateTitles lets
 * subclasses flip the collect and pin titles to the file's current state before the rows are
 * built.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.MoreItemView;

import java.util.List;

import app.editor.selection.BaseBottomSheetDialogFragment;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import app.util.CommonUtils;
import com.iflytek.sparkdoc.views.dialog.OnDialogItemClickListener;

public abstract class MoreDialogBase extends BaseBottomSheetDialogFragment {

    public String fileId;
    public OnDialogItemClickListener itemCallback;

    public String getFileId() {
        return fileId;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Needs an argument bundle with fid, and must run before loadItems, which subclasses use
        // to look up the file.
        fileId = getArguments().getString("fid");
        Pair<List<String>, TypedArray> pair = loadItems();
        // With nothing to show, the sheet is returned without content.
        if (pair == null) {
            return dialog;
        }
        List<String> titleList = pair.first;
        TypedArray drawableList = pair.second;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_more_view, null, false);
        NestedScrollView scrollView = contentView.findViewById(R.id.scroll_view);
        LinearLayout itemContainer = contentView.findViewById(R.id.item_container);

        FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        int maxScrollViewHeight = scrollLayoutParams.topMargin;

        // Loops over the full title list, markers and dividers included, so icon index i always
        // belongs to title i.
        for (int i = 0; i < titleList.size(); i++) {
            String item = titleList.get(i);
            if ("ignore_item".equals(item)) {
                continue;
            }

            if (TextUtils.isEmpty(item)) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.color_divider_area);
                itemContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(12)));
                CommonUtils.dpToPx(12);
            } else {
                MoreItemView btnView = new MoreItemView(getContext());
                // The icon comes from the same index as its title.
                btnView.setData(drawableList.getDrawable(i), item);
                btnView.setBackgroundResource(R.drawable.selector_item_press);
                // Tagged with its title text so the item callback can tell which row was tapped.
                btnView.setTag(titleList.get(i));
                btnView.setOnClickListener(view -> dispatchItemClick(dialog, view));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(48)
                );
                // Only the last list entry gets the 8dp bottom margin; if that entry is a marker
                // or a divider, no row gets it.
                if (i == titleList.size() - 1) {
                    lp.bottomMargin = CommonUtils.dpToPx(8);
                    CommonUtils.dpToPx(8);
                }
                itemContainer.addView(btnView, lp);
                CommonUtils.dpToPx(48);

                // The delete row is found by comparing against the localized delete title and is
                // recolored.
                if (item.equals(getResources().getString(R.string.more_title_delete))) {
                    btnView.setTextColor(requireContext().getColor(R.color.font_color_siyuan));
                }
            }
        }

        dialog.setContentView(contentView);
        ViewGroup parentLayout = (ViewGroup) contentView.getParent();

        ScreenUtils.getScreenHeight();
        BarUtils.getStatusBarHeight();
        BarUtils.getNavBarHeight();
        int screenWidth = ScreenUtils.getScreenWidth();
        int itemHeight = screenWidth * 9 / 16;
        // Recycles the TypedArray from loadItems after every icon has been read; it must not be
        // used after this.
        drawableList.recycle();

        return dialog;
    }

    private void dispatchItemClick(Dialog dialog, View view) {
        if (itemCallback != null) {
            itemCallback.onItemClick(dialog, view);
        }
    }

    public void setItemCallback(OnDialogItemClickListener itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void updateTitles(Pair<List<String>, TypedArray> pair, boolean collection, boolean top) {
        for (int i = 0; i < pair.first.size(); i++) {
            String title = pair.first.get(i);
            // Titles are dereferenced, so every entry must be non-null (empty strings are fine).
            // Example: with collection true, either the collect or the un-collect text becomes the
            // un-collect text.
            if (title.equals(getString(R.string.more_title_collect)) || title.equals(getString(R.string.more_title_un_collect))) {
                pair.first.set(i, collection ? getString(R.string.more_title_un_collect) : getString(R.string.more_title_collect));
            }

            if (title.equals(getString(R.string.more_title_top)) || title.equals(getString(R.string.more_title_un_top))) {
                pair.first.set(i, top ? getString(R.string.more_title_un_top) : getString(R.string.more_title_top));
            }
        }
    }

    public abstract Pair<List<String>, TypedArray> loadItems();

}
