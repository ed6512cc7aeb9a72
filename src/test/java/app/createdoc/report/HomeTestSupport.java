package app.createdoc.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.core.network.dto.DtoUserSettings;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.callback.ApiCallback;
import app.repo.FsRepo;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the home part: a signed-in user on the stub server, and waiting on the looper. */
public final class HomeTestSupport {

    /** Signs a phone in on the server with its SMS code and hands the token to the app. */
    public static DtoUserToken login(String mobile) throws Exception {
        // Each test starts the stub server and points the app's host at it before anything is
        // requested.
        StubServerRule.startAndPointAppAtIt();
        // Each test has a fresh application: drop what the app's singletons kept from the last one.
        app.realm.RealmManager.getInstance().closeLocalRealm();
        // Drop the toast the app kept, so lastToast cannot return a toast from an earlier test.
        app.util.ToastUtils.toast = null;
        DtoUserToken token = AiTestSupport.login(mobile);
        AtomicBoolean done = new AtomicBoolean();
        // The settings reply must have arrived before a screen opens; onFinally is where the wait
        // ends.
        FsRepo.getUserSettings(token.accessToken, new ApiCallback<BaseDto<DtoUserSettings>>() {
            @Override
            public void onFinally() {
                done.set(true);
            }
        });
        waitFor(done::get);
        return token;
    }

    /** The text of the last toast the app showed (its own toast layout), or null. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The app's toasts use their own layout, where the text is in the view with the message
        // id; plain toasts fall back to the shadow's text.
        android.widget.TextView message = toast.getView() == null ? null : toast.getView().findViewById(ui.res.ViewIds.message);
        return message != null ? message.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds with an AssertionError, so a condition that never holds fails
        // the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper delivers posted replies; the sleep gives the network threads
            // time to post the next ones.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen the activity starts, waited for. */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept in the array while
        // the wait checks it.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private HomeTestSupport() {
    }
}
