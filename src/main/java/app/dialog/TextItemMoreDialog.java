/*
 * Builds a bottom sheet with one centred 16sp, 48dp-high TextView per entry of items, in array
 * order. Each tap is reported with the dialog and the tapped row before the sheet is dismissed.
 * setItems must be called before the dialog is created, because onCreateDialog reads items only
 * then. The default empty array gives a sheet with no rows.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;

import app.editor.selection.BaseBottomSheetDialogFragment;
import app.util.CommonUtils;

/**
 * Bottom sheet of text items (a record's "more" menu). Each row carries its title as tag; a tap
 * reports (dialog, row) to the listener, then dismisses.
 */
public class TextItemMoreDialog extends BaseBottomSheetDialogFragment {

    public interface OnItemClickListener {
        void onItemClick(Dialog dialog, View itemView);
    }

    /**
     * setItems stores the array as given. Changes made to it before the dialog is built show up in
     * the rows, and a null array would throw in the row loop.
     */
    public String[] items = new String[0];
    public final OnItemClickListener listener;

    public TextItemMoreDialog() {
        this(null);
    }

    public TextItemMoreDialog(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TextItemMoreDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    @Override
    public String getPageName() {
        return "TextItemMoreDialog";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_item_more_style);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View containerView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_item_more_view, null, false);
        LinearLayout itemContainer = containerView.findViewById(R.id.item_container);
        for (String title : items) {
            TextView row = new TextView(getContext());
            row.setText(title);
            // The tag holds the same title, so a listener can identify the row through
            // itemView.getTag() without casting to TextView.
            row.setTag(title);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The delete row is coloured to mark it as destructive.
            row.setTextColor(requireContext().getColor(title.equals(getString(R.string.delete))
                    ? R.color.font_color_siyuan : R.color.color_primary_gray1));
            row.setBackgroundResource(R.drawable.selector_item_press);
            // Each handler captures the dialog created above and calls the listener before
            // dismiss, so the listener receives the dialog while it is still showing.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(dialog, v);
                }
                dismiss();
            });
            // Rows take the container's full width and a fixed height of 48dp, converted to pixels
            // by CommonUtils.dpToPx.
            itemContainer.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(48)));
        }
        dialog.setContentView(containerView);
        return dialog;
    }
}
