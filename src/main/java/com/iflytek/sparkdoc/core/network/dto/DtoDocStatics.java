/*
 * Holds document statistics; each field starts at zero or false, so an unset field reads that way.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoDocStatics extends BaseVo {
    //文件数量
    public int fileNumber = 0;
    //文字数
    public long wordCount = 0;
    //检测结果
    public boolean safeMode = false;
    //一周内的文件更新数量
    public int lastWeekFileNumber = 0;
}
