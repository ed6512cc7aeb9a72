/*
 * Mutable progress snapshot: a current count against a total, plus a done flag. Nothing here
 * computes a ratio or checks that current stays between zero and total.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

/**
 * 进度条实体
 */
public class ProgressbarInfo {

    long current;
    long total;

    /**
     * Stored as given by the caller, not derived from current reaching total.
     */
    boolean isDone;

    public ProgressbarInfo(long current, long total, boolean isDone) {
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
