/*
 * Pairs each font size constant with its size as text and resolves text back to a constant.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorFontSizeStyle {
    EditorFontSizeStyleNone("null"),
    EditorFontSizeStyle9("9"),
    EditorFontSizeStyle11("11"),
    EditorFontSizeStyle12("12"),
    EditorFontSizeStyle14("14"),
    EditorFontSizeStyle16("16"),
    EditorFontSizeStyle18("18");

    private String fontSize;

    EditorFontSizeStyle(String fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Matching is on the exact text: "14" gives EditorFontSizeStyle14, while "14px", "10" or null
     * give EditorFontSizeStyleNone.
     */
    public static EditorFontSizeStyle getEditorFontSizeStyle(String fontSize) {
        for (EditorFontSizeStyle style : values()) {
            if (style.getFontSize().equals(fontSize)) {
                return style;
            }
        }
        return EditorFontSizeStyleNone;
    }

    public String getFontSize() {
        return fontSize;
    }
}
