/*
 * Mutable data holder for chat parameters; since every field has a default, create() can return an
 * instance to fill in.
 */
package com.iflytek.sparkdoc.core.constants.dto.req

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams

data class ChatSseDto(
    var chatId: String? = null,
    var topicType: Int = 0,
    var keywords: String? = null,
    var subTopicType: Int? = null,
    var extraParams: ExtraParams? = null
) : BaseVo() {
    companion object {
        /**
         * Same as the no-argument constructor: topicType 0, other fields null.
         */
        fun create(): ChatSseDto {
            return ChatSseDto()
        }
    }
}
