/*
 * Common material fields (id, title, content, creator, create time) shared by article and
 * paragraph models.
 */
package com.iflytek.sparkdoc.core.constants.model;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class MaterialBaseInfo extends BaseVo {
    public String content;
    public String createTime;
    public Object creator;
    public String id;
    public String title;
}
