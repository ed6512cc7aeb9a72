/*
 * Unchecked exception that carries an integer code and a message that can be replaced after
 * construction. getMessage and toString read the public message field, not the detail passed to
 * super, so setMessage changes what callers see while the cause and stack trace stay as built.
 */
package app.exception;

public class ApiException extends RuntimeException {
    public String message;
    public int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
        this.message = message;
    }

    /**
     * Behaves like the constructor above with the arguments swapped.
     */
    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    /**
     * Starts message as the cause's own message; ExceptionMapper then replaces it through
     * setMessage with user-facing text.
     */
    public ApiException(Throwable cause, int code) {
        super(cause);
        message = "";
        message = cause.getMessage();
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

    @Override
    public String toString() {
        return "ApiException: " + message + " [" + this.code + "]";
    }
}
