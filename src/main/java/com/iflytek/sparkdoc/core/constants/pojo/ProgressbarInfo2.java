/*
 * Mutable progress value with only a current int and a done flag, and no total. The done flag is
 * stored as given and not derived from current.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

public class ProgressbarInfo2 {

    int current;
    boolean isDone;

    public ProgressbarInfo2(int current, boolean isDone) {
        this.current = current;
        this.isDone = isDone;
    }

    public int getCurrent() {
        return current;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
