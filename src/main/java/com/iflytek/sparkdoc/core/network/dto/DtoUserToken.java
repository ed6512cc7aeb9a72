/*
 * Holds a login result: the tokens, expiry values, uid, source label and login name, with flags
 * for new users and mobile binding. accessToken, refreshToken and login start empty,
 * needBindMobile starts null, and from has a fixed default.
 */
package com.iflytek.sparkdoc.core.network.dto;

import android.text.TextUtils;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoUserToken extends BaseVo {
    public String accessToken = "";
    public long expireTime;
    public String refreshToken = "";
    public int expiresIn;
    public String from = "IFLYNOTE_ANDROID";

    public String login = "";

    public long uid = 0;
    public boolean isNewUser = false;
    public String needBindMobile = null;

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so a subclass instance may compare equal, and a null argument yields
        // false.
        if (obj instanceof DtoUserToken) {
            DtoUserToken o = (DtoUserToken) obj;
            // Returns true only when no compared field differs. isNewUser is not compared, so two
            // tokens differing only there are equal. TextUtils.equals treats two nulls as equal.
            return !(
                    !TextUtils.equals(accessToken, o.accessToken) ||
                            expireTime != o.expireTime ||
                            uid != o.uid ||
                            !TextUtils.equals(refreshToken, o.refreshToken) ||
                            expiresIn != o.expiresIn ||
                            !TextUtils.equals(from, o.from) ||
                            !TextUtils.equals(login, o.login) ||
                            !TextUtils.equals(needBindMobile, o.needBindMobile)
            );
        }
        return false;
    }

    @Override
    public String toString() {
        return "DtoUserToken{" +
                "accessToken='" + accessToken + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", from='" + from + '\'' +
                ", login='" + login + '\'' +
                ", uid=" + uid +
                ", needBindMobile='" + needBindMobile + '\'' +
                '}';
    }
}
