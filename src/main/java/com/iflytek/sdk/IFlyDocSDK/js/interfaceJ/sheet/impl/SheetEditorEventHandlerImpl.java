/*
 * Adapter that gives each SheetEditorEventHandler method an empty body, letting a subclass
 * override only the spreadsheet events it needs while the others are ignored. It holds no state
 * and returns nothing, so the calls can arrive in any order.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.sheet.impl;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.sheet.SheetEditorEventHandler;
import com.iflytek.sdk.IFlyDocSDK.model.EditSheetPermission;
import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sdk.IFlyDocSDK.model.FilterMenuData;
import com.iflytek.sdk.IFlyDocSDK.model.SheetInfo;

import java.util.List;

public class SheetEditorEventHandlerImpl implements SheetEditorEventHandler {
    @Override
    public void onSheetChanged() {

    }

    @Override
    public void onSheetDeleted() {

    }

    @Override
    public void onSheetLoadedDone() {

    }

    /**
     * Does nothing by default, so an expired token goes unhandled unless a subclass overrides
     * this.
     */
    @Override
    public void onSheetTokenInvalid() {

    }

    @Override
    public void onSheetZoom(String json) {

    }

    @Override
    public void onSheetDBClick(String finished, String result) {

    }

    @Override
    public void onSheetContextCellOpt() {

    }

    @Override
    public void onSheetContextRowColOpt() {

    }

    /**
     * The sheet list is neither read nor kept; override to track the sheets.
     */
    @Override
    public void onSheetInfo(List<SheetInfo> sheets) {

    }

    @Override
    public void onSheetImageLoad(List<String> obj) {

    }

    @Override
    public void onSheetPreviewImage(String obj) {

    }

    @Override
    public void onSheetSelectionChange(String cells, String stickies) {

    }

    @Override
    public void onSheetCollaborateUser(List<Editor> cells) {

    }

    @Override
    public void onSheetSiftData(FilterMenuData stickies) {

    }

    /**
     * Permission changes are ignored here; override to react to them.
     */
    @Override
    public void onSheetPermissionChange(EditSheetPermission editSheetPermission) {

    }
}
