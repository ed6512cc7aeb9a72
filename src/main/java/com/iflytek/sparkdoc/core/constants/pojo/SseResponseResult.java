/*
 * Final event-stream response carrying chat and session ids, the input, model name, text, messages
 * and result text. text starts as an empty string, and functionCalls starts as an empty list of
 * strings, so toString can call functionCalls.toString on a new instance.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 限定function是一维数组
 */
public class SseResponseResult extends BaseVo {
    
    public String chatId;
    public String sid;
    public String input;
    public String model;
    public String text="";
    public String messages;
    public String resultTextAndParams;
    public List<String> functionCalls = new ArrayList<>();

    @Override
    public String toString() {
        return "SseResponseResult{" +
                "chatId='" + chatId + '\'' +
                ", sid='" + sid + '\'' +
                ", input='" + input + '\'' +
                ", model='" + model + '\'' +
                ", text='" + text + '\'' +
                ", resultTextAndParams='" + resultTextAndParams + '\'' +
                ", functionCalls=" + functionCalls.toString() +
                '}';
    }

}
