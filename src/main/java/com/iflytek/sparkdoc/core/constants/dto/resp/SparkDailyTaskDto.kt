/*
 * Data holder extending BaseVo for daily invite and share task state.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

/**
 * Every parameter defaults to 0, so Kotlin also generates a no-argument constructor on the JVM.
 */
data class SparkDailyTaskDto(
    var inviteButtonStatus: Int = 0,
    var todayInviteCount: Int = 0,
    var receiveCount: Int = 0,
    var shareButtonStatus: Int = 0
) : BaseVo()
