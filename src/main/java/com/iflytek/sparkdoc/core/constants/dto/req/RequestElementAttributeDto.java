/*
 * Request holder for element attributes that combines fid, an ExtraParams element, an outline
 * given either as plain text or as a JsonArray, and generation flags.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.google.gson.JsonArray;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class RequestElementAttributeDto extends BaseVo {
    public String fid;
    public ExtraParams element;
    public OutlineContentDto outline;
    public StructOutlineContentDto structOutline;
    /**
     * Boxed Integer, so it is null when absent, while the three boolean flags default to false.
     */
    public Integer createType;
    public String topicType;
    public String subTopicType;
    public boolean reasoning;
    public boolean isPersonal;
    public boolean advancedMode;

    public static class OutlineContentDto extends BaseVo{
        public String content;//大纲内容
    }
    public static class StructOutlineContentDto extends BaseVo{
        /**
         * 关键字，结构化大纲为json数组
         */
        public JsonArray content;
    }
}
