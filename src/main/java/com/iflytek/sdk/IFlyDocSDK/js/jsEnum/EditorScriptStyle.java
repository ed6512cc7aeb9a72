/*
 * Pairs superscript and subscript constants with their names and resolves names back to constants.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorScriptStyle {
    EditorScriptStyleNone("null"),
    EditorScriptStyleSup("super"),
    EditorScriptStyleSub("sub");

    public String scriptStyle;

    EditorScriptStyle(String scriptStyle) {
        this.scriptStyle = scriptStyle;
    }

    /**
     * Only the exact texts "super" and "sub" select a script; "sup", null or any other text
     * returns EditorScriptStyleNone.
     */
    public static EditorScriptStyle getEditorScriptStyle(String scriptStyle) {
        for (EditorScriptStyle style : values()) {
            if (style.scriptStyle.equals(scriptStyle)) {
                return style;
            }
        }
        return EditorScriptStyleNone;
    }

    public String getScriptStyle() {
        return scriptStyle;
    }
}
