/*
 * Shared base fields for material models: creator, title, content, creation time and id. The
 * article and paragraph models extend it.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class MaterialBaseInfoDto extends BaseVo {
    public Object creator;
    public String title;
    public String content;
    public String createTime;
    public String id;
}
