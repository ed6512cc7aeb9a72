package com.iflytek.sparkdoc.core.constants.binder;

/**
 * One-shot hand-over from the material preview to the manuscript screen: the material's text, its
 * title and which reference it fills (0 the structure reference, 1 the content reference). The
 * manuscript screen reads it once and clears it.
 */
public class MaterialContentBinder {
    private static final MaterialContentBinder INSTANCE = new MaterialContentBinder();

    private String content;
    private String title;
    private int type;

    private MaterialContentBinder() {
    }

    public static MaterialContentBinder getInstance() {
        return INSTANCE;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void clearParams() {
        content = null;
        title = null;
        type = 0;
    }
}
