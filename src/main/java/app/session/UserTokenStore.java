/*
 * Keeps the user token in memory and as JSON under "user_token" in default preferences.
 * getInstance reparses only when the stored JSON changed. saveToken writes both copies and resets
 * the refresh interceptor's flag. getInstance, loadToken and saveToken are synchronized.
 */
package app.session;

import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import app.util.HttpRequestUtils;

import app.util.PrefsStore;

import app.net.token.TokenRefreshInterceptor;

public class UserTokenStore {

    public static volatile UserTokenStore instance;
    /**
     * An empty token is used until the first load.
     */
    public DtoUserToken token = new DtoUserToken();
    /**
     * Starts as "", which never equals the stored JSON or its "{}" default, so the first load
     * always parses.
     */
    public String tokenJson = "";

    public static synchronized UserTokenStore getInstance() {
        if (instance == null) {
            instance = new UserTokenStore();
        }
        return instance.loadToken();
    }

    public String getAccessToken() {
        // Returns "" when the token is null.
        if (token != null) {
            return token.accessToken;
        } else {
            return "";
        }
    }

    public String getRefreshToken() {
        return token.refreshToken;
    }

    public DtoUserToken getToken() {
        return token;
    }

    public final synchronized UserTokenStore loadToken() {
        String json = PrefsStore.getDefault().getString("user_token", "{}");
        if (!tokenJson.equals(json)) {
            tokenJson = json;
            token = HttpRequestUtils.fromJson(json, DtoUserToken.class);
        }
        return this;
    }

    public synchronized void saveToken(DtoUserToken dtoUserToken) {
        // tokenJson is left as it was, so the next loadToken reparses whatever JSON was just
        // written.
        token = dtoUserToken;
        String json = HttpRequestUtils.toJson(dtoUserToken);
        PrefsStore.getDefault().putString("user_token", json);
        TokenRefreshInterceptor.resetRefreshingFlag();
    }


}
