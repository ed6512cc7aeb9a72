/*
 * Describes an HTTP request as data: header and parameter maps, a URL, a method (GET by default)
 * and an optional body.
 */
package com.iflytek.sparkdoc.core.constants.dto.req

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo
import java.util.HashMap

data class TraditionUrlRequestDto(
    var headers: HashMap<String, String> = hashMapOf(),
    var params: HashMap<String, String> = hashMapOf(),
    var url: String? = null,
    var method: String = "GET",
    var body: String? = null,
) : BaseVo() {
    companion object {
        /**
         * JvmStatic lets Java call TraditionUrlRequestDto.create() directly, without going through
         * Companion.
         */
        @JvmStatic
        fun create(): TraditionUrlRequestDto {
            return TraditionUrlRequestDto()
        }
    }
}
