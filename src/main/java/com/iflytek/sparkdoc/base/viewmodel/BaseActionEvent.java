/*
 * Event the view model posts through LiveData: an int code kept by ActionEvent plus an optional
 * message. BaseViewModel passes the literals 1 to 5, which match SHOW_LOADING_DIALOG,
 * CANCEL_LOADING_DIALOG, SHOW_TOAST, FINISH and SHOW_TIP_DIALOG.
 */
package com.iflytek.sparkdoc.base.viewmodel;

import app.viewmodel.ActionEvent;

public class BaseActionEvent extends ActionEvent {
    public static final int CANCEL_LOADING_DIALOG = 0x00000002;
    public static final int FINISH = 0x00000004;
    public static final int SHOW_LOADING_DIALOG = 0x00000001;
    public static final int SHOW_TIP_DIALOG = 5;
    public static final int SHOW_TOAST = 3;
    private String message;

    public BaseActionEvent(int i) {
        super(i);
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Prints only the message, not the event code.
        return "BaseActionEvent{message='" + this.message + "'}";
    }

    public BaseActionEvent(int i, String message) {
        super(i);
        this.message = message;
    }
}
