/*
 * Toolbar helper for sheets that keeps the note helper's behaviour for showing and hiding menu
 * items, holds a settable reference to the sheet cell input view, and declines automatic keyboard
 * event registration.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar;

import android.view.View;

import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.NoteToolbarHelper;

public class SheetToolbarHelper extends NoteToolbarHelper {

    public View sheetCellInputView;


    public SheetToolbarHelper(View toolbarView, View toolbarContainerLayout, View editWebLayout) {
        super(toolbarView, toolbarContainerLayout, editWebLayout);
    }

    public void setSheetCellInputView(View sheetCellInputView) {
        this.sheetCellInputView = sheetCellInputView;
    }

    @Override
    public void showToolbarMenuItem() {
        super.showToolbarMenuItem();
    }

    /**
     * Returning false opts out of that registration.
     */
    @Override
    public boolean needRegisterEditViewAutoKeyBoardEvent() {
        return false;
    }

    @Override
    public void hideToolbarMenuItem(boolean showKeyboard) {
        super.hideToolbarMenuItem(showKeyboard);
    }


}
