/*
 * Request parameters for a target element, keyed by topic and sub-topic type codes, with
 * regenerate and isPersonal defaulting to false.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class RequestParamElementWithSubTopicDto extends BaseVo {
    public boolean regenerate = false;
    public boolean isPersonal = false;
    public String fid;//文档id，非必填
    public Integer createType;
    public Integer topicType;
    /**
     * Boxed Integer, so a missing sub-topic code stays null rather than becoming zero.
     */
    public Integer subTopicType;
    public String targetElementName;
    public String title;
    public boolean reasoning;
    public ExtraParams extraParams;

    @Override
    public String toString() {
        return "RequestParamElementWithSubTopicDto{" +
                "regenerate=" + regenerate +
                " isPersonal=" + isPersonal +
                "targetElementName=" + targetElementName +
                "subTopicType=" + subTopicType +
                ", createType=" + createType +
                ", topicType=" + topicType +
                ", title='" + title + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }
}
