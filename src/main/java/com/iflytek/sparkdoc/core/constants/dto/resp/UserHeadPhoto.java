/*
 * Describes one avatar choice with an id, URL, name, ordering, state and times, plus an isChecked
 * selection flag. Identity rests on id and headPhotoUrl alone: equals and hashCode use only those
 * two, so toggling isChecked or renaming never changes equality or the hash.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import app.util.CommonUtils;

import java.util.Objects;

public class UserHeadPhoto extends BaseVo{

    public Integer id;          // 头像ID
    public String headPhotoUrl; // 头像Url
    public String headphotoName;// 头像名称
    public Integer orderBy;       // 排序
    public Integer useState;       // 状态
    public String registrationTime;// 新建时间
    public String updateTime;   // 更新时间

    public boolean isChecked;   // 是否选中

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserHeadPhoto that = (UserHeadPhoto) o;
        return CommonUtils.isEqual(id, that.id) &&
                CommonUtils.isEqual(headPhotoUrl, that.headPhotoUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, headPhotoUrl);
    }

    @Override
    public String toString() {
        return "UserHeadPhoto{" +
                "id=" + id +
                ", headPhotoUrl='" + headPhotoUrl + '\'' +
                '}';
    }
}
