/*
 * Pairs a file id with the safety-chain string issued for it.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class SafetyChainMeetDto extends BaseVo {
    public String fid;
    public String safetyChain;
}
