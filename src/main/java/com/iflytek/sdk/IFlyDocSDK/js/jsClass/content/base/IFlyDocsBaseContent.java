/*
 * Reads and writes document content. Each getter runs a handler script and returns its result
 * asynchronously through the ValueCallback, and setDelta replaces the content. Calls made before
 * the editor is marked initialised are dropped, and their callbacks never fire.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.content.base;

import android.webkit.ValueCallback;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.base.IFlyDocsBase;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsBaseContent extends IFlyDocsBase {

    public static final String TAG = "IFlyDocsBaseContent";

    public IFlyDocsBaseContent(JsAccessEntrace JsAccessEntrace) {
        super(JsAccessEntrace);
    }

    /**
     * 获取文档算子操作
     *
     * @param callBack
     */
    public void getContentOPS(ValueCallback<String> callBack) {
        exec("handler.getContentsOps()", callBack);
    }

    /**
     * 获取文档完整内容
     *
     * @param callBack
     */
    public void getContent(ValueCallback<String> callBack) {
        exec("handler.getContents()", callBack);
    }

    /**
     * 获取文档长度
     * @param callBack
     */
    public void getLength(ValueCallback<String> callBack){

    }


    /**
     * 获取笔记delta文档
     *
     * @param callBack
     */
    public void getNoteDelta(ValueCallback<String> callBack) {
        // Runs the same script as getContent, so both return the same content.
        exec("handler.getContents()", callBack);
    }
    /**
     * 获取preContent文档
     *
     * @param callBack
     */
    public void getPreContent(ValueCallback<String> callBack) {
        exec("handler.getPreContent()", callBack);
    }

    /**
     * 设置笔记delta文档
     *
     */
    public void setDelta(String delta) {
        // The delta goes in without quotes, so it must be a script literal such as a JSON delta.
        exec("handler.setContentsWithoutPlaceHolder(%s,'api')", delta);
    }

    /**
     * 获取文字的预览内容
     */
    public void getPreviewText(ValueCallback<String> callBack) {
        exec("handler.editor.getPreviewText()", callBack);
    }

    /**
     * 获取指定长度文字的预览内容
     */
    public void getPreviewText(int len,ValueCallback<String> callBack){
        // The explicit array selects the three-argument exec. Otherwise the varargs overload would
        // take both the int and the callback as format arguments.
        exec("handler.editor.getPreviewText(%s)", new Object[]{len}, callBack);
    }
}
