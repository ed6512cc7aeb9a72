package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;

/**
 * 创建文档额外内容
 */
public class VoDocCreateExtDto extends VoDocCreateDto {

    /**
     * 文档创建来源
     */
    public int sourceType;
}
