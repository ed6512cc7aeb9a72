/*
 * Request body for creating an annotation: fid, content text, a JsonArray of ops, plus annotation
 * and reply ids.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.google.gson.JsonArray;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class AnnotationCreateDto extends BaseVo {
    public String fid;
    public String content;
    public JsonArray ops;
    //批注id
    public String annotationGid;
    public String replyId;
}
