package com.iflytek.sdk.IFlyDocSDK.js.jsClass.sheet.cell;

import android.webkit.ValueCallback;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;

import com.just.agentweb.JsAccessEntrace;

/**
 * 表格方法一
 */
public class IFlySheetCell extends IFlyDocsBase {
    private final static String TAG = "IFlySheetCell";

    public IFlySheetCell(JsAccessEntrace jsCoreBridge) {
        super(jsCoreBridge);
    }

    /**
     *
     * @param sheetId 表格id
     * @param type 类型
     * @param direction 方向
     * @param colRowCount count
     */
    private void setRowColChange(final String sheetId, final String type,
                                 final String direction, final int colRowCount) {
        // The type string is fixed by the public wrappers below, for example "add". colRowCount is
        // formatted unquoted, so it reaches the script as a number literal.
        exec("editor.setRowColChange('%s','%s','%s',%s)", sheetId, type, direction, colRowCount);
    }

    /**
     * 是否可以合并单元格
     *
     * @param callback 回调获取函数
     */
    public void canMergeCenter(ValueCallback<String> callback) {
        // The script's result is delivered to callback as a string.
        exec("editor.canMergeTips()", callback);
    }

    /**
     * 单元格合并单元格
     */
    public void sheetMergeCenter() {
        exec("editor.mergeCenter()");
    }

    /**
     * 表格新增行/列
     *
     * @param sheetId     表格id
     * @param direction   方向
     * @param colRowCount count
     */
    public void sheetRowColAdd(final String sheetId, final String direction, final int colRowCount) {
        // Only the add path passes a direction and a count. Delete and hide call the script with
        // just the sheet id and the type.
        setRowColChange(sheetId, "add", direction, colRowCount);
    }

    /**
     * 表格新增行/列
     *
     * @param sheetId   表格id
     * @param direction 方向
     */
    public void sheetRowColAdd(final String sheetId, final String direction) {
        // The count defaults to 1, so this adds a single row or column in the given direction.
        sheetRowColAdd(sheetId, direction, 1);
    }

    /**
     * 表格删除行/列
     *
     * @param sheetId 表格id
     */
    public void sheetRowColDelete(final String sheetId) {
        // Only two arguments are sent here. The script's direction and count parameters are left
        // undefined.
        exec("editor.setRowColChange('%s','%s')", sheetId, "del");
    }

    /**
     * 表格冻结行/列
     *
     * @param sheetId 表格id
     */
    public void sheetRowColFrozen(final String sheetId) {
        exec("editor.freezeSheet('%s')", sheetId);
    }

    /**
     * 表格隐藏行/列
     *
     * @param sheetId 表格id
     */
    public void sheetRowColHide(final String sheetId) {
        exec("editor.setRowColChange('%s','%s')", sheetId, "hide");
    }

    /**
     * 单元格拆分
     */
    public void sheetUnMerge() {
        exec("editor.unMerge()");
    }
}
