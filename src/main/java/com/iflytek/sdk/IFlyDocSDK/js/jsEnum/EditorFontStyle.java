/*
 * Pairs each font constant with a font family name and resolves names back to constants.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorFontStyle {
    EditorFontStyleNone("null"),
    EditorFontStyle9("宋体"),
    EditorFontStyle11("楷体"),
    EditorFontStyle12("黑体"),
    EditorFontStyle14("新宋体"),
    EditorFontStyle16("Arial"),
    EditorFontStyle18("Time New Roman");

    private String fontStyle;

    EditorFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * Family names must match exactly, including case and spacing, so "arial" or null yield
     * EditorFontStyleNone rather than EditorFontStyle16.
     */
    public static EditorFontStyle getEditorFontStyle(String fontFamily) {
        for (EditorFontStyle style : values()) {
            if (style.getFontStyle().equals(fontFamily)) {
                return style;
            }
        }
        return EditorFontStyleNone;
    }

    public String getFontStyle() {
        return fontStyle;
    }
}
