/*
 * Pairs list style constants with string names and resolves names back to constants.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorListStyle {
    EditorListStyleNone("null"),
    EditorListStyleUnchecked("unchecked"),
    EditorListStyleOrdered("ordered"),                             // 有序列表
    EditorListStyleBullet("bullet");                               // 无序列表

    private String style;

    EditorListStyle(String style) {
        this.style = style;
    }

    /**
     * Unmatched names, including null and "checked", return EditorListStyleNone; "unchecked"
     * resolves here to EditorListStyleUnchecked even though EditorToDoStyle uses the same text.
     */
    public static EditorListStyle getEditorListStyle(String style) {
        for (EditorListStyle listStyle : values()) {
            if (listStyle.style.equals(style)) {
                return listStyle;
            }
        }
        return EditorListStyleNone;
    }

    public String getStyle() {
        return style;
    }
}
