/*
 * Supplies the document-length query that the base content class leaves empty. It runs
 * handler.getLength() and hands the result to the callback once the editor is initialised.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.content;

import android.webkit.ValueCallback;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.content.base.IFlyDocsBaseContent;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsContent extends IFlyDocsBaseContent {

    public IFlyDocsContent(JsAccessEntrace JsAccessEntrace) {
        super(JsAccessEntrace);
    }

    /**
     * 获取文档长度
     */
    @Override
    public void getLength(ValueCallback callBack) {
        exec("handler.getLength()", callBack);
    }

}
