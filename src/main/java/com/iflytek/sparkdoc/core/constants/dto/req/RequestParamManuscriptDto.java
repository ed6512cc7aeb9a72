/*
 * Request parameters for manuscript-based content creation, whose create type defaults to the
 * MANUSCRIPT_2_CONTENT code.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class RequestParamManuscriptDto extends BaseVo {
    public Integer createType = ContentCreateType.MANUSCRIPT_2_CONTENT.getType();
    public Integer topicType;
    public String title;
    /**
     * Starts false, so a new request is not a regeneration unless the caller sets it.
     */
    public boolean regenerate = false;
    public boolean reasoning;
    public ExtraParams extraParams;

    @Override
    public String toString() {
        return "RequestParamManuscriptDto{" +
                "createType=" + createType +
                ", topicType=" + topicType +
                ", title='" + title + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }
}
