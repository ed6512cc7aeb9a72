/*
 * Data holder extending BaseVo for a daily sign-in reply; message may be null.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

data class SparkDailySignDto(
    var message: String?,
    var consecutiveDays: Int,
    var isSign: Boolean,
) : BaseVo()
