/*
 * Subclass of JsBridge that passes the given JS access object to its superclass and adds no
 * behaviour.
 */
package app.adapter;

import app.editor.JsBridge;

import com.just.agentweb.JsAccessEntrace;

public class ItemAdapter extends JsBridge {

    public ItemAdapter( JsAccessEntrace ctx) {
        super(ctx);
    }
}
