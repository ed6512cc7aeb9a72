/*
 * Callback contract for the spreadsheet editor. Several events carry no payload, such as sheet
 * change, deletion, load completion and token expiry. Others hand over JSON strings or parsed
 * model objects, including the sheet list, collaborating users, filter menu data and edit
 * permission. Every method is abstract.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.sheet;

import com.iflytek.sdk.IFlyDocSDK.model.EditSheetPermission;
import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sdk.IFlyDocSDK.model.FilterMenuData;
import com.iflytek.sdk.IFlyDocSDK.model.SheetInfo;

import java.util.List;

public interface SheetEditorEventHandler {

    void onSheetChanged();

    void onSheetDeleted();

    void onSheetLoadedDone();

    void onSheetTokenInvalid();

    void onSheetZoom(String json);

    void onSheetDBClick(String finished, String result);

    void onSheetContextCellOpt();

    void onSheetContextRowColOpt();

    void onSheetInfo(List<SheetInfo> sheets);

    void onSheetImageLoad(List<String> obj);

    void onSheetPreviewImage(String obj);

    void onSheetSelectionChange(String cells, String stickies);

    void onSheetCollaborateUser(List<Editor> cells);

    void onSheetSiftData(FilterMenuData stickies);

    void onSheetPermissionChange(EditSheetPermission editSheetPermission);

}
