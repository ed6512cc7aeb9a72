/*
 * Request body for creating a document. The caller sets the folder fid, content type, suffix, name
 * and space type. ops starts as a Gson-parsed array holding a single insert of a line break, so a
 * new document opens with one empty line.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs.beans;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class VoDocCreate extends BaseVo {

    /**
     * 所在的文件夹fid
     */
    public String parentFid;
    /**
     * 文档内容类型
     */
    public String docType;
    /**
     * 文档后缀
     */
    public String suffix;
    /**
     * 文档名称
     */
    public String name;
    /**
     * 文档默认内容
     */
    public JsonArray ops = new JsonParser().parse("[{'insert':'\n'}]").getAsJsonArray();;
    /**
     * 空间类型
     */
    public int spaceType;

    @Override
    public String toString() {
        // ops is wrapped in single quotes here even though it prints as a JSON array.
        return "VoDocCreate{" +
                "parentFid='" + parentFid + '\'' +
                ", docType='" + docType + '\'' +
                ", suffix='" + suffix + '\'' +
                ", name='" + name + '\'' +
                ", ops='" + ops + '\'' +
                ", spaceType=" + spaceType +
                '}';
    }
}
