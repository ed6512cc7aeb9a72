/*
 * Describes one entry of a document's table of contents: heading text, heading level, id, focus
 * index, on-screen bounds, and a public isChecked flag that starts false. The private fields are
 * read and written only through plain getters and setters, and the nested Bounds holds the entry's
 * rectangle.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * 文档目录对象
 * 注意不要擅自修改该类内属性名称，否则会影响序列化、反序列化
 */
public class Catalogue {

    private Bounds bounds;

    private String content;

    /**
     * Starts at 0 when never set, like every int field in this class.
     */
    private int focusIndex;

    private String id;

    // h1~6
    private int level;

    // 是否勾选
    public boolean isChecked = false;

    public Bounds getBounds() {
        return bounds;
    }

    public String getContent() {
        return content;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        // Only level and content are printed, so two entries with the same heading text and level
        // look identical here even when their ids differ.
        return "Catalogue[level: " + level + ", content: " + content + "]";
    }

    /**
     * top and height are doubles while bottom, left and right are ints, so a top of 12.5 keeps its
     * fraction but a left edge must already be a whole number before setLeft is called.
     */
    public static class Bounds {
        private int bottom;
        private double height;
        private int left;
        private int right;
        private double top;

        public int getBottom() {
            return bottom;
        }

        public double getHeight() {
            return height;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public double getTop() {
            return top;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setTop(double top) {
            this.top = top;
        }
    }
}
