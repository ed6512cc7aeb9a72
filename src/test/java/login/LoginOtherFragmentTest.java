/*
 * Drives the phone login fragment of LoginActivity under Robolectric against a stub server, using
 * a fresh random phone number for each test. setUp builds the activity, fills the phone field and
 * ticks the privacy box. Each test then clicks the fragment's views and polls with waitFor, which
 * idles the main looper between checks because the server answers on other threads. Results are
 * read from the server's recorded accounts and codes, the token store, prefs, the last toast, and
 * the loading dialog's private Dialog field. The helpers use root, so they only work after setUp
 * has run.
 */
package login;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.login.activity.LoginActivity;
import com.iflytek.sparkdoc.login.views.LoginEditTextView;
import com.iflytek.sparkdoc.views.dialog.LoginMoreEnterpriseDialog;
import com.iflytek.sparkdoc.views.loading.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.event.EventEmitter;
import app.session.UserManager;
import app.session.UserTokenStore;
import app.util.PrefsStore;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password and SMS login on LoginActivity's LoginOtherFragment against the server, with its
 * error paths: a wrong code, a wrong password, and the pick among a phone's several accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOtherFragmentTest {

    private StubServer server;
    private String phone;
    private LoginActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        // This runs before the activity is built, so the requests the activity makes go to this
        // server.
        StubServerRule.startAndPointAppAtIt();
        server = StubServer.running();
        // Eight random digits, zero-padded after 139, make an 11-digit number; nextInt returning
        // 42 gives 13900000042. A new number per run keeps each test's accounts and codes apart
        // from any already on the server.
        phone = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        PrefsStore.getDefault().putBoolean("PRIVACY_ALREADY_AGREE", true);
        // The SMS test depends on this flag being false when it asserts that no activity was
        // started after login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("key_jump_main_flag", false);
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Idling lets the pending fragment transaction run, so findFragmentByTag below can find
        // the fragment and its view.
        shadowOf(Looper.getMainLooper()).idle();
        root = activity.getSupportFragmentManager().findFragmentByTag("login_other_fragment").getView();
        ((LoginEditTextView) root.findViewById(R.id.login_tel)).setText(phone);
        // The box is clicked once here, so every login attempt in these tests starts with privacy
        // ticked.
        root.findViewById(R.id.check_privacy).performClick();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds; fail throws an AssertionError, which is the only way out of
        // the loop other than the condition holding.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + lastToast());
            }
            // Each pass idles the looper first, so callbacks posted from server threads run before
            // the condition is checked again.
            Thread.sleep(20);
        }
    }

    /** The text of the last toast (the app's toasts carry their text in their own view). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // If the toast has a custom ViewGroup, the first non-empty TextView in it is used;
        // otherwise the text the shadow recorded is used.
        return toast.getView() instanceof ViewGroup ? firstText((ViewGroup) toast.getView()) : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches depth-first in child order. An empty TextView is skipped, and a nested group's
     * result only counts when it is non-null, so the search goes on to later siblings. Returns
     * null if no text is found.
     */
    private static String firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
                return ((TextView) child).getText().toString();
            }
            if (child instanceof ViewGroup) {
                String text = firstText((ViewGroup) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private String requestSmsCode() throws InterruptedException {
        LoginEditTextView codeInput = root.findViewById(R.id.login_code);
        // The send-code button tv_code sits inside the code input view, so it is looked up on that
        // view.
        codeInput.findViewById(R.id.tv_code).performClick();
        // Polls until the server has recorded a code for this phone; the second call then reads
        // that code.
        waitFor(() -> AccountRoutes.lastSmsCode(server, phone) != null);
        return AccountRoutes.lastSmsCode(server, phone);
    }

    private void loginWithCode(String code) {
        ((LoginEditTextView) root.findViewById(R.id.login_code)).setText(code);
        root.findViewById(R.id.tv_login).performClick();
    }

    private void loginWithPassword(String password) {
        // Clicking tv_pwd first switches the fragment to password mode, and only then is the
        // password field filled.
        root.findViewById(R.id.tv_pwd).performClick();
        ((LoginEditTextView) root.findViewById(R.id.login_pwd)).setText(password);
        root.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void smsLoginSignsTheUserInAndTellsTheApp() throws Exception {
        AtomicBoolean told = new AtomicBoolean();
        // The listener stores the Boolean carried by the event, so told stays false if the event
        // is never emitted or carries false.
        EventEmitter.instance.on("key_event_login_update", (Boolean b) -> told.set(b));
        loginWithCode(requestSmsCode());
        // The activity finishing is the signal that the login flow has completed.
        waitFor(() -> activity.isFinishing());

        List<AccountRoutes.User> accounts = AccountRoutes.accounts(server, phone);
        // A new number logged in by SMS must end up with exactly one account on the server.
        assertEquals(1, accounts.size());
        assertEquals(accounts.get(0).uid, (long) UserTokenStore.getInstance().getToken().uid);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(phone, PrefsStore.getDefault().getString("tel_login_success"));
        assertTrue(told.get());
        // asked from a guest action: back to it, not to a new main screen
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String code = requestSmsCode();
        // This always sends a six-digit code that differs from the real one: 000001 if the server
        // sent 000000, otherwise 000000.
        loginWithCode(code.equals("000000") ? "000001" : "000000");
        waitFor(() -> "验证码错误或已过期".equals(lastToast()));
        assertFalse(activity.isFinishing());
        // The login is treated as refused whether the access token is null or empty.
        assertTrue(UserTokenStore.getInstance().getAccessToken() == null || UserTokenStore.getInstance().getAccessToken().isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // The returned user's password is set directly on the server's record; null is passed as
        // the third argument.
        AccountRoutes.addEnterpriseAccount(server, phone, null).password = "secret123";
        loginWithPassword("secret124");
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLoadingEndsWhenTheAccountPickerOpens() throws Exception {
        // Two accounts on one phone with the same password lead the app to open the
        // login_more_enterprise picker.
        AccountRoutes.addEnterpriseAccount(server, phone, "甲公司").password = "secret123";
        AccountRoutes.addEnterpriseAccount(server, phone, "乙公司").password = "secret123";
        loginWithPassword("secret123");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("login_more_enterprise") != null);

        // The shown state of LoadingDialog's inner Dialog is only reachable through the private
        // field mLoadingDialog.
        java.lang.reflect.Field dialog = LoadingDialog.class.getDeclaredField("mLoadingDialog");
        dialog.setAccessible(true);
        assertFalse(((Dialog) dialog.get(activity.loadingDialog)).isShowing());
    }

    @Test
    public void theLoadingEndsWhenTheNetworkDropsBeforeTheAnswer() throws Exception {
        AccountRoutes.addEnterpriseAccount(server, phone, null).password = "secret123";
        loginWithPassword("secret124");
        java.lang.reflect.Field dialog = LoadingDialog.class.getDeclaredField("mLoadingDialog");
        dialog.setAccessible(true);
        // This is checked straight after the click with no idling, so the click itself must have
        // shown the dialog.
        assertTrue(((Dialog) dialog.get(activity.loadingDialog)).isShowing());
        // Clearing the active network info drops the network while the request is in flight. The
        // wrong-password toast is still awaited, and the dialog must then be closed.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertFalse(((Dialog) dialog.get(activity.loadingDialog)).isShowing());
    }

    @Test
    public void aPhoneWithSeveralAccountsLogsInToThePickedOne() throws Exception {
        AccountRoutes.addEnterpriseAccount(server, phone, "甲公司").password = "secret123";
        AccountRoutes.User second = AccountRoutes.addEnterpriseAccount(server, phone, "乙公司");
        second.password = "secret123";
        loginWithPassword("secret123");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("login_more_enterprise") != null);

        LoginMoreEnterpriseDialog pick = (LoginMoreEnterpriseDialog) activity.getSupportFragmentManager().findFragmentByTag("login_more_enterprise");
        RecyclerView list = pick.getDialog().findViewById(R.id.view_recyclelist_more_enterprise);
        // Without a measure and layout pass the RecyclerView has no child rows, and getChildAt
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Index 1 is expected to be the second account added; its name is checked before the row
        // is clicked.
        View row = list.getChildAt(1);
        assertEquals("乙公司", ((TextView) row.findViewById(R.id.tv_enterprise_name)).getText().toString());
        row.performClick();
        waitFor(() -> activity.isFinishing());
        // The stored token must belong to the picked account, not the first one.
        assertEquals(second.uid, (long) UserTokenStore.getInstance().getToken().uid);
    }
}
