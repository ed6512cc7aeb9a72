/*
 * Turns text insertion into editor scripts: insertText(text) appends through handler.appendText,
 * and insertText(text, index) inserts at that index with the 'user' source. Both calls go through
 * the inherited escaping exec.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.action;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.action.base.IFlyDocsBaseAction;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsAction extends IFlyDocsBaseAction {

    private static final String TAG = "IFlyDocsAction";
    public IFlyDocsAction(JsAccessEntrace JsAccessEntrace) {
        super(JsAccessEntrace);
    }

    @Override
    public void insertText(String text) {
        exec("handler.appendText('%s')", text);
    }

    @Override
    public void insertText(String text, int index) {
        exec("handler.editor.insertText(%s,'%s','user')", index, text);
    }
}
