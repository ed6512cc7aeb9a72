/*
 * Issues editor commands as JavaScript expressions on a page-side handler object through the
 * JsBridge base; the read calls deliver their string result to the given ValueCallback.
 */
package app.webeditor;

import android.webkit.ValueCallback;

import app.editor.JsBridge;
import com.just.agentweb.JsAccessEntrace;

public class WebEditorBridge extends JsBridge {

    public WebEditorBridge(JsAccessEntrace context) {
        super(context);
    }

    public void getContents(ValueCallback<String> callback) {
        exec("handler.getContents()", callback);
    }

    public void getContentsOps(ValueCallback<String> callback) {
        exec("handler.getContentsOps()", callback);
    }

    public void getPreviewText(ValueCallback<String> callback) {
        exec("handler.editor.getPreviewText()", callback);
    }

    public void setContentsWithoutPlaceHolder(String content) {
        // The content fills the %s slot, and 'api' is passed as the second argument.
        execFormatted("handler.setContentsWithoutPlaceHolder(%s,'api')", content);
    }
}
