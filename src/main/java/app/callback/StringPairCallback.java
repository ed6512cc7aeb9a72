package app.callback;

/**
 * A call from a page's script: {@code window.JSHandler.JSCall(name, data)}. JsBridge hands each
 * call to accept, which passes it to onJsEvent; a lambda or method reference stands for onJsEvent.
 */
public interface StringPairCallback {

    void onJsEvent(String name, String data);

    /**
     * Calls go through accept. An implementation that overrides accept bypasses onJsEvent.
     */
    default void accept(String name, String data) {
        onJsEvent(name, data);
    }
}
