/*
 * Holds an access token and a refresh token with their expiry values; both token strings start
 * empty instead of null.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoRefreshToken extends BaseVo {
    public String accessToken = "";
    public long expireTime;
    public String refreshToken = "";
    public int expiresIn;

    @Override
    public String toString() {
        return "DtoRefreshToken{" +
                "accessToken='" + accessToken + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiresIn=" + expiresIn +
                '}';
    }
}
