/*
 * Pairs line height constants with multiplier text and resolves text back to constants.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorLineHeight {
    EditorLineHeightNone("null"),
    EditorLineHeight1("1"),
    EditorLineHeight1P5("1.5"),
    EditorLineHeight1P7("1.7"),
    EditorLineHeight2("2"),
    EditorLineHeight2P5("2.5"),
    EditorLineHeight3("3");

    public String lineHeight;
    EditorLineHeight( String heightStyle ){
        this.lineHeight = heightStyle;
    }

    /**
     * Comparison is on text, not numeric value: "1.5" gives EditorLineHeight1P5, but "1.50" or
     * "1.0" fall through to EditorLineHeightNone, as does null.
     */
    public static EditorLineHeight getEditorLineHeight(String lineHeight) {
        for (EditorLineHeight height : values()) {
            if (height.lineHeight.equals(lineHeight)) {
                return height;
            }
        }
        return EditorLineHeightNone;
    }

    public String getLineHeight() {
        return lineHeight;
    }
}
