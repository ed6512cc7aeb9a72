/*
 * Drives the activity web page in Robolectric and calls its bridge directly, through the
 * fragment's jsHandler.JSCall, with a command code and a JSON string. open() builds H5Activity
 * with the type, url and title extras and runs it through setup. It then returns the fragment
 * found under fragment_h5_tag. Each test then does one of three things on the running stub server
 * or in the session: publishes files, leaves the user a guest, or shares. It then waits for the
 * started activity, share sheet or toast that the command leads to. Every test logs in first, and
 * the download tests clear FileManager.baseDir before opening the page.
 */
package app.mine;

import android.content.Intent;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.function.h5.activity.H5Activity;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.h5.H5ActivityFragment;
import app.session.FileManager;
import app.session.UserManager;
import stubserver.ActivityRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity page (H5Activity, type "activity"): the page's own commands through its
 * bridge: download an activity's file and open it, share a text to WeChat through the open SDK,
 * and ask a guest to log in. The page runs no script here: the test calls the bridge as it would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MineH5ActivityTest {

    /**
     * Appended to UrlBSHost.URL_HOST both for the url extra and for the loaded-URL check, so the
     * two always agree.
     */
    private static final String PAGE = "/pages/activity-mobile/index.html";

    /**
     * Looks the fragment up by tag after setup; if no fragment carries fragment_h5_tag the cast
     * passes on null and the tests fail on first use of the page.
     */
    private static H5ActivityFragment open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("type", "activity").putExtra("url", UrlBSHost.URL_HOST + PAGE).putExtra("title", "活动");
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and its WebView has been given the URL before the lookup below.
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        return (H5ActivityFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_h5_tag");
    }

    @Test
    public void downloadOpensTheFileAndShareNeedsWeChat() throws Exception {
        AiTestSupport.login("13800138371");
        // Cleared so that FileManager does not reuse a folder held in the static field from an
        // earlier test's application; the saved file path checked below depends on it.
        FileManager.baseDir = null;
        H5ActivityFragment page = open();
        // The WebView shadow only records the URL passed to it and runs no script, which is why
        // the bridge is called by hand.
        assertEquals(UrlBSHost.URL_HOST + PAGE, shadowOf(page.pageWebView).getLastLoadedUrl());
        byte[] content = "活动总结的内容".getBytes(StandardCharsets.UTF_8);
        // The server holds the content for activity act7 under object id exports/a1b2.txt with the
        // display name 活动总结.txt; the saved file is expected to take the display name.
        ActivityRoutes.publishFile(StubServer.running(), "act7", "exports/a1b2.txt", "活动总结.txt", content, "text/plain");

        // Command 2000 takes activityId and objectId; the download finishes after the call
        // returns, so the test polls for the preview instead of asserting at once.
        page.jsHandler.JSCall(2000, "{\"activityId\":\"act7\",\"objectId\":\"exports/a1b2.txt\"}");
        // peek leaves the intent on the queue so the next line can take it with
        // getNextStartedActivity.
        AiTestSupport.waitFor("the preview of the file", () -> shadowOf(page.requireActivity()).peekNextStartedActivity() != null);
        Intent preview = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the saved file's path in key_file_path, and the checks below read
        // that file from disk.
        File saved = new File(preview.getStringExtra("key_file_path"));
        assertEquals("活动总结.txt", saved.getName());
        // The path must contain the activity id; the path itself serves as the failure message.
        assertTrue(saved.getPath(), saved.getPath().contains("act7"));
        // Encoded and decoded as UTF-8 on both ends, so a match of the Chinese text shows the body
        // was written byte for byte.
        assertEquals("活动总结的内容", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // Sharing a text: the channel sheet, then WeChat, which this device does not have.
        page.jsHandler.JSCall(2001, "{\"copyText\":\"https://example.com/activity\"}");
        // The share sheet is a dialog fragment on the page's child fragment manager, not the
        // activity's, under fragment_h5_share_tag.
        AiTestSupport.waitFor("the share sheet", () -> page.getChildFragmentManager().findFragmentByTag("fragment_h5_share_tag") != null);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) page.getChildFragmentManager().findFragmentByTag("fragment_h5_share_tag");
        // The channel button is found in the sheet's dialog window, since it is not part of the
        // activity's view tree.
        AiTestSupport.tap(sheet.getDialog().findViewById(R.id.tv_share_wechat));
        // Compared with the resource string rather than literal text, so only the toast's resource
        // id matters.
        AiTestSupport.waitFor("the no-WeChat notice", () -> page.getString(R.string.str_no_wechat).equals(MineTestSupport.toastText()));
        // The open SDK API object is expected to exist on the page even though the share did not
        // reach WeChat.
        assertNotNull(page.wxApi);
    }

    /**
     * Two naming cases in one activity: an object id with no extension whose display name supplies
     * one, and an object id whose last segment equals the display name.
     */
    @Test
    public void aFileWithNoExtensionOrUnderItsOwnNameOpensToo() throws Exception {
        AiTestSupport.login("13800138373");
        FileManager.baseDir = null;
        H5ActivityFragment page = open();
        byte[] content = "活动名单".getBytes(StandardCharsets.UTF_8);
        // An object id with no extension.
        ActivityRoutes.publishFile(StubServer.running(), "act8", "exports/c3d4", "活动名单.txt", content, "text/plain");
        page.jsHandler.JSCall(2000, "{\"activityId\":\"act8\",\"objectId\":\"exports/c3d4\"}");
        AiTestSupport.waitFor("the preview of the file", () -> shadowOf(page.requireActivity()).peekNextStartedActivity() != null);
        // The saved name comes from the display name 活动名单.txt, although the object id exports/c3d4
        // has no extension.
        File saved = new File(shadowOf(page.requireActivity()).getNextStartedActivity().getStringExtra("key_file_path"));
        assertEquals("活动名单.txt", saved.getName());

        // A file the server names just as it is stored.
        ActivityRoutes.publishFile(StubServer.running(), "act8", "exports/list.txt", "list.txt", content, "text/plain");
        // The first intent was already taken off the queue, so the next peek can only see the
        // preview of this second download.
        page.jsHandler.JSCall(2000, "{\"activityId\":\"act8\",\"objectId\":\"exports/list.txt\"}");
        AiTestSupport.waitFor("the preview of the second file", () -> shadowOf(page.requireActivity()).peekNextStartedActivity() != null);
        saved = new File(shadowOf(page.requireActivity()).getNextStartedActivity().getStringExtra("key_file_path"));
        assertEquals("list.txt", saved.getName());
        // Both files carry the same bytes; only the second is read back.
        assertEquals("活动名单", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        AiTestSupport.login("13800138372");
        // A login followed by logout leaves the session a guest before the page opens.
        UserManager.getInstance().logout();
        H5ActivityFragment page = open();
        // With no token the token command answers nothing, and the page asks for the login page.
        assertNull(page.jsHandler.JSCall(1000, "{\"type\":\"user\"}"));
        // The login screen starts after the command has returned null, so the test waits for it.
        AiTestSupport.waitFor("the login page", () -> shadowOf(page.requireActivity()).peekNextStartedActivity() != null);
        Intent login = shadowOf(page.requireActivity()).getNextStartedActivity();
        // Matched on the class name's suffix only; the class name is also the failure message.
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().endsWith("OneLoginActivity"));
    }
}
