package com.iflytek.sparkdoc.core.constants.requests

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

import o4.i_2

data class LoginCreateVmK(
    var login: String?  = "",
    var code: String?   = "",
    var from: String   = "IFLYNOTE_Android",
    var loginType: String?   = "",
    var eeUid: String?   = "",
    var channel: String   = ("Android|" + i_2.d.a().b()),
): BaseVo() {
    companion object {
        fun fromDefault() = LoginCreateVmK()
    }
}
