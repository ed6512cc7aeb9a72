package app.base.compat;

import bridge.JsBridge;
import editor.EditorContext;

/**
 * Adds nothing to JsBridge and only passes the editor context to its constructor.
 */
public class SharedBaseHolder extends JsBridge {
    public SharedBaseHolder(EditorContext ui) {
        super(ui);
    }
}
