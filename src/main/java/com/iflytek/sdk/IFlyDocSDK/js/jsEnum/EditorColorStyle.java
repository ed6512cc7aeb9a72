/*
 * Pairs each color constant with a string name and resolves names back to constants, with
 * EditorColorStandardNone as the fallback.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorColorStyle {
    /**
     * The fallback holds the four-letter text "null", not a Java null, so getColorStyle never
     * returns null.
     */
    EditorColorStandardNone("null"),
    EditorColorStandardGrey("gray"),
    EditorColorStandardGrey8("gray8"),
    EditorColorStandardGrey7("gray7"),
    EditorColorStandardGrey6("gray6"),
    EditorColorStandardGrey5("gray5"),
    EditorColorStandardGrey4("gray4"),
    EditorColorStandardGrey3("gray3"),
    EditorColorWhite("white"),
    EditorColorStandardRed("red"),
    EditorColorStandardRed4("red4"),
    EditorColorStandardOrange("orange"),
    EditorColorStandardOrange4("orange4"),
    EditorColorStandardYellow("yellow"),
    EditorColorStandardYellow4("yellow4"),
    EditorColorStandardGreen("green"),
    EditorColorStandardGreen4("green4"),
    EditorColorLakeBlue("lakeBlue"),
    EditorColorLakeBlue4("lakeBlue4"),
    EditorColorStandardCyan("cyan"),
    EditorColorStandardCyan4("cyan4"),
    EditorColorStandardPurple("purple"),
    EditorColorStandardPurple4("purple4"),
    EditorColorRoseRed("roseRed"),
    EditorColorRoseRed4("roseRed4");

    private String colorStyle;

    EditorColorStyle(String colorStyle) {
        this.colorStyle = colorStyle;
    }

    /**
     * Scans values() in declaration order and compares case-sensitively; "gray8" finds
     * EditorColorStandardGrey8, but "Gray8", "grey" or null return EditorColorStandardNone because
     * equals on a stored value never matches them.
     */
    public static EditorColorStyle getEditorColorStyle(String color) {
        for (EditorColorStyle style : values()) {
            if (style.colorStyle.equals(color)) {
                return style;
            }
        }
        return EditorColorStandardNone;
    }

    public String getColorStyle() {
        return colorStyle;
    }
}
