package stubserver;

/**
 * Part of the backend stand-in (see StubServer): an answer with a non-zero code in the app's
 * envelope {code, message, data}, thrown by a route.
 */
public class ApiError extends Exception {

    final int code;
    final Object data;

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public int code() {
        return code;
    }
}
