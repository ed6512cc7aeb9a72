/*
 * Mutable progress counter holding current, total and a done flag. The fields are public and also
 * exposed through getters and setters. Nothing ties isDone to current reaching total.
 */
package com.iflytek.sparkdoc.core.constants.model;

public class ProgressModel {
    public long current;
    public long total;
    public boolean isDone;

    public ProgressModel(long current, long total, boolean isDone) {
        this.current = current;
        this.total = total;
        this.isDone = isDone;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
