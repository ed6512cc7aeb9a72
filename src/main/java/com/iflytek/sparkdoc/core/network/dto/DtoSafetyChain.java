/*
 * Pairs a request URL with the safety-chain string issued for it.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoSafetyChain extends BaseVo {

    public String requestUrl;
    public String safetyChain;
}
