/*
 * Carries the state of a filter menu for the column in col. It holds the selected filter tab, a
 * comparison value, a list of conditions, lists of back and fore colours, and one RowsText per
 * entry with its text, row, count and checked state. The plain getters and setters store and
 * return the same list references, so a change made through a returned list shows up in this
 * object.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import java.util.List;

/**
 * @describe: 筛选菜单数据
 * @useAge: 包含了底部背景色，前景色，列表内容数据
 */

public class FilterMenuData {

    private List<String> backColors;

    private int col;

    private String compareVal;

    private List<String> filterConditions;

    /**
     * Index of the selected tab; it is 0 when never set.
     */
    private int filterTabIndex;

    private List<String> foreColors;

    private List<RowsText> rowsText;

    public List<String> getBackColors() {
        return backColors;
    }

    public int getCol() {
        return col;
    }

    public String getCompareVal() {
        return compareVal;
    }

    public List<String> getFilterConditions() {
        return filterConditions;
    }

    public int getFilterTabIndex() {
        return filterTabIndex;
    }

    public List<String> getForeColors() {
        return foreColors;
    }

    public List<RowsText> getRowsText() {
        return rowsText;
    }

    public void setBackColors(List<String> backColors) {
        this.backColors = backColors;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setCompareVal(String compareVal) {
        this.compareVal = compareVal;
    }

    public void setFilterConditions(List<String> filterConditions) {
        this.filterConditions = filterConditions;
    }

    public void setFilterTabIndex(int filterTabIndex) {
        this.filterTabIndex = filterTabIndex;
    }

    public void setForeColors(List<String> foreColors) {
        this.foreColors = foreColors;
    }

    public void setRowsText(List<RowsText> rowsText) {
        this.rowsText = rowsText;
    }

    /**
     * One entry in the menu list; text starts null, row and count start at 0 and checked starts
     * false until set. The accessor is named getChecked rather than isChecked, and any code that
     * looks the property up by name has to match that form.
     */
    public static class RowsText {
        private boolean checked;

        private int count;

        private int row;

        private String text;

        public boolean getChecked() {
            return checked;
        }

        public int getCount() {
            return count;
        }

        public int getRow() {
            return row;
        }

        public String getText() {
            return text;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
