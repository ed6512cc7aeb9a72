/*
 * Holds one banner as read from JSON: display data (name, picture, index), an active window given
 * as startTime and endTime strings, click behaviour (clickable, jumpType, jumpUrl), the target
 * clients, and creator and modifier audit fields; toString prints them all for logging.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class DtoBanner extends BaseVo {

    public String id;
    public int bannerType;
    public String name;
    public String pictureUrl;
    public String businessActivityId;
    public String startTime;
    public String endTime;
    public boolean active;
    public boolean clickable;
    public int jumpType;
    public String jumpUrl;
    public int index;

    public List<String> clients;
    public String createTime;

    public int creator;
    public String modifyTime;

    public int modifier;


    /**
     * Prints every field, but not in declaration order, so log output does not follow the field
     * order above.
     */
    @Override
    public String toString() {
        return "DtoBanner{" +
                "id='" + id + '\'' +
                ", bannerType=" + bannerType +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", businessActivityId='" + businessActivityId + '\'' +
                ", name='" + name + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", active=" + active +
                ", clickable=" + clickable +
                ", jumpType=" + jumpType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", clients=" + clients +
                ", createTime='" + createTime + '\'' +
                ", creator=" + creator +
                ", modifyTime='" + modifyTime + '\'' +
                ", modifier=" + modifier +
                ", index=" + index +
                '}';
    }
}
