/*
 * Carries the login request fields, with text fields defaulting to empty strings rather than null.
 */
package com.iflytek.sparkdoc.core.constants.dto.req

import app.util.ChannelInfo
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

data class LoginCreateVmDto(
    var login: String? = "",
    var code: String? = "",
    var from: String = "IFLYNOTE_ANDROID",
    var loginType: String? = "",
    var eeUid: String? = "",
    var inviteCode: String? = "",
    var channel: String = "Android" + "|" + ChannelInfo.helper.getChannelInfo().channelName
) : BaseVo() {
    companion object {
        /**
         * Returns an instance built from the defaults, so the channel string, "Android", a pipe
         * and the ChannelInfo channel name, is computed again on each call.
         */
        fun fromDefault(): LoginCreateVmDto {
            return LoginCreateVmDto()
        }
    }
}
