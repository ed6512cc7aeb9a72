/*
 * Request for editing a meeting transcript. The UPDATE_TYPE_TRANS_* constants list five string
 * codes for updateType, and the remaining fields supply the speaker, content or annotations such
 * an update uses.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class UpdateMeetTransContentDto extends BaseVo {
    //更新某个说话人名称
    public static final String UPDATE_TYPE_TRANS_SPEAKER_ONE = "1";
    //更新所有说话人对应名称
    public static final String UPDATE_TYPE_TRANS_SPEAKER_ALL = "2";
    //更新转写内容
    public static final String UPDATE_TYPE_TRANS_CONTENT = "3";
    //更新转写批注
    public static final String UPDATE_TYPE_TRANS_ANNOTATION = "4";
    //删除转写内容
    public static final String UPDATE_TYPE_TRANS_DELETE = "5";
    /**
     * All instance fields are public Strings with no defaults, so unset values are null.
     */
    public String fid;
    //修改后的更新转写内容
    public String content;
    //更新类型，见 UPDATE_TYPE_TRANS_*
    public String updateType;
    //说话人id
    public String id;
    //说话人prl
    public String prl;
    //转写批注
    public String annotations;

    @Override
    public String toString() {
        return "UpdateMeetTransContentDto{" +
                "fid='" + fid + '\'' +
                ", content='" + content + '\'' +
                ", updateType='" + updateType + '\'' +
                ", id='" + id + '\'' +
                ", prl='" + prl + '\'' +
                ", annotations='" + annotations + '\'' +
                '}';
    }
}
