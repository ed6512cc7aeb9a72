/*
 * Holds the toolbar and cell-style state for the current sheet selection: range extent, undo, redo
 * and merge flags, frozen rows and columns, text style and alignment. Every String field starts
 * with a non-null default, which lets equals call equals on them directly. equals and hashCode use
 * the same 23 fields, so two equal instances always hash alike and can be compared to detect a
 * style change.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import java.util.Objects;

public class SheetFormat {

    /**
     * 单元格背景色
     */
    public String backColor = "white";

    /**
     * 最大列号
     */
    public int maxCol;


    /**
     * 最大列对应列标名
     */
    public String maxColName = "";

    /**
     * 最大行号
     */
    public int maxRow;

    /**
     * 最大行对应行标名
     */
    public String maxRowName = "";

    /**
     * 工具栏撤销按钮禁用
     */
    public boolean canUndo;

    /**
     * 工具栏重做按钮禁用
     */
    public boolean canRedo;

    /**
     * 工具栏合并按钮禁用
     */
    public boolean canMerge;

    /**
     * 工具栏锁定列按钮
     */
    public boolean frozenColumn;

    /**
     * 工具栏锁定行按钮
     */
    public boolean frozenRow;

    /**
     * 锁定列数(0位未锁定，>0 已锁定)
     */
    public int frozenColumnCount;


    /**
     * 锁定行数(0位未锁定，>0 已锁定)
     */
    public int frozenRowCount;

    /**
     * 文字颜色
     */
    public String textColor = "gray";

    /**
     * 字体颜色
     */
    public String foreColor = "gray";


    /**
     * 加粗
     */
    public boolean bold;

    /**
     * 斜体
     */
    public boolean italic;

    /**
     * 下划线
     */
    public boolean underline;


    /**
     * 删除线
     */
    public boolean strike;


    /**
     * 自动换行
     */
    public int wordWrap;

    /**
     * 文字水平位置
     */
    public int hAlign = 1;


    /**
     * 文字垂直位置
     */
    public int vAlign = 1;


    /**
     * 字体大小
     */
    public String fontSize = "9";

    /**
     * 工具条: 格式刷显示 带有 此字段的 表示不显示
     */
    public String formatter = "";

    /**
     * Not part of equals, hashCode or toString, so two formats that differ only here compare equal
     * and print alike.
     */
    public boolean filterSelections;

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false; a subclass instance can
        // still compare equal to a SheetFormat.
        if (!(o instanceof SheetFormat)) return false;
        SheetFormat that = (SheetFormat) o;
        // The ints and booleans are compared first, then the strings. equals is called on this
        // object's String fields, so they must be non-null; the initialisers ensure that until a
        // field is assigned null.
        return maxCol == that.maxCol &&
                maxRow == that.maxRow &&
                canUndo == that.canUndo &&
                canRedo == that.canRedo &&
                canMerge == that.canMerge &&
                frozenColumn == that.frozenColumn &&
                frozenRow == that.frozenRow &&
                frozenColumnCount == that.frozenColumnCount &&
                frozenRowCount == that.frozenRowCount &&
                bold == that.bold &&
                italic == that.italic &&
                underline == that.underline &&
                strike == that.strike &&
                wordWrap == that.wordWrap &&
                hAlign == that.hAlign &&
                vAlign == that.vAlign &&
                backColor.equals(that.backColor) &&
                maxColName.equals(that.maxColName) &&
                maxRowName.equals(that.maxRowName) &&
                textColor.equals(that.textColor) &&
                foreColor.equals(that.foreColor) &&
                fontSize.equals(that.fontSize) &&
                formatter.equals(that.formatter);
    }

    @Override
    public int hashCode() {
        // Must hash exactly the fields that equals compares; a field added to one has to be added
        // to the other, or equal objects could hash differently.
        return Objects.hash(backColor, maxCol, maxColName, maxRow, maxRowName, canUndo, canRedo, canMerge, frozenColumn, frozenRow, frozenColumnCount, frozenRowCount, textColor, bold, italic, underline, strike, wordWrap, hAlign, vAlign, fontSize, formatter, foreColor);
    }

    @Override
    public String toString() {
        // Prints every field except filterSelections.
        return "SheetFormat{" +
                "backColor='" + backColor + '\'' +
                ", maxCol=" + maxCol +
                ", maxColName='" + maxColName + '\'' +
                ", maxRow=" + maxRow +
                ", maxRowName='" + maxRowName + '\'' +
                ", canUndo=" + canUndo +
                ", canRedo=" + canRedo +
                ", canMerge=" + canMerge +
                ", frozenColumn=" + frozenColumn +
                ", frozenRow=" + frozenRow +
                ", frozenColumnCount=" + frozenColumnCount +
                ", frozenRowCount=" + frozenRowCount +
                ", textColor='" + textColor + '\'' +
                ", foreColor='" + foreColor + '\'' +
                ", bold=" + bold +
                ", italic=" + italic +
                ", underline=" + underline +
                ", strike=" + strike +
                ", wordWrap=" + wordWrap +
                ", hAlign=" + hAlign +
                ", vAlign=" + vAlign +
                ", fontSize='" + fontSize + '\'' +
                ", formatter='" + formatter + '\'' +
                '}';
    }
}
