/*
 * Pairs indent constants with signed step strings and parses step text into them.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorIndentStyle {

    EditorIndentStyleNone("0"),
    EditorIndentStyleAdd("+1"),
    EditorIndentStyleMinus("-1");

    private String indent;

    EditorIndentStyle(String indent) {
        this.indent = indent;
    }

    /**
     * Accepts "1" as well as "+1" for EditorIndentStyleAdd, though getIndent then returns "+1";
     * inputs such as "2" or null return null.
     */
    public static EditorIndentStyle getEditorIndentStyle(String indent) {

        if ("0".equals(indent)) {
            return EditorIndentStyleNone;
        } else if ("1".equals(indent) || "+1".equals(indent)) {
            return EditorIndentStyleAdd;
        } else if ("-1".equals(indent)) {
            return EditorIndentStyleMinus;
        }
        return null;
    }

    public String getIndent() {
        return indent;
    }
}
