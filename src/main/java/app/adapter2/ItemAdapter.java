package app.adapter2;

import bridge.JsBridge;

import editor.EditorContext;

public class ItemAdapter extends JsBridge {

    /**
     * This only forwards the editor context to the bridge and adds no behaviour of its own.
     */
    public ItemAdapter( EditorContext ctx) {
        super(ctx);
    }
}
