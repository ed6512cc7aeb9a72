/*
 * Single callback delivering the spreadsheet's current format as a SheetFormat.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.sheet.format;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;

public interface FormatSheetJSCallback {
    void onFormatSheetChange(SheetFormat format);
}
