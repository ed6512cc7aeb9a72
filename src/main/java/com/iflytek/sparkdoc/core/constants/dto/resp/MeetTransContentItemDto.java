/*
 * One transcription content segment with numeric pg and pd, an id, prl, ws, a session id, a
 * completion flag and ending text.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class MeetTransContentItemDto extends BaseVo {
    public long pg;
    public long pd;
    public String id;
    public String prl;
    public String ws;
    public String sessionId;
    public boolean complete;
    public String ant;// 结尾内容

    /**
     * Prints pg, pd, id, prl and ws only; sessionId, complete and ant are left out.
     */
    @Override
    public String toString() {
        return "MeetTransContentItemDto{" +
                "pg=" + pg +
                ", pd=" + pd +
                ", id='" + id + '\'' +
                ", prl='" + prl + '\'' +
                ", ws='" + ws + '\'' +
                '}';
    }
}
