/*
 * Runs the export entry of a list row's more menu, reusing DocActionsTest's row and moreMenu
 * helpers, in three outcomes. A note with one line of content exports to a .docx that the test
 * opens as a zip to find the text in word/document.xml, and the preview activity is started on
 * that file. An office file exported while the host points to an unreachable address must take
 * down the loading dialog by the time the toast shows. An export that fails on the server ends
 * with its toast and no started screen.
 */
package app.createdoc.report;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import stubserver.DocRoutes;
import stubserver.FileRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exporting a note from the list: the export job polled to done, the download, the preview. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void exportingANoteDownloadsItsDocxAndOpensThePreview() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000501");
        // The note's content is a list of insert ops; one op of text with a trailing newline gives
        // a single paragraph.
        JsonArray ops = new JsonArray();
        JsonObject line = new JsonObject();
        line.addProperty("insert", "第一段正文\n");
        ops.add(line);
        String fid = DocRoutes.createNote(StubServer.running(), token.uid, null, "周报", ops).fid;
        HomeHostActivity activity = Robolectric.buildActivity(HomeHostActivity.class).setup().get();
        CreateFsListFragment list = activity.home.listFragment;
        HomeTestSupport.waitFor(() -> DocActionsTest.row(list, fid) != null);
        DocActionsTest.moreMenu(list, fid, list.getString(R.string.export));
        // awaitStarted waits until the activity starts a screen, which covers polling the export
        // job and the download.
        Intent[] started = {HomeTestSupport.awaitStarted(activity)};
        assertEquals(FilePreviewActivity.class.getName(), started[0].getComponent().getClassName());
        File file = new File(started[0].getStringExtra("key_file_path"));
        assertEquals("周报.docx", file.getName());
        // A .docx is a zip archive; its document.xml entry holds the body text, decoded here as
        // UTF-8.
        try (ZipFile docx = new ZipFile(file)) {
            String body = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
            assertTrue(body.contains("第一段正文"));
        }
        assertEquals("导出", started[0].getStringExtra("title"));
    }

    @Test
    public void anOfficeFileWhoseLinkCannotBeFetchedTakesTheLoadingDown() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000502");
        JsonObject office = new JsonObject();
        office.addProperty("name", "报价单");
        office.addProperty("suffix", "docx");
        // Office files are created through the API rather than DocRoutes, and the fid is read from
        // the "data" object of the answer.
        String fid = AiTestSupport.post("/api/fs/file/createOffice", office, token.accessToken)
                .getAsJsonObject("data").get("fid").getAsString();
        HomeHostActivity activity = Robolectric.buildActivity(HomeHostActivity.class).setup().get();
        CreateFsListFragment list = activity.home.listFragment;
        HomeTestSupport.waitFor(() -> DocActionsTest.row(list, fid) != null);
        // The connection is lost before the download link is asked for.
        String host = UrlBSHost.URL_HOST;
        // The static host is swapped only after the row has loaded, so the list itself loads
        // normally; finally restores the host for later tests.
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        try {
            DocActionsTest.moreMenu(list, fid, list.getString(R.string.export));
            // The loading dialog must be up right after the tap, before the request fails.
            assertTrue(loadingShown());
            HomeTestSupport.waitFor(() -> HomeTestSupport.lastToast() != null);
            assertFalse(loadingShown());
        } finally {
            UrlBSHost.URL_HOST = host;
        }
    }

    @Test
    public void anExportThatFailsOnTheServerEndsWithItsMessage() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000503");
        String fid = DocRoutes.createNote(StubServer.running(), token.uid, null, "失败的", new JsonArray()).fid;
        // Makes the stub server fail this user's export jobs.
        FileRoutes.failExports(token.uid);
        HomeHostActivity activity = Robolectric.buildActivity(HomeHostActivity.class).setup().get();
        CreateFsListFragment list = activity.home.listFragment;
        HomeTestSupport.waitFor(() -> DocActionsTest.row(list, fid) != null);
        DocActionsTest.moreMenu(list, fid, list.getString(R.string.export));
        HomeTestSupport.waitFor(() -> "导出失败".equals(HomeTestSupport.lastToast()));
        // Null means neither the preview nor any other screen was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Finds any showing dialog that contains the loading text view, which identifies the loading
     * dialog without checking its class.
     */
    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.loading_text) != null) {
                return true;
            }
        }
        return false;
    }
}
