/*
 * Plain holder of public fields: a file id, a Gson array of ops, text content, an annotation group
 * id and a reply id.
 */
package com.iflytek.sparkdoc.core.constants.requests;

import com.google.gson.JsonArray;

public class AnnotationCreateVm {
    public String fid;
    public JsonArray ops;
    public String content;
    public String annotationGid;
    public String replyId;
}
