/*
 * Intermediate outline result from the event stream: text, a reset flag that defaults to false,
 * and a function-call string.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class SseCallMidOutlineResult extends BaseVo {

    public String text;
    public boolean reset = false;
    public String functionCall;

    @Override
    public String toString() {
        return "SseCallMidElementResult{" +
                "text='" + text + '\'' +
                ", reset=" + reset +
                ", functionCall=" + functionCall +
                '}';
    }

}
