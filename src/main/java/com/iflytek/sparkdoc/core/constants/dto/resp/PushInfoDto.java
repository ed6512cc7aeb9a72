/*
 * Two public boolean push flags, both false until written, with no accessors or logic.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class PushInfoDto extends BaseVo {
    public boolean isPush;
    public boolean vipPush;

    public PushInfoDto() {
    }
}
