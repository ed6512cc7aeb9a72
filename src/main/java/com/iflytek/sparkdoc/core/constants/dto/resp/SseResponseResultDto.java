/*
 * Collects one streamed result: chat and sid identifiers, the input and model, the text, extra
 * text and a list of function calls. text and resultTextAndParams start as empty strings rather
 * than null, while otherText and messages start null.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.ArrayList;
import java.util.List;

public class SseResponseResultDto extends BaseVo {
    public String chatId;
    public String sid;
    public String input;
    public String model;
    public String text = "";
    public String otherText;
    public String resultTextAndParams = "";
    public List<String> functionCalls;
    public String messages;

    public SseResponseResultDto() {
        // toString calls functionCalls.toString() directly, so this list must stay non-null; it
        // starts out empty here.
        functionCalls = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "SseResponseResultDto{" +
                "chatId='" + chatId + '\'' +
                ", sid='" + sid + '\'' +
                ", input='" + input + '\'' +
                ", model='" + model + '\'' +
                ", text='" + text + '\'' +
                ", otherText='" + otherText + '\'' +
                ", resultTextAndParams='" + resultTextAndParams + '\'' +
                ", functionCalls=" + functionCalls.toString() +
                '}';
    }
}
