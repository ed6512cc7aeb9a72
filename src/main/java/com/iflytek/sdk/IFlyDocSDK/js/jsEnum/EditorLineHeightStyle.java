/*
 * Holds the same line height values as EditorLineHeight under a separate type, with a private
 * field and a matching lookup.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorLineHeightStyle {
    EditorLineHeightNone("null"),
    EditorLineHeight1("1"),
    EditorLineHeight1P5("1.5"),
    EditorLineHeight1P7("1.7"),
    EditorLineHeight2("2"),
    EditorLineHeight2P5("2.5"),
    EditorLineHeight3("3");

    private String lineHeight;
    EditorLineHeightStyle( String heightStyle ){
        this.lineHeight = heightStyle;
    }

    /**
     * An exact text match picks the constant; "3" gives EditorLineHeight3, while "3.0" or null
     * give EditorLineHeightNone.
     */
    public static EditorLineHeightStyle getEditorLineHeightStyle(String lineHeight) {
        for (EditorLineHeightStyle style : values()) {
            if (style.lineHeight.equals(lineHeight)) {
                return style;
            }
        }
        return EditorLineHeightNone;
    }

    public String getLineHeight() {
        return lineHeight;
    }
}
