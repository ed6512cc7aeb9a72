/*
 * Exercises document creation from the home screen against the stub server and the local Realm
 * store. Each test logs in, opens HomeHostActivity and starts a creation through the list
 * fragment, either directly or through its create button and template sheet. The test then takes
 * the editor intent that was started and checks the created document on the server, or in Realm
 * when the host is made unreachable. The offline tests change the static API host and record its
 * old value in host, and the @After method puts that value back.
 */
package app.createdoc.report;

import android.content.Intent;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import app.realm.RealmManager;
import io.realm.Realm;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a blank note online, offline, from the template sheet, an office file, and the sync of offline edits. */
@RunWith(RobolectricTestRunner.class)
public class CreateDocTest {

    /**
     * Holds the API host a test replaced, or stays null when the test left it alone.
     */
    private String host;

    /**
     * URL_HOST is static, so a host left pointing at an unreachable address would make every later
     * test run offline.
     */
    @After
    public void restoreHost() {
        if (host != null) {
            UrlBSHost.URL_HOST = host;
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so the home list fragment
     * exists when a test uses it.
     */
    private static HomeHostActivity openHome() {
        return Robolectric.buildActivity(HomeHostActivity.class).setup().get();
    }

    @Test
    public void aBlankNoteIsCreatedOnTheServerAndTheEditorOpensOnIt() throws Exception {
        // The uid of the returned token is compared with the server's owner field below.
        DtoUserToken token = HomeTestSupport.login("13800000201");
        HomeHostActivity activity = openHome();
        activity.home.listFragment.createDoc("note", null);
        // Waits until the creation has started an activity, and returns the intent that started
        // it.
        Intent intent = HomeTestSupport.awaitStarted(activity);
        assertEquals("com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_", intent.getComponent().getClassName());
        String fid = intent.getStringExtra("fid");
        // Reads the document back from the stub server by the fid the editor was opened with.
        DocRoutes.Doc doc = DocRoutes.doc(StubServer.running(), fid);
        assertEquals("note", doc.docType);
        assertEquals(token.uid, doc.owner);
    }


    @Test
    public void offlineTheNoteIsMadeLocallyAndTheEditorOpensOnIt() throws Exception {
        // Logging in happens before the host is switched, so the login itself reaches the server.
        HomeTestSupport.login("13800000204");
        host = UrlBSHost.URL_HOST;
        // From here every request to the server fails, so createDoc has to take its offline path.
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        HomeHostActivity activity = openHome();
        activity.home.listFragment.createDoc("note", null);
        Intent intent = HomeTestSupport.awaitStarted(activity);
        assertEquals("com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_", intent.getComponent().getClassName());
        String localFid = intent.getStringExtra("fid");
        // An offline note gets a fid with the local- prefix, which tells it apart from fids the
        // server hands out.
        assertTrue(localFid, localFid.startsWith("local-"));
        Realm realm = RealmManager.getInstance().getLocalRealm();
        FsItemTb local = realm.where(FsItemTb.class).equalTo("fid", localFid).findFirst();
        // Waiting to be created on the server, with an empty first heading as its content.
        assertEquals(1, local.getSyncState());
        assertEquals("note", local.getDocType());
        // A local note also gets an OpsInfoTb row with the same id and a non-null snapshot, its
        // starting content.
        assertNotNull(realm.where(OpsInfoTb.class).equalTo("id", local.getId()).findFirst().getSnapshot());
    }

    @Test
    public void theListsCreateButtonOpensTheTemplateSheetWhoseEmptyCardMakesANote() throws Exception {
        HomeTestSupport.login("13800000205");
        HomeHostActivity activity = openHome();
        CreateFsListFragment list = activity.home.listFragment;
        // The create button has to be shown before tapping it means anything.
        assertTrue(list.createGwButton.isShown());
        AiTestSupport.tap(list.createGwButton);
        // The template sheet is a dialog fragment in the list fragment's child manager, under the
        // tag home_create_fragment.
        CreateDocDialog sheet = (CreateDocDialog) list.getChildFragmentManager().findFragmentByTag("home_create_fragment");
        AiTestSupport.tap(sheet.getDialog().findViewById(R.id.tv_create_new_doc));
        Intent intent = HomeTestSupport.awaitStarted(activity);
        // The empty card makes a note, and the note is created on the server.
        assertEquals("note", DocRoutes.doc(StubServer.running(), intent.getStringExtra("fid")).docType);
    }

    @Test
    public void anOfficeFileIsCreatedFromItsSuffix() throws Exception {
        HomeTestSupport.login("13800000203");
        HomeHostActivity activity = openHome();
        // With no docType and a docx suffix, the server document gets that suffix, yet the same
        // note editor class opens it.
        activity.home.listFragment.createDoc(null, "docx");
        Intent intent = HomeTestSupport.awaitStarted(activity);
        assertEquals("com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_", intent.getComponent().getClassName());
        DocRoutes.Doc doc = DocRoutes.doc(StubServer.running(), intent.getStringExtra("fid"));
        assertEquals("docx", doc.suffix);
    }

    @Test
    public void aNoteMadeOfflineIsUploadedBeforeTheNextListing() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000202");
        // Same offline switch as above; the note is made locally first.
        host = UrlBSHost.URL_HOST;
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        HomeHostActivity activity = openHome();
        activity.home.listFragment.createDoc("note", null);
        Intent intent = HomeTestSupport.awaitStarted(activity);
        String localFid = intent.getStringExtra("fid");
        Realm realm = RealmManager.getInstance().getLocalRealm();

        // Back online, the next listing first uploads the offline note, then lists it.
        CreateFsListFragment list = activity.home.listFragment;
        // Waits until the home view model has no request in flight before going back online, so
        // the listing that onConnected starts is made against the restored host.
        HomeTestSupport.waitFor(() -> !list.homeViewModel.requesting);
        UrlBSHost.URL_HOST = host;
        list.onConnected();
        // Polls the adapter for a note whose fid is neither local nor contains Anonymity, meaning
        // that the server-side copy has been listed.
        HomeTestSupport.waitFor(() -> {
            for (FsItemTb item : activity.home.listFragment.adapter.getData()) {
                if ("note".equals(item.getDocType()) && !item.getFid().startsWith("local-") && !item.getFid().contains("Anonymity")) {
                    return true;
                }
            }
            return false;
        });
        // Once the note is uploaded, its local row under the local- fid is removed.
        assertEquals(0, realm.where(FsItemTb.class).equalTo("fid", localFid).count());
        FsItemTb synced = realm.where(FsItemTb.class).equalTo("uid", token.uid).equalTo("docType", "note")
                .not().beginsWith("fid", "local-").findFirst();
        // A sync state of 0 marks the uploaded row, as against the 1 of a note still waiting.
        assertEquals(0, synced.getSyncState());
        assertEquals(token.uid, DocRoutes.doc(StubServer.running(), synced.getFid()).owner);
    }
}
