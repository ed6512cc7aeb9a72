/*
 * Pairs to-do state constants with "checked" or "unchecked" and resolves text back to them.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsEnum;

public enum EditorToDoStyle {
    EditorToDoListStyleNone("null"),
    EditorToDoListStyleChecked("checked"),
    EditorToDoListStyleUnchecked("unchecked");

    private String todo;

    EditorToDoStyle(String todo) {
        this.todo = todo;
    }

    /**
     * The match is case-sensitive; "Checked" or null returns EditorToDoListStyleNone, the same
     * constant the text "null" selects.
     */
    public static EditorToDoStyle getEditorTODOStyle(String todo) {
        for (EditorToDoStyle style : values()) {
            if (style.todo.equals(todo)) {
                return style;
            }
        }
        return EditorToDoListStyleNone;
    }

    public String getTodo() {
        return todo;
    }
}
