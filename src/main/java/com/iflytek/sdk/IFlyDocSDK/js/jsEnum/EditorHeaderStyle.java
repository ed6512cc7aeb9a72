/*
 * Pairs heading constants with level strings, where the no-heading constant holds "p".
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorHeaderStyle {
    EditorHeaderStyleNone("p"),
    EditorHeaderStyle1("1"),
    EditorHeaderStyle2("2"),
    EditorHeaderStyle3("3"),
    EditorHeaderStyle4("4");

    private String headStyle;

    EditorHeaderStyle(String headStyle) {
        this.headStyle = headStyle;
    }

    /**
     * Both "p" (through the loop) and "0" resolve to EditorHeaderStyleNone; anything else
     * unmatched, such as "5" or null, returns null, so callers must check the result.
     */
    public static EditorHeaderStyle getEditorHeaderStyle(String headStyle) {
        for (EditorHeaderStyle style : values()) {
            if (style.getHeadStyle().equals(headStyle)) {
                return style;
            }
        }
        if ("0".equals(headStyle)){
            return EditorHeaderStyleNone;
        }
        return null;
    }

    public String getHeadStyle() {
        return headStyle;
    }
}
