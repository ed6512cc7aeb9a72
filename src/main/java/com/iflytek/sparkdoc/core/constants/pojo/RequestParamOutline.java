/*
 * Request parameters for outline-based generation: the same fields as the notification request
 * plus outline text. toString prints createType, topicType, title, extraParams and outline.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class RequestParamOutline extends BaseVo {

    public Integer subTopicType;
    public Integer createType;
    public Integer topicType;
    public String title;
    public ExtraParams extraParams;
    public String outline;

    @Override
    public String toString() {
        return "RequestParamOutline{" +
                "createType=" + createType +
                ", topicType=" + topicType +
                ", title='" + title + '\'' +
                ", extraParams=" + extraParams +
                ", outline='" + outline + '\'' +
                '}';
    }

}
