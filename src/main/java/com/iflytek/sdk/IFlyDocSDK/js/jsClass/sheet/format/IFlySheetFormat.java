package com.iflytek.sdk.IFlyDocSDK.js.jsClass.sheet.format;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;

import com.just.agentweb.JsAccessEntrace;

/**
 * 表格方法二
 */
public class IFlySheetFormat extends IFlyDocsBase {
    private final static String TAG = "IFlySheetFormat";

    public IFlySheetFormat(JsAccessEntrace jsCoreBridge) {
        super(jsCoreBridge);
    }

    /**
     * 字号
     * @param size 字号大小
     */
    public void sheetFontSize(final String size) {
        // The size is quoted, so it reaches the script as a string, such as '14', not as a number.
        exec("editor.fontSize('%s')", size);
    }

    /**
     * 水平对齐
     * @param fAlign 对齐值
     */
    public void sheetHAlign(final int fAlign) {
        // The align value is formatted unquoted and arrives as a number. Which numbers the script
        // accepts is decided on the script side.
        exec("editor.hAlign(%s)", fAlign);
    }

    /**
     * 是否加粗
     * @param bold 是否加粗
     */
    public void sheetSetBold(boolean bold) {
        // The boolean formats as the bare literal true or false. This holds for the italic, strike
        // and underline setters too.
        exec("editor.fontWeight(%s)", bold);
    }

    /**
     * 字体颜色
     * @param color 颜色
     */
    public void sheetSetForeColor(final String color) {
        exec("editor.foreColor('%s')", color);
    }

    /**
     *
     * @param italic 是否斜体
     */
    public void sheetSetItalic(boolean italic) {
        exec("editor.fontItalic(%s)", italic);
    }

    /**
     *
     * @param strike 是否划线
     */
    public void sheetSetStrike(boolean strike) {
        exec("editor.fontStrike(%s)", strike);
    }

    /**
     *
     * @param underline 是否下划线
     */
    public void sheetSetUnderline(boolean underline) {
        exec("editor.fontUnderline(%s)", underline);
    }

    /**
     * 垂直对齐
     * @param fAlign 对齐值
     */
    public void sheetVAlign(final int fAlign) {
        exec("editor.vAlign(%s)", fAlign);
    }
}
