/*
 * Builds the base content class on a JsAccessEntrace and adds nothing of its own.
 */
package net.meldeto;

import com.iflytek.sdk.IFlyDocSDK.js.jsClass.content.base.IFlyDocsBaseContent;
import com.just.agentweb.JsAccessEntrace;

public class SourceAdapter extends IFlyDocsBaseContent {

    public SourceAdapter(JsAccessEntrace editorContext) {
        super(editorContext);
    }
}
