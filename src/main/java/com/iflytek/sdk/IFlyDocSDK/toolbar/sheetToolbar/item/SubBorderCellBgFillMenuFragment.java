/*
 * Sub-menu that lets the user pick a cell background color from a swatch grid. onCreateView builds
 * a ColorPanelHelper and fills the color container. A tap highlights the swatch inside the helper
 * and then sends its color name to the editor through sheetSetBackColor. notifyFormatChanged
 * highlights the current backColor.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.ColorPanelHelper;

import res.id;
import res.layout;
import res.string;

public class SubBorderCellBgFillMenuFragment extends SubToolbarMenuFragment<SheetFormat> {

    public ColorPanelHelper colorPanelHelper;
    /**
     * The tag read here is the color name that the helper stored on each swatch.
     */
    private View.OnClickListener onFontColorSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String colorName = (String) v.getTag();
            mEditorView.sheetSetBackColor(colorName);
        }
    };

    public SubBorderCellBgFillMenuFragment() {
    }

    @Override
    public String getTitle() {
        return getString(string.title_cell_bg);
    }

    @Override
    public void notifyFormatChanged(SheetFormat format) {
        // This relies on onCreateView having created the helper; any call before that would hit a
        // null field. A null format, before any has been posted, is ignored.
        if (format == null) {
            return;
        }
        // A backColor that matches no swatch leaves every swatch unhighlighted; if the panel has
        // no swatches, a toast is shown instead.
        colorPanelHelper.checkColor(getContext(), format.backColor);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout.fragment_sub_cell_bg_fill_menu, container, false);
        // A new helper is made each time the view is created, and addColorPanelView clears the
        // container before adding swatches.
        colorPanelHelper = new ColorPanelHelper(getContext());
        colorPanelHelper.setOnColorCheckedListener(onFontColorSelectListener);
        ViewGroup colorContainer = view.findViewById(id.ll_cell_bg_color_contaner);
        colorPanelHelper.addColorPanelView(colorContainer);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
