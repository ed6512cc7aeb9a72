/*
 * The top of a three-level nesting: a WsResult holds the ints bg, ed and sn, a boolean ls, and a
 * ws list of ResultWs, each of which holds a cw list of ResultWsCw. No method walks the levels,
 * and each getter returns the stored reference, which may be null.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public final class WsResult extends BaseVo {
    private int bg;
    private int ed;
    private boolean ls;
    private int sn;
    private List<ResultWs> ws;

    public WsResult() {
    }

    public final int getBg() {
        return this.bg;
    }

    public final int getEd() {
        return this.ed;
    }

    public final boolean getLs() {
        return this.ls;
    }

    public final int getSn() {
        return this.sn;
    }

    public final List<ResultWs> getWs() {
        return this.ws;
    }

    public final void setBg(int bg) {
        this.bg = bg;
    }

    public final void setEd(int ed) {
        this.ed = ed;
    }

    public final void setLs(boolean ls) {
        this.ls = ls;
    }

    public final void setSn(int sn) {
        this.sn = sn;
    }

    public final void setWs(List<ResultWs> ws) {
        this.ws = ws;
    }
}
