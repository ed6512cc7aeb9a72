/*
 * Thin subclass of JsBridge that only passes the editor accessor to its superclass constructor.
 */
package app.base;

import app.editor.JsBridge;
import com.just.agentweb.JsAccessEntrace;

public class DelegatingBase extends JsBridge {

    public DelegatingBase(JsAccessEntrace editor) {
        super(editor);
    }

}
