/*
 * Request parameters that pass a text outline along with the title, topic codes and flags;
 * regenerate and isPersonal start false.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class RequestParamOutlineDto extends BaseVo {
    public boolean regenerate = false;
    public boolean isPersonal = false;
    public String fid;//文档id，非必填
    public Integer createType;
    public Integer topicType;
    public Integer subTopicType;
    public String title;
    public String outline;
    public boolean reasoning;
    public ExtraParams extraParams;

    @Override
    public String toString() {
        return "RequestParamOutlineDto{" +
                "createType=" + createType +
                ", topicType=" + topicType +
                ", title='" + title + '\'' +
                ", extraParams=" + extraParams +
                ", outline='" + outline + '\'' +
                '}';
    }
}
