/*
 * Holds connection data as five public strings: fid, eid, token, resetDuration and client.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class TransConnDataDto extends BaseVo {
    public String fid;
    public String eid;
    public String token;
    public String resetDuration;
    public String client;

    @Override
    public String toString() {
        // Prints only fid, eid and resetDuration, leaving token and client out of the output.
        return "TransConnDataDto{" +
                "fid='" + fid + '\'' +
                ", eid='" + eid + '\'' +
                ", resetDuration=" + resetDuration +
                '}';
    }
}
