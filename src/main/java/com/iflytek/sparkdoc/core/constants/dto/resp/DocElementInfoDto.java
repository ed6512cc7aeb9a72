/*
 * Describes a document's generated element, its outline and its structured outline, along with
 * owner, timestamps, topic codes and generation flags. Gson maps the JSON keys named in
 * SerializedName onto the annotated fields.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

public class DocElementInfoDto extends BaseVo {
    public String fid;
    public int topicType; // 1-智能输入大纲 2-正文
    public int subTopicType; // 2-演讲稿 4-公文 5-智能节点 6-word转文档
    /**
     * Gson reads the element key into ExtraParams; the outline field below uses the same type.
     */
    @SerializedName("element")
    public ExtraParams element;
    @SerializedName("outline")
    public ExtraParams outline;
    public String uid;
    public String createTime;
    public String modifyTime;
    public boolean isPersonal;
    // 1-智能创作窗口的文档 2-自由创作的文档
    public Integer createType;

    /**
     * Kept as a raw JsonElement so that any JSON shape is accepted without a fixed class.
     */
    @SerializedName("structOutline")
    public JsonElement structOutline;

    public boolean reasoning;// 是否执行思考

    public boolean advancedMode; // 是否执行高级模式

    /**
     * Omits isPersonal, createType, structOutline and both mode flags.
     */
    @Override
    public String toString() {
        return "DocElementInfoDto{" +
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
