/*
 * Holds one HTTP request's headers, params, URL, method and body as a BaseVo.
 */
package com.iflytek.sparkdoc.core.constants

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

import java.util.HashMap

data class TraditionUrlRequest(
    var headers: HashMap<String, String> = HashMap(),
    var params: HashMap<String, String>  = HashMap(),
    var url: String? = null,
    var method: String = "GET",
    var body: String? = null
) : BaseVo() {
    companion object {
        fun create() = TraditionUrlRequest()
    }
}
