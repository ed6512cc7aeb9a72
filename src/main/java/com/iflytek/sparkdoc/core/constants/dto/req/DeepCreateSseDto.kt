/*
 * Mutable data holder for creation parameters; since every field has a default, create() can
 * return an instance to fill in.
 */
package com.iflytek.sparkdoc.core.constants.dto.req

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams

data class DeepCreateSseDto(
    var createType: Int = 0,
    var fid: String? = null,
    var chatId: String? = null,
    var topicType: Int = 0,
    var subTopicType: Int? = null,
    var advancedMode: Boolean = false,
    var element: ExtraParams? = null
) : BaseVo() {
    companion object {
        /**
         * Same as the no-argument constructor: createType and topicType 0, advancedMode false,
         * other fields null.
         */
        fun create(): DeepCreateSseDto {
            return DeepCreateSseDto()
        }
    }
}
