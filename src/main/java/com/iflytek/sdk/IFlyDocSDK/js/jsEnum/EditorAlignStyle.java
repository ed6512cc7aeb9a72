/*
 * Pairs each alignment constant with a string value and resolves strings back to constants,
 * defaulting to left.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorAlignStyle {
    EditorAlignLeft("null"),
    EditorAlignCenter("center"),
    EditorAlignRight("right"),
    EditorAlignJustify("justify");

    private String align;

    EditorAlignStyle(String eAlign) {
        align = eAlign;
    }

    /**
     * The match is exact and case-sensitive: "center" gives EditorAlignCenter, while "left",
     * "Center" or null all fall through to EditorAlignLeft.
     */
    public static EditorAlignStyle getEditorAlignStyle(String align) {
        for (EditorAlignStyle style : values()) {
            if (style.align.equals(align)) {
                return style;
            }
        }
        return EditorAlignLeft;
    }

    public String getAlign() {
        return align;
    }
}
