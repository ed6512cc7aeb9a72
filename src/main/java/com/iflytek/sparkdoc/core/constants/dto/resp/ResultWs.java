/*
 * Holds an int bg and a list cw of ResultWsCw entries. WsResult nests a list of these, and cw is
 * null until set.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import java.util.List;

public final class ResultWs {
    private int bg;
    private List<ResultWsCw> cw;

    public ResultWs() {
    }

    public final int getBg() {
        return this.bg;
    }

    public final List<ResultWsCw> getCw() {
        return this.cw;
    }

    public final void setBg(int bg) {
        this.bg = bg;
    }

    public final void setCw(List<ResultWsCw> cw) {
        this.cw = cw;
    }
}
