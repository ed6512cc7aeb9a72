/*
 * Exercises the app's HTTP client token handling against a stub server that is started before each
 * test. The sign-in requests an SMS code for a new phone number, reads that code back through
 * AccountRoutes, logs in, and saves the returned pair in UserTokenStore so later requests carry
 * it. Each test then changes the server's view of that user's tokens (expired, revoked, or
 * replaced by a newer pair) and makes one request. It checks the reply code, the stored access
 * token, or whether the user is still signed in. Sign-out and callbacks run on the main looper, so
 * idleUntil pumps it with a bounded wait.
 */
package app.net;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.api.LoginApi;
import app.api.UserApi;
import app.callback.ApiCallback;
import app.net.token.TokenRefreshInterceptor;
import app.repo.LoginRepo;
import app.repo.UserRepo;
import app.session.UserManager;
import app.session.UserTokenStore;
import app.util.HttpRequestUtils;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.core.constants.dto.req.LoginCreateVmDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.InviteCodeDto;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's HTTP client against the server in stubs/server: the sign-in header goes with every
 * request; an expired (40102) or replaced (40105) access token is renewed and the request sent
 * again; a revoked session (40103) or a refresh token that no longer holds (40106) signs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TokenRefreshTest {

    /**
     * Static, so it keeps counting across every test in the class and each sign-in gets its own
     * number: first 13900000001, then 13900000002. The %04d pad gives four digits, and numbers
     * past 9999 come out longer.
     */
    private static final AtomicInteger phones = new AtomicInteger();

    /**
     * Kept so tests can change this user's tokens through the AccountRoutes hooks.
     */
    private StubServer server;
    private DtoUserToken signedIn;

    /** Signs in the way the login screen does: SMS code, then login with it. */
    @Before
    public void signIn() throws Exception {
        // Must run before any ServiceCreator call, so the client already points at the stub
        // server.
        StubServerRule.startAndPointAppAtIt();
        server = StubServer.running();
        String mobile = "1390000" + String.format("%04d", phones.incrementAndGet());
        ServiceCreator.create(LoginApi.class)
                .getLoginVerifyCode(HttpRequestUtils.stringToRequestBody(
                        "{\"mobile\":\"" + mobile + "\",\"type\":\"login\",\"from\":\"IFLYNOTE_ANDROID\"}"))
                .blockingFirst();
        // Starts from the DTO's defaults, then sets the phone, the code read back from the server,
        // and the "code" login type.
        LoginCreateVmDto dto = LoginCreateVmDto.Companion.fromDefault();
        dto.setLogin(mobile);
        dto.setCode(AccountRoutes.lastSmsCode(server, mobile));
        dto.setLoginType("code");
        BaseDto<JsonElement> reply = new LoginRepo().loginWithDto(dto).blockingFirst();
        // The server's message is the assertion text, so a failed login shows its reason.
        assertEquals(reply.getMessage(), 0, reply.getCode());
        // The data element is serialized back to a string and parsed as DtoUserToken, which
        // supplies the uid and the access token the tests compare against.
        signedIn = HttpRequestUtils.fromJson(reply.getData().toString(), DtoUserToken.class);
        UserTokenStore.getInstance().saveToken(signedIn);
    }

    /**
     * blockingFirst waits on the test thread for the first reply. The method returns the reply's
     * code, and 0 counts as success in these tests.
     */
    private int userInfoCode() {
        return ServiceCreator.create(UserApi.class).getUserInfo().blockingFirst().getCode();
    }

    @Test
    public void requestsCarryTheSignedInToken() {
        assertEquals(0, userInfoCode());
    }

    @Test
    public void expiredAccessTokenIsRenewedAndTheRequestSentAgain() {
        // The flag is false here and true in refreshTokenThatNoLongerHoldsSignsOut, where renewal
        // then fails.
        AccountRoutes.expireTokens(server, signedIn.uid, false);

        assertEquals(0, userInfoCode());
        // A changed stored token shows the retried request went out with a renewed token.
        assertNotEquals(signedIn.accessToken, UserTokenStore.getInstance().getAccessToken());
    }

    @Test
    public void replacedAccessTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        // Another request renewed the pair while this one still carries the first access token.
        DtoUserToken second = TokenRefreshInterceptor.requestNewToken().getData();
        // The JSON round-trip gives an independent copy, so setting its access token leaves second
        // untouched. The store then holds the newer refresh token together with the first access
        // token.
        DtoUserToken stale = HttpRequestUtils.fromJson(HttpRequestUtils.toJson(second), DtoUserToken.class);
        stale.accessToken = signedIn.accessToken;
        UserTokenStore.getInstance().saveToken(stale);

        assertEquals(0, userInfoCode());
        assertNotEquals(signedIn.accessToken, UserTokenStore.getInstance().getAccessToken());
    }

    @Test
    public void revokedSessionSignsOutToTheMainScreen() throws Exception {
        // Revoking the session gives 40103, which signs out instead of renewing.
        AccountRoutes.revokeTokens(server, signedIn.uid);
        AtomicBoolean done = new AtomicBoolean();

        // Only onFinally is overridden: it flags the end of the request whatever the outcome, and
        // the test then checks the sign-out.
        new UserRepo().generateInviteCode(new ApiCallback<BaseDto<InviteCodeDto>>() {
            @Override
            public void onFinally() {
                done.set(true);
            }
        });

        assertTrue(idleUntil(done::get));
        assertFalse(UserManager.getInstance().isLoggedIn());
        Application app = RuntimeEnvironment.getApplication();
        // The sign-out starts the main screen from the application context, so the intent is read
        // from the application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.iflytek.sparkdoc.main.activity.MainNewActivity", next.getComponent().getClassName());
    }

    @Test
    public void refreshTokenThatNoLongerHoldsSignsOut() throws Exception {
        AccountRoutes.expireTokens(server, signedIn.uid, true);

        // The failed renewal leaves the original 40102 reply as the result rather than a retried
        // success.
        assertEquals(40102, userInfoCode());
        // The sign-out is handed to the main thread after the failed renewal.
        assertTrue(idleUntil(() -> !UserManager.getInstance().isLoggedIn()));
    }

    /** The callbacks and the sign-out run on the main thread: let it work until the condition holds. */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 50 ms sleep then a main-looper idle, about 10 seconds. The sleep
        // gives network threads time to post work, and the idle then runs it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop; false means the wait timed out.
        return condition.getAsBoolean();
    }
}
