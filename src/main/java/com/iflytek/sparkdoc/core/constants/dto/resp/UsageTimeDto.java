package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * Free-use quota of one feature (/api/spark/data/usageTimes): whether it may still be used.
 */
public class UsageTimeDto extends BaseVo {
    public boolean enable;

    public boolean getEnable() {
        return enable;
    }
}
