/*
 * Checked exception that pairs an integer error code with a message. Both are kept in public
 * fields, the message also becomes Exception's detail, and toString shows both.
 */
package app.exception;

public class RecordException extends Exception {

    public int errorCode;
    public String errorMsg;

    public RecordException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "RecordErrorInfo [code=" + this.errorCode + ", msg=" + this.errorMsg + "]";
    }
}
