/*
 * Mutable data holder for feedback fields, where from defaults to "android" and every other field
 * defaults to null.
 */
package com.iflytek.sparkdoc.core.constants.dto.req

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

data class FeedbackDto(
    var from: String = "android",
    var contactInfo: String? = null,
    var suggestion: String? = null,
    var source: Int? = null,
    var fullTextGenerateSatisfaction: Int? = null,
    var aiProcessingSatisfaction: Int? = null,
    var complaintReportTypes: List<Int>? = null
) : BaseVo() {
    companion object {
        /**
         * Returns an instance with only from set; the remaining fields stay null until assigned.
         */
        fun create(): FeedbackDto {
            return FeedbackDto()
        }
    }
}
