/*
 * Holds the current CurText, the next one and an isLast flag. The accessors getIsLast and
 * setIsLast repeat the field name rather than use the isX form.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

public class ReadTextBean {
    private CurText curText;
    private boolean isLast;
    private CurText next;

    public CurText getCurText() {
        return curText;
    }

    public boolean getIsLast() {
        return isLast;
    }

    public CurText getNext() {
        return next;
    }

    public void setCurText(CurText curText) {
        this.curText = curText;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setNext(CurText next) {
        this.next = next;
    }

}
