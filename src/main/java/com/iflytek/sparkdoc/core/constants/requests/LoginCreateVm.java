/*
 * Plain holder of login request fields on top of BaseVo, whose from field starts as a fixed
 * Android client tag.
 */
package com.iflytek.sparkdoc.core.constants.requests;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class LoginCreateVm extends BaseVo {
    public String login;
    public String loginType;
    public String from = "IFLYNOTE_Android";
    public String code;
    public String eeUid;
}
