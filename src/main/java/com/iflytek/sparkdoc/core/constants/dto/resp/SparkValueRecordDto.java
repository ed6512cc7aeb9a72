/*
 * Holds one points record in public fields: ids, transaction type, point count, three long
 * timestamps, and the function or method it relates to. equals and hashCode use all thirteen
 * fields, so two records match only when every field matches, while compareTo orders by createTime
 * alone.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import android.text.TextUtils;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import app.util.CommonUtils;

import java.util.Objects;

public class SparkValueRecordDto extends BaseVo {

    public int id;
    public long uid;
    public String orderId;
    public String transactionType;
    public int points;
    public long createTime;
    public long expireTime;
    public long effectiveTime;
    public String consumeFunctionName;
    public String consumeFunctionId;
    public int produceMethodId;
    public String produceMethodName;
    public String description;

    /**
     * Equal createTime values return 0. Sorting with it orders by createTime
     * ascending, but it cannot tell equal records apart.
     */
    public int compareTo(SparkValueRecordDto o) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause. For a createTime of 100 against 200 it returns -1.
        return Long.compare(createTime, o.createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // SparkValueRecordDto, even with the same field values.
        if (o == null || getClass() != o.getClass()) return false;
        SparkValueRecordDto that = (SparkValueRecordDto) o;
        // Primitive ints compare with ==, strings with TextUtils.equals, which treats two nulls as
        // equal, and the long times through CommonUtils.isEqual.
        return id == that.id &&
                uid == that.uid &&
                points == that.points &&
                produceMethodId == that.produceMethodId &&
                TextUtils.equals(orderId, that.orderId) &&
                TextUtils.equals(transactionType, that.transactionType) &&
                CommonUtils.isEqual(createTime,that.createTime) &&
                CommonUtils.isEqual(expireTime , that.expireTime) &&
                CommonUtils.isEqual(effectiveTime , that.effectiveTime) &&
                TextUtils.equals(consumeFunctionName, that.consumeFunctionName) &&
                TextUtils.equals(consumeFunctionId, that.consumeFunctionId) &&
                TextUtils.equals(produceMethodName,that.produceMethodName) &&
                TextUtils.equals(description , that.description);
    }

    @Override
    public int hashCode() {
        // Uses the same thirteen fields as equals, so equal records get the same hash.
        // Objects.hash boxes the primitives and accepts null strings.
        return Objects.hash(id, uid, orderId, transactionType, points, createTime, expireTime, effectiveTime, consumeFunctionName, consumeFunctionId, produceMethodId, produceMethodName, description);
    }

    @Override
    public String toString() {
        // The long time fields are printed inside single quotes like the strings, so log output
        // shows them as quoted numbers.
        return "SparkValueRecordDto{" +
                "id=" + id +
                ", uid=" + uid +
                ", orderId='" + orderId + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", points=" + points +
                ", createTime='" + createTime + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", effectiveTime='" + effectiveTime + '\'' +
                ", consumeFunctionName='" + consumeFunctionName + '\'' +
                ", consumeFunctionId='" + consumeFunctionId + '\'' +
                ", produceMethodId=" + produceMethodId +
                ", produceMethodName='" + produceMethodName + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
