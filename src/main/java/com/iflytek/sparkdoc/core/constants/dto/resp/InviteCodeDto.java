/*
 * Response body carrying one string, the invite code, which its getter returns as is.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * The user's invite code (/api/user/user/invite/code).
 */
public class InviteCodeDto extends BaseVo {
    public String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }
}
