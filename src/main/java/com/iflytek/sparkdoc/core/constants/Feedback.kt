/*
 * Feedback payload extending BaseVo; every field except from starts null, so callers set only the
 * values they collect.
 */
package com.iflytek.sparkdoc.core.constants

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

data class Feedback(
    var from: String = "android",
    var contactInfo: String? = null,
    var suggestion: String? = null,
    var source: Int? = null,
    var fullTextGenerateSatisfaction: Int? = null,
    var aiProcessingSatisfaction: Int? = null,
    var complaintReportTypes: List<Int>? = null,

    ) : BaseVo() {
    companion object {
        /**
         * Returns a fresh instance with all defaults.
         */
        fun create() = Feedback()
    }
}
