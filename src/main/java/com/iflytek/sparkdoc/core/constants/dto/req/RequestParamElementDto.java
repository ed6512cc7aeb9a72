/*
 * Request parameters for generating a target element. The regenerate and isPersonal flags default
 * to false, and the boxed type codes stay null when unset.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class RequestParamElementDto extends BaseVo {
    public boolean regenerate = false;
    public boolean isPersonal = false;
    public String fid;//文档id，非必填
    public Integer createType;
    public Integer topicType;
    public Integer subTopicType;
    public String targetElementName;
    public String title;
    public boolean reasoning;
    public ExtraParams extraParams;

    @Override
    public String toString() {
        return "RequestParamElementDto{" +
                "regenerate=" + regenerate +
                ", isPersonal=" + isPersonal +
                ", createType=" + createType +
                ", topicType=" + topicType +
                ", targetElementName=" + targetElementName +
                ", title='" + title + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }
}
