/*
 * The innermost level of the WsResult nesting, holding an int sc and a string w; sc reads 0 and w
 * reads null until set.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

public final class ResultWsCw {
    private int sc;
    private String w;

    public ResultWsCw() {
    }

    public final int getSc() {
        return this.sc;
    }

    public final String getW() {
        return this.w;
    }

    public final void setSc(int sc) {
        this.sc = sc;
    }

    public final void setW(String w) {
        this.w = w;
    }
}
