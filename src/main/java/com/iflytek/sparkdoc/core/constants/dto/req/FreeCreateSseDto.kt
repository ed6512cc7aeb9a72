/*
 * Carries the request fields for a free-creation stream call, and every field has a default.
 */
package com.iflytek.sparkdoc.core.constants.dto.req

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

data class FreeCreateSseDto(
    var creationType: Int = 0,
    var keywords: String? = null,
    var chatId: String? = null,
    var regenerate: Boolean = false,
    var recordId: String? = null
) : BaseVo() {
    companion object {
        /**
         * Builds an all-default instance for callers to fill in.
         */
        fun create(): FreeCreateSseDto {
            return FreeCreateSseDto()
        }
    }
}
