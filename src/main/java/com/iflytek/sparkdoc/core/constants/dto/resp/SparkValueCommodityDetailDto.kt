/*
 * Holds one commodity detail response as a mutable record, with prices, points, stock, limits and
 * time fields, each nullable and extending BaseVo.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor. The generated
 * equals, hashCode and copy cover all listed properties. Because they are var, changing one after
 * storing the object in a hash-based collection changes its hash code.
 */
data class SparkValueCommodityDetailDto(
    var id: Long? = null,
    var name: String? = null,
    var category: String? = null,
    var modifyTime: Long? = null,
    var createTime: Long? = null,
    var isVirtual: Boolean? = null,
    var originalPrice: Int? = null,
    var price: Int? = null,
    var firstPrice: Int? = null,
    var firstTimeDuration: Int? = null,
    var effectiveCondition: String? = null,
    var startTime: Long? = null,
    var endTime: Long? = null,
    var description: String? = null,
    var enable: Boolean? = null,
    var clients: String? = null,
    var tags: String? = null,
    var stock: Int? = null,
    var quantityLimit: Int? = null,
    var purchaseTimeLimit: Int? = null,
    var sort: Int? = null,
    var expirationDate: Int? = null,
    var pointsType: Int? = null,
    var points: Int? = null,
    var originalPoints: Int? = null
) : BaseVo()
