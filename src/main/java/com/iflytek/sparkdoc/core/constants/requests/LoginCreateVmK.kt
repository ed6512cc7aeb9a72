/*
 * Login request fields with string defaults, extending BaseVo; fromDefault returns an all-default
 * instance.
 */
package com.iflytek.sparkdoc.core.constants.requests

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

import app.util.ChannelInfo

data class LoginCreateVmK(
    var login: String?  = "",
    var code: String?   = "",
    var from: String   = "IFLYNOTE_Android",
    var loginType: String?   = "",
    var eeUid: String?   = "",
    var channel: String   = ("Android|" + ChannelInfo.helper.getChannelInfo().channelName),
): BaseVo() {
    companion object {
        fun fromDefault() = LoginCreateVmK()
    }
}
