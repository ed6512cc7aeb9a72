/*
 * Request parameters for element generation: create type, topic type, title and extra parameters.
 * toString lists these four fields.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class RequestParamElement extends BaseVo {

    public Integer createType;
    public Integer topicType;
    public String title;
    public ExtraParams extraParams;

    @Override
    public String toString() {
        return "RequestParamElement{" +
                ", createType=" + createType +
                ", topicType=" + topicType +
                ", title='" + title + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }

}
