/*
 * Subclass of JsBridge that only forwards the given JsAccessEntrace to the parent constructor.
 */
package app.base.compat;

import app.editor.JsBridge;
import com.just.agentweb.JsAccessEntrace;

public class SharedBaseHolder extends JsBridge {
    public SharedBaseHolder(JsAccessEntrace ui) {
        super(ui);
    }
}
