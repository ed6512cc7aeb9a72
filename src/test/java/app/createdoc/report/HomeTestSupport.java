package app.createdoc.report;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.network.dto.DtoUserSettings;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.callback.ApiCallback;
import app.repo.FsRepo;
import app.session.UserManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the home part: a signed-in user on the stub server, and waiting on the looper. */
public final class HomeTestSupport {

    /** Signs a phone in on the server with its SMS code and hands the token to the app. */
    public static DtoUserToken login(String mobile) throws Exception {
        StubServerRule.startAndPointAppAtIt();
        // Each test has a fresh application: drop what the app's singletons kept from the last one.
        app.util2.PrefsStore.cache.clear();
        app.realm.RealmManager.getInstance().closeLocalRealm();
        app.util2.ToastUtils.toast = null;
        // The user has agreed to the privacy notice, as the start screens record it.
        app.util2.PrefsStore.getDefault().putBoolean3("PRIVACY_ALREADY_AGREE", true);
        OkHttpClient client = new OkHttpClient();
        post(client, "/api/user/user/v2/sms/code", "{\"mobile\":\"" + mobile + "\"}");
        String code = AccountRoutes.lastSmsCode(StubServer.running(), mobile);
        String body = post(client, "/api/user/user/login", "{\"login\":\"" + mobile + "\",\"code\":\"" + code + "\"}");
        JsonObject data = new Gson().fromJson(body, JsonObject.class).getAsJsonObject("data");
        DtoUserToken token = new Gson().fromJson(data, DtoUserToken.class);
        UserManager.getInstance().setToken(token);
        AtomicBoolean done = new AtomicBoolean();
        FsRepo.getUserSettings(token.accessToken, new ApiCallback<BaseDto<DtoUserSettings>>() {
            @Override
            public void onFinally() {
                done.set(true);
            }
        });
        waitFor(done::get);
        return token;
    }

    private static String post(OkHttpClient client, String path, String json) throws Exception {
        Request request = new Request.Builder().url(UrlBSHost.URL_HOST + path)
                .post(RequestBody.create(json, MediaType.parse("application/json"))).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The text of the last toast the app showed (its own toast layout), or null. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        android.widget.TextView message = toast.getView() == null ? null : toast.getView().findViewById(n4.ViewIds.message);
        return message != null ? message.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private HomeTestSupport() {
    }
}
