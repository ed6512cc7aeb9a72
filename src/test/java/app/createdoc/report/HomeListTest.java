/*
 * Checks the home "mine" list against documents made directly in the stub server: the first page,
 * pages of fifty, pull to refresh through onConnected, and the offline fallback to stored Realm
 * rows. Row counts include two sample entries per user, so n documents show as n+2 rows. A test
 * that swaps the static host keeps the old value in the host field, and restoreHost puts it back
 * after each test.
 */
package app.createdoc.report;

import com.google.gson.JsonArray;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.realm.RealmManager;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home document list (tab "mine"), its pages, pull to refresh and the offline rule. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    /**
     * Set only by a test that changes UrlBSHost.URL_HOST; null means there is nothing to restore.
     */
    private String host;

    @After
    public void restoreHost() {
        if (host != null) {
            UrlBSHost.URL_HOST = host;
        }
    }

    /**
     * Opening the host activity creates HomeFragment, whose list fragment starts loading right
     * away.
     */
    private static CreateFsListFragment openHome() {
        HomeHostActivity activity = Robolectric.buildActivity(HomeHostActivity.class).setup().get();
        return activity.home.listFragment;
    }

    private static List<String> names(CreateFsListFragment list) {
        List<String> names = new ArrayList<>();
        for (FsItemTb item : list.adapter.getData()) {
            names.add(item.getName());
        }
        return names;
    }

    private static void createDocs(DtoUserToken token, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            DocRoutes.createNote(StubServer.running(), token.uid, null, "文档" + i, new JsonArray());
        }
    }

    @Test
    public void theListShowsTheUsersDocumentsAndTheTwoSamples() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000101");
        createDocs(token, 3);
        CreateFsListFragment list = openHome();
        // Three documents plus the two samples make 5.
        HomeTestSupport.waitFor(() -> list.adapter.getData().size() == 5);
        List<String> names = names(list);
        assertTrue(names.toString(), names.containsAll(List.of("文档0", "文档1", "文档2")));
        List<String> fids = new ArrayList<>();
        for (FsItemTb item : list.adapter.getData()) {
            fids.add(item.getFid());
        }
        // Each sample's fid is the uid followed by a fixed suffix, so the samples differ from user
        // to user.
        assertTrue(fids.contains(token.uid + "Anonymity-1"));
        assertTrue(fids.contains(token.uid + "Anonymity-2"));
        // The page was stored in Realm before it was shown.
        assertEquals(3, RealmManager.getInstance().getLocalRealm().where(FsItemTb.class)
                .equalTo("uid", token.uid).equalTo("syncState", 0).beginsWith("name", "文档").count());
    }

    @Test
    public void pagesOfFiftyComeOneAtATimeUntilTheLast() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000102");
        createDocs(token, 120);
        CreateFsListFragment list = openHome();
        // With 120 documents, the first page is 50 plus 2 samples = 52; the second adds 50 for
        // 102, and the third adds the last 20 for 122.
        HomeTestSupport.waitFor(() -> list.adapter.getData().size() == 52);
        assertTrue(list.homeViewModel.hasMore.getValue());
        list.exposureHelper.loadMore();
        HomeTestSupport.waitFor(() -> list.adapter.getData().size() == 102);
        list.exposureHelper.loadMore();
        HomeTestSupport.waitFor(() -> list.adapter.getData().size() == 122);
        assertFalse(list.homeViewModel.hasMore.getValue());
        // page reads 4 after three loads, so it holds the number of the next page to request.
        assertEquals(4, list.homeViewModel.page);
        // With no page left, scrolling to the end asks for nothing more.
        list.exposureHelper.loadMore();
        // Waiting on requesting being false covers a request that may or may not have started; the
        // unchanged page and size show that none was made.
        HomeTestSupport.waitFor(() -> !list.homeViewModel.requesting);
        assertEquals(4, list.homeViewModel.page);
        assertEquals(122, list.adapter.getData().size());
    }

    @Test
    public void pullingDownReloadsFromTheFirstPage() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000103");
        createDocs(token, 1);
        CreateFsListFragment list = openHome();
        HomeTestSupport.waitFor(() -> list.adapter.getData().size() == 3);
        DocRoutes.createNote(StubServer.running(), token.uid, null, "新文档", new JsonArray());
        // onConnected starts the refresh; pendingRefresh is true right after the call and false
        // once the reload has finished.
        list.onConnected();
        assertTrue(list.pendingRefresh);
        HomeTestSupport.waitFor(() -> names(list).contains("新文档"));
        assertFalse(list.pendingRefresh);
        // page minus one equals 1, meaning the reload restarted from the first page and loaded
        // only that page.
        assertEquals(1, list.homeViewModel.page - 1);
    }

    @Test
    public void offlineTheListFallsBackToTheRowsStoredBefore() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000104");
        createDocs(token, 2);
        CreateFsListFragment list = openHome();
        HomeTestSupport.waitFor(() -> list.adapter.getData().size() == 4);
        host = UrlBSHost.URL_HOST;
        // The host is pointed at a local address where requests fail, so the refresh errors out;
        // the @After method restores it.
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        list.onConnected();
        HomeTestSupport.waitFor(() -> !list.homeViewModel.requesting && !list.pendingRefresh);
        // With no server answer, the list reports no more pages and still shows the two documents
        // stored in Realm by the earlier load.
        assertFalse(list.homeViewModel.hasMore.getValue());
        assertTrue(names(list).containsAll(List.of("文档0", "文档1")));
    }
}
