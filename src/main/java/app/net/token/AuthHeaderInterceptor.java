/*
 * Rebuilds each outgoing request with the headers from HttpRequestUtils.buildHeaders for the
 * current access token; Request.Builder.headers replaces all existing headers rather than adding
 * to them.
 */
package app.net.token;

import androidx.annotation.NonNull;

import app.session.UserManager;

import app.util.HttpRequestUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthHeaderInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        String accessToken = UserManager.getInstance().getAccessToken();
        Request chainRequest = chain.request().
                newBuilder().headers(HttpRequestUtils.buildHeaders(accessToken)).
                build();
        return chain.proceed(chainRequest);
    }

}
