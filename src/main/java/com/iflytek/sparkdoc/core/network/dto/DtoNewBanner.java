/*
 * Describes one banner or notice entry with its URL, action, display text, id, priority and close
 * flag, read through public fields.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoNewBanner extends BaseVo {
    public static final int TAG_H5 = 2001;
    public static final int TAG_NATIVE = 2002;

    /**
     * action :
     * intervalTime :
     * text :
     * type : 0
     * id : ga655f64f80fa4f21a54b41919f19623a
     * tag : 1
     * noticeName : 测评
     * priorityLevel : 1
     * closeAble : true
     */

    public String bannerUrl;
    public String action;
    /**
     * The numeric and boolean fields are boxed, so each stays null rather than 0 or false when
     * never assigned.
     */
    public Long intervalTime;
    public String text;
    public Long type;
    public String id;
    public Long tag;
    public String noticeName;
    public Long priorityLevel;
    public Boolean closeAble;

    @Override
    public String toString() {
        return "DtoNewBanner{" +
                "bannerUrl='" + bannerUrl + '\'' +
                ", action='" + action + '\'' +
                ", type=" + type +
                ", id='" + id + '\'' +
                ", noticeName='" + noticeName + '\'' +
                '}';
    }
}
