/*
 * Holds one result message in public fields: a ws string, a complete flag, prl, id, sessionId, two
 * ints pd and pg, and an integer list ph.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class TransResultDataDto extends BaseVo {
    public String ws;
    public boolean complete;
    public String prl;
    public String id;
    public String sessionId;
    public int pd;
    public int pg;
    public List<Integer> ph;

    @Override
    public String toString() {
        // Leaves sessionId and ph out of the output.
        return "TransResultDataDto{" +
                "ws='" + ws + '\'' +
                ", complete=" + complete +
                ", prl='" + prl + '\'' +
                ", id='" + id + '\'' +
                ", pd=" + pd +
                ", pg=" + pg +
                '}';
    }
}
