package app.base;

import app.bridge.JsBridge;
import app.editor.EditorContext;

/**
 * Adds nothing over JsBridge; exists only to be extended with the same editor.
 */
public class DelegatingBase extends JsBridge {

    public DelegatingBase(EditorContext editor) {
        super(editor);
    }

}
