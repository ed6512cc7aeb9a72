/*
 * One intermediate result of a server-sent event stream: plain text, an optional typed text
 * segment, a reset flag that defaults to false, and a function-call string. MidTextAndParam pairs
 * a text with a type label that defaults to "MainText".
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class SseCallMidElementResult extends BaseVo {

    public String text;
    public MidTextAndParam textAndParam;
    public boolean reset = false;
    public String functionCall;

    @Override
    public String toString() {
        return "SseCallMidElementResult{" +
                "text='" + text + '\'' +
                "textAndParam='" + textAndParam + '\'' +
                ", reset=" + reset +
                ", functionCall=" + functionCall +
                '}';
    }

    /**
     * 拆分出来的一些定制功能
     */
    public static class MidTextAndParam extends BaseVo{
        public String text="";
        public String type="MainText";

        /**
         * Keeps the default type "MainText".
         */
        public MidTextAndParam(String text) {
            this.text = text;
        }

        public MidTextAndParam(String text, String type) {
            this.text = text;
            this.type = type;
        }


        /**
         * Builds a new instance with the same text and type, so changing the copy's fields leaves
         * the source unchanged. A null argument throws NullPointerException.
         */
        public static MidTextAndParam copy(MidTextAndParam textAndParam){
           return new MidTextAndParam(textAndParam.text,textAndParam.type);
        }

        @Override
        public String toString() {
            return "MidTextAndParam{" +
                    "text='" + text + '\'' +
                    "type='" + type + '\'' +
                    '}';
        }
    }


}
