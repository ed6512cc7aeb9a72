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
     * Unknown input or null returns EditorToDoListStyleNone, never null.
     */
    public static EditorToDoStyle getEditorTODOStyle(String str) {
        for (EditorToDoStyle obj : values()) {
            if (obj.todo.equals(str)) {
                return obj;
            }
        }
        return EditorToDoListStyleNone;
    }

    public String getTodo() {
        return todo;
    }
}
