/*
 * Single callback delivering the editor's current format as an IFlyDocsFormatInfo.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.format;

import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsFormatInfo;

public interface FormatJSCallback {
    void onFormatChange(IFlyDocsFormatInfo format);
}
