/*
 * Request parameters for notification and invite generation. It adds subTopicType to createType,
 * topicType, title and extraParams, and toString prints all five.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class RequestParamNotificationAndInvite extends BaseVo {

    public Integer subTopicType;
    public Integer createType;
    public Integer topicType;
    public String title;
    public ExtraParams extraParams;

    @Override
    public String toString() {
        return "RequestParamNotificationAndInvite{" +
                "subTopicType=" + subTopicType +
                ", createType=" + createType +
                ", topicType=" + topicType +
                ", title='" + title + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }

}
