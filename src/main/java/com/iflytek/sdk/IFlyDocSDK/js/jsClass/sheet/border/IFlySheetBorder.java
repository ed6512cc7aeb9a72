/*
 * Sends cell-formatting commands to the spreadsheet editor as editor.* script calls through the
 * inherited exec. The commands cover range borders, the number formatter, decimal places, wrapping
 * and background colour. Text arguments pass through a private escapeJs, with the same rules as
 * the one in IFlySheetAction, before they are placed inside single-quoted literals.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.sheet.border;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;

import com.just.agentweb.JsAccessEntrace;

public class IFlySheetBorder extends IFlyDocsBase {
    private static final String TAG = "IFlySheetBorder";

    public IFlySheetBorder(JsAccessEntrace jsAccessEntrace) {
        super(jsAccessEntrace);
    }

    // 局部边线
    public void sheetSetRangeBorder(String rangeText, int rangeBorderIndex, String type) {
        // The int index is also placed inside quotes, so the page receives it as a string; for
        // example, 3 arrives as '3'.
        exec("editor.rangeBorder('%s','%s','%s')", escapeJs(rangeText), rangeBorderIndex, escapeJs(type));
    }

    // 改变单元格格式
    public void sheetSetFormatter(String formatter) {
        exec("editor.setFormatter('%s')", escapeJs(formatter));
    }

    // 小数位数
    public void sheetDecimalCount(int decimalCount) {
        exec("editor.decimalCount(%s)", decimalCount);
    }


    // 自动换行
    public void sheetWordWarp(boolean isShowRow) {
        // The wrap flag is sent as the string '1' when true and as an empty string when false, not
        // as a boolean.
        exec("editor.wordWarp('%s')", isShowRow ? "1" : "");
    }

    //背景色
    public void sheetSetBackColor(String colorHex) {
        exec("editor.backColor('%s')", escapeJs(colorHex));
    }

    /**
     * Backslashes, quotes, CR and LF, other control characters, U+2028 and U+2029 are escaped the
     * same way as in IFlySheetAction. A null value is returned as null.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
