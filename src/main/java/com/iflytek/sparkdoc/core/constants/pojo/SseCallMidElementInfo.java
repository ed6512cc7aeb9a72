/*
 * Carries one piece of a streamed reply: plain text, a function-call string, a reset flag and an
 * optional typed text piece. MidTextAndParam pairs a text with a type label and an isAdd flag. Its
 * one-argument constructor labels the text "MainText".
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class SseCallMidElementInfo extends BaseVo {

    /**
     * False unless a caller sets it; only one of the public fields has a value before it is
     * assigned.
     */
    public boolean reset = false;

    public String text;
    public String functionCall;

    public MidTextAndParam textAndParam;

    public static class MidTextAndParam extends BaseVo{
        public String text;
        public String type;
        public boolean isAdd = false;

        public MidTextAndParam(String text, String type, boolean isAdd) {
            this.text = text;
            this.type = type;
            this.isAdd = isAdd;
        }

        public MidTextAndParam(String text,String type) {
            this.text = text;
            this.type = type;
        }

        /**
         * Without an explicit type the text is labelled "MainText".
         */
        public MidTextAndParam(String text) {
            this.text = text;
            this.type = "MainText";
        }

        /**
         * Passes only text and type, so the copy's isAdd is always false; a null argument throws
         * NullPointerException.
         */
        public static MidTextAndParam copy(MidTextAndParam info){
            return new MidTextAndParam(info.text,info.type);
        }

        @Override
        public String toString() {
            return "MidTextAndParam{" +
                    "text='" + text + "'" +
                    ", type='" + type + "'" +
                    ", isAdd=" + isAdd +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "SseCallMidElementInfo{" +
                "text='" + text + "'"+
                "textAndParam='" + textAndParam + "'"+
                ", reset=" + reset +
                ", functionCall=" + functionCall +
                '}';
    }
}
