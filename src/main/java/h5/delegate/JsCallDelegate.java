package h5.delegate;

/**
 * Handles the page's JSCall tags that H5JsBridge does not answer itself; the returned text goes back
 * to the page (null for none).
 */
public interface JsCallDelegate {
    String handleCall(int tag, String params);
}
