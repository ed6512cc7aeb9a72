/*
 * Checks two server-backed reads against the stub server. After sign-in, the user settings give
 * the plain folder, which must be the parent of a newly created note.
 * FsOptViewModel.getFsItemDetail delivers the fetched item through LiveData, or null when the
 * request cannot connect. The second test points UrlBSHost.URL_HOST at an unreachable loopback
 * address only around the getFsItemDetail call, and puts it back in a finally block so later tests
 * keep the stub server's host.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonArray;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.createdoc.report.TestHostActivity;
import app.createdoc.report.HomeTestSupport;
import app.session.UserManager;
import app.util.PrefsStore;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A document's detail (fsFile) and the user's settings (userSettings). */
@RunWith(RobolectricTestRunner.class)
public class DocDetailTest {

    @Test
    public void theUsersSettingsGiveTheFolderNewDocumentsGoTo() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000601");
        // The note is created with a null parent; its parentFid is compared with the folder that
        // UserManager and the stored settings hold.
        String root = DocRoutes.createNote(StubServer.running(), token.uid, null, "x", new JsonArray()).parentFid;
        assertEquals(root, UserManager.getInstance().getPlainFolderFid());
        assertTrue(PrefsStore.getDefault().getString("key_user_settings").contains(root));
    }

    @Test
    public void theDetailOfADocumentComesFromTheServerAndAFailedFetchGivesNull() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000602");
        String fid = DocRoutes.createNote(StubServer.running(), token.uid, null, "详情", new JsonArray()).fid;
        TestHostActivity activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        FsOptViewModel model = new ViewModelProvider(activity).get(FsOptViewModel.class);
        LiveData<FsItemTb> detail = model.getFsItemDetail(fid);
        // getFsItemDetail answers asynchronously, so the test waits for a value.
        HomeTestSupport.waitFor(() -> detail.getValue() != null);
        assertEquals("详情", detail.getValue().getName());
        assertEquals("note", detail.getValue().getDocType());
        String host = com.iflytek.sparkdoc.core.constants.UrlBSHost.URL_HOST;
        // A loopback address the test expects nothing to answer, so the request fails to connect;
        // the old host is restored even if the call throws.
        com.iflytek.sparkdoc.core.constants.UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        LiveData<FsItemTb> unknown;
        try {
            unknown = model.getFsItemDetail(fid);
        } finally {
            com.iflytek.sparkdoc.core.constants.UrlBSHost.URL_HOST = host;
        }
        boolean[] answered = new boolean[1];
        // A null result cannot be told apart from no result by getValue alone, so an observer
        // first records that the LiveData was set.
        unknown.observeForever(item -> answered[0] = true);
        HomeTestSupport.waitFor(() -> answered[0]);
        assertNull(unknown.getValue());
    }
}
