/*
 * Keeps the current login token in memory and reloads it from shared preferences, where it is
 * stored as JSON under "user_token". Each get() call compares the stored text with the text it
 * last parsed and parses again only when they differ. setTokenInfo writes both the in-memory
 * object and the stored JSON, then resets the refresh interceptor's error flag.
 */
package com.iflytek.sparkdoc.core.user;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.core.network.interceptor.TokenRefreshInterceptor;
import com.iflytek.sparkdoc.utils.NetUtils;

public class TokenManager {
    private DtoRefreshToken mTokenInfo = new DtoRefreshToken();
    /**
     * Holds the JSON text behind mTokenInfo. It starts empty, so the first load always parses,
     * because a missing key yields "{}".
     */
    private String lastTokenInfoObj = "";
    private static final String KEY_TOKEN_REQ = "user_token";

    private static TokenManager sInstance = null;

    public static synchronized TokenManager get() {
        if (null == sInstance) {
            sInstance = new TokenManager();
        }

        // Runs on every get(), so a token written to preferences is picked up by the next caller.
        sInstance.loadTokenInfo();

        return sInstance;
    }

    private synchronized TokenManager loadTokenInfo() {
        String tokenInfo = SPUtils.getInstance().getString(KEY_TOKEN_REQ, "{}");
        if (!lastTokenInfoObj.equals(tokenInfo)) {
            lastTokenInfoObj = tokenInfo;
            mTokenInfo = NetUtils.getGson().fromJson(lastTokenInfoObj, DtoRefreshToken.class);
        }
        return this;
    }

    public void clearTokenInfo() {
        // Clears memory only. The stored JSON and lastTokenInfoObj are unchanged, so a later get()
        // keeps the empty object until the stored text changes.
        mTokenInfo = new DtoRefreshToken();
    }

    public String getAccessToken() {
        // Returns "" when the parsed object is null, instead of throwing.
        return (mTokenInfo == null) ? "" : mTokenInfo.accessToken;
    }

    public String getRefreshToken() {
        return mTokenInfo.refreshToken;
    }

    public DtoRefreshToken getTokenInfo() {
        return mTokenInfo;
    }

    public synchronized void setTokenInfo(DtoRefreshToken tokenInfo) {
        mTokenInfo = tokenInfo;
        String tokenInfoText = NetUtils.toJson(tokenInfo);
        SPUtils.getInstance().put(KEY_TOKEN_REQ, tokenInfoText);
        TokenRefreshInterceptor.resetTagRefreshError();
    }
}
