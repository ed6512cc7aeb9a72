/*
 * Drives account deletion under Robolectric for a signed-in user, starting from the account screen
 * that MineAccountTest opens. Tapping the delete entry loads a web page whose URL carries a
 * session id, and the test checks that id against the stub server's cancel-session table. It then
 * acts as the page by calling the registered bridge object directly. The first event case must
 * leave the user signed in with no dialog shown. The deletion-success case shows a dialog whose
 * confirm button signs out and starts the main screen.
 */
package app.mine;

import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.JsBridge;
import app.session.UserManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account deletion: the page opens with the server's cancel session; the account page's
 * bridge events that report the account gone log out, any other event does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MineUnregisterTest {

    @Test
    public void theDeletionPageLogsOutOnItsEvent() throws Exception {
        AiTestSupport.login("13800138341");
        MineContainerActivity activity = MineAccountTest.openAccount();
        // The masked phone appearing shows the account data has loaded before the entry is tapped;
        // 13800138341 keeps its first three and last four digits: 138****8341.
        AiTestSupport.waitFor("the account's phone", () -> "138****8341".equals(MineAccountTest.value(activity, R.id.mdtv_tel)));
        AiTestSupport.tap(activity.findViewById(R.id.mdtv_unregister));
        AiTestSupport.waitFor("the deletion page", () -> activity.findViewById(R.id.wb_content) != null);
        WebView web = activity.findViewById(R.id.wb_content);
        AiTestSupport.waitFor("the page with the session", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://account.example/pass/mobile/del?aid=YOUR_APP_ID&sid="));
        // Takes everything after "sid=": indexOf finds the start of the key, and 4 skips its four
        // characters.
        String sid = url.substring(url.indexOf("sid=") + 4);
        // The table is read while holding the store's monitor, so the lookup cannot interleave
        // with other code that synchronizes on the same store object.
        synchronized (StubServer.running().store()) {
            assertTrue(StubServer.running().store().<Long>table("cancelSessions").containsKey(sid));
        }

        // As the page calls window.ifly_account_js_bridge.JSCall(name, data):
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("ifly_account_js_bridge");
        // An event whose case is "cancel": after settling, there must be no sign-out and no
        // dialog.
        bridge.JSCall("sidInvalid", "{\"case\":\"cancel\"}");
        AiTestSupport.settle(200);
        // A null latest dialog also fails instanceof, so this holds whether or not any dialog was
        // ever shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(UserManager.getInstance().isGuest());

        bridge.JSCall("sidInvalid", "{\"case\":\"delDataSuc\"}");
        // Only the "delDataSuc" case brings up the dialog, and the sign-out waits for its positive
        // button.
        AiTestSupport.waitFor("the deleted dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AiTestSupport.settle(200);
        assertTrue(UserManager.getInstance().isGuest());
        Intent main = shadowOf(activity).getNextStartedActivity();
        // The main screen is compared by class name as a string.
        assertEquals("com.iflytek.sparkdoc.main.activity.MainNewActivity", main.getComponent().getClassName());
    }
}
