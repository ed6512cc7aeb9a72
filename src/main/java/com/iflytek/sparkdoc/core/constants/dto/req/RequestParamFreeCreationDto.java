/*
 * Request parameters for free creation, with defaults filled in so that a bare instance already
 * carries a create type and a non-empty title.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class RequestParamFreeCreationDto extends BaseVo {
    public String fid;//文档id，非必填
    /**
     * Defaults to the FREE_2_CONTENT type code from ContentCreateType; callers can overwrite it.
     */
    public Integer createType = ContentCreateType.FREE_2_CONTENT.getType();
    public Integer topicType;
    public String title = "\u65e0";
    public String task;
    public String objectId;
    public boolean regenerate = false;
    public boolean isPersonal = false;
    public Integer creationType;
    public boolean reasoning;
    public ExtraParams extraParams;
}
