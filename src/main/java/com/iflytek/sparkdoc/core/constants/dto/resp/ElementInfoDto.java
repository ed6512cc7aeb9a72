/*
 * Holds one element record as read from JSON: ids, two topic type codes, user id, creation and
 * modification times kept as strings, and two ExtraParams payloads; toString prints every field
 * for logging.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.google.gson.annotations.SerializedName;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class ElementInfoDto extends BaseVo {
    public String fid;
    public int topicType;

    public int subTopicType;
    public String uid;  // 用户id
    public String createTime;  // 创建时间

    public String modifyTime;  // 修改时间

    /**
     * Gson reads these two fields under the annotated keys, so renaming the Java field leaves the
     * JSON key unchanged.
     */
    @SerializedName("element")
    public ExtraParams element;
    @SerializedName("outline")
    public ExtraParams outline;

    @Override
    public String toString() {
        return "ElementInfoDto{" +
                "fid='" + fid + '\'' +
                ", topicType=" + topicType +
                ", subTopicType=" + subTopicType +
                ", element=" + element +
                ", outline=" + outline +
                ", uid='" + uid + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                '}';
    }
}
