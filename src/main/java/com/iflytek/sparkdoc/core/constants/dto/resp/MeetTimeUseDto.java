/*
 * One usage record for meeting time: id, name, amount used, time, expiry, action parameter and
 * consumption type, with value equality.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.Objects;

public class MeetTimeUseDto extends BaseVo {
    public int id;
    /**
     * The strings default to empty, so a fresh record compares and prints without nulls unless a
     * null is assigned later.
     */
    public String name = ""; // 名称
    public long duration; // 用量
    public String time = ""; //时间yyyy-MM-dd HH:mm:ss
    public String expiryDate = ""; // 过期时间yyyy-MM-dd HH:mm:ss
    public String actionParam = "";
    public String type = "";// 消费类型


    /**
     * Compares every field, and hashCode below hashes the same set, which keeps the two consistent
     * for use in hash sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MeetTimeUseDto that = (MeetTimeUseDto) o;
        return id == that.id &&
                duration == that.duration &&
                Objects.equals(name, that.name) &&
                Objects.equals(time, that.time) &&
                Objects.equals(expiryDate, that.expiryDate) &&
                Objects.equals(actionParam, that.actionParam) &&
                Objects.equals(type, that.type);

    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, duration, time, expiryDate, actionParam, type);
    }

    @Override
    public String toString() {
        // Leaves out actionParam and type.
        return "MeetTimeUseDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                ", time='" + time + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                '}';
    }
}
