/*
 * Checks the local Realm store of file-list items. Rows upserted from server JSON are read back
 * through FsItemQueries, filtered and ordered for a tab. A failed upsert must not block the next
 * write, and a file of an older schema version is migrated when it is opened. Each test starts
 * from signInAndSetTheAppRealm, which rebuilds the default configuration for the current
 * Robolectric application and sets a token with UID. Each test ends by closing the local realm and
 * deleting its file, so no rows or cached configuration pass from one test to the next.
 */
package app.realm;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import app.session.FileManager;
import app.session.UserManager;
import app.util.FileUtils2;
import app.valdevex.ValdeVexManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FsItemQueriesTest {
    /**
     * Used both as the token's uid and as each item's creator and sync owner, so the upserted rows
     * and the signed-in user share one id.
     */
    private static final long UID = 42L;

    @Before
    public void signInAndSetTheAppRealm() {
        // As App.onCreate and the start do; the configuration cached by an earlier test holds
        // that test's application, and so does the folder FileManager keeps.
        Realm.init(RuntimeEnvironment.getApplication());
        FileManager.baseDir = null;
        RealmConfigHelper.configuration = null;
        Realm.removeDefaultConfiguration();
        RealmConfigHelper.applyDefaultConfiguration();
        DtoUserToken token = new DtoUserToken();
        token.uid = UID;
        token.accessToken = "access";
        token.refreshToken = "refresh";
        UserManager.getInstance().setToken(token);
    }

    @After
    public void deleteTheRealm() {
        // Closing first is needed because Realm.deleteRealm refuses to delete a file that still
        // has open instances; the configuration it is given must point at the same file the test
        // used.
        RealmManager.getInstance().closeLocalRealm();
        Realm.deleteRealm(RealmConfigHelper.createConfiguration());
    }

    /** One server list item as SpaceFsListRepo stores it: sync properties added, upserted by fid. */
    private static void upsert(Realm realm, String fid, int type, long modifyTime, int syncState) {
        JsonObject item = new JsonObject();
        item.addProperty("fid", fid);
        item.addProperty("name", "name-" + fid);
        item.addProperty("type", type);
        item.addProperty("modifyTime", modifyTime);
        item.addProperty("creator", UID);
        // The sync properties carry the owner, the row id from FsItemTb.generateId(UID, fid) and
        // the sync state; a syncState of 3 is how the tests make an item the tab query leaves out.
        FileUtils2.addSyncProperties(item, UID, FsItemTb.generateId(UID, fid), syncState);
        // The fid is passed apart from the JSON, so a second call with the same fid overwrites
        // that row instead of adding another.
        ValdeVexManager.getInstance().upsertFsItemFromJson(realm, fid, item.toString());
    }

    private static List<String> fids(List<FsItemTb> items) {
        List<String> fids = new ArrayList<>();
        for (FsItemTb item : items) {
            fids.add(item.getFid());
        }
        return fids;
    }

    @Test
    public void upsertedPageComesBackFilteredAndSortedForTheCreatedTab() {
        // All seven upserts run in one transaction; seven calls over six distinct fids give six
        // rows.
        RealmManager.executeInTransaction(realm -> {
            upsert(realm, "old", 2, 100L, 0);
            upsert(realm, "new", 2, 300L, 0);
            upsert(realm, "folder", 1, 50L, 0);
            upsert(realm, "freed", 2, 400L, 3);
            upsert(realm, "topic", 4, 500L, 0);
            upsert(realm, "notFetched", 2, 600L, 0);
            // A later page repeats an item: it is updated, not added again.
            upsert(realm, "old", 2, 200L, 0);
        });

        // notFetched is stored but absent from this list, so only the fid filter removes it.
        List<String> fetched = Arrays.asList("old", "new", "folder", "freed", "topic");
        // With the default order, new (300) comes before old (200, after its repeat), and folder
        // leads despite its modifyTime of 50.
        List<FsItemTb> created = FsItemQueries.queryByTabWithFids("-1", 0, 3, fetched,
                OrderCondition.getDefault()).findAll();

        // Folders first, then newest change first; freed (sync state 3) and type 4 items and
        // fids outside the fetched pages are left out.
        assertEquals(Arrays.asList("folder", "new", "old"), fids(created));
        // Row three is old, and its modifyTime is 200 from the second upsert, not 100, which shows
        // the repeat replaced the first values.
        assertEquals(Long.valueOf(200L), created.get(2).getModifyTime());
        // The count runs over the whole table with no filter: all six fids are stored, including
        // freed, topic and notFetched, though only three are listed.
        assertEquals(6, RealmManager.getInstance().getLocalRealm().where(FsItemTb.class).count());
    }

    @Test
    public void anOrderWithoutATimeFieldListsWithoutSortingByTime() {
        RealmManager.executeInTransaction(realm -> {
            upsert(realm, "doc", 2, 100L, 0);
            upsert(realm, "folder", 1, 50L, 0);
        });

        // orderBy 0 (as a new OrderCondition has): only the folders-first order applies.
        List<FsItemTb> created = FsItemQueries.queryByTabWithFids("-1", 0, 3, Arrays.asList("doc", "folder"),
                new OrderCondition(0, true, false)).findAll();

        // doc's modifyTime of 100 is newer than folder's 50, so folder coming first can only come
        // from the type-based order.
        assertEquals(Arrays.asList("folder", "doc"), fids(created));
    }

    @Test
    public void aMalformedItemLeavesTheDatabaseWritableForTheNextOne() {
        // upsertFsItemFromJsonTx is called here outside any transaction, so it has to open and end
        // its own; both calls use the same shared local realm.
        Realm realm = RealmManager.getInstance().getLocalRealm();
        try {
            // The JSON is cut off after the key, so parsing fails with a RuntimeException; the
            // second call then shows the realm still accepts a write.
            ValdeVexManager.getInstance().upsertFsItemFromJsonTx(realm, "bad", "{\"fid\":");
            fail("a malformed item is refused");
        } catch (RuntimeException expected) {
        }
        JsonObject item = new JsonObject();
        item.addProperty("fid", "good");
        item.addProperty("name", "name-good");
        item.addProperty("type", 2);
        FileUtils2.addSyncProperties(item, UID, FsItemTb.generateId(UID, "good"), 0);
        ValdeVexManager.getInstance().upsertFsItemFromJsonTx(realm, "good", item.toString());

        assertEquals("name-good", ValdeVexManager.getInstance().findByFid(realm, "good").getName());
    }

    @Test
    public void rowsOfAnOlderSchemaVersionSurviveTheUpgradeMigration() {
        // Taken before closing, so the older file gets exactly the name and folder the app's
        // configuration opens.
        RealmConfiguration current = RealmConfigHelper.createConfiguration();
        // The app opened the current database at its start: this test puts an older file there.
        RealmManager.getInstance().closeLocalRealm();
        Realm.deleteRealm(current);
        // No schema version but 7 and no migration are given, so this file is written at version 7
        // and the app's configuration must migrate it when it next opens the file.
        RealmConfiguration older = new RealmConfiguration.Builder()
                .name(current.getRealmFileName())
                .directory(current.getRealmDirectory())
                .schemaVersion(7L)
                .allowWritesOnUiThread(true)
                .build();
        // The row is written under the older version, so it exists before any migration runs.
        Realm realm = Realm.getInstance(older);
        realm.executeTransaction(r -> upsert(r, "kept", 2, 1L, 0));
        realm.close();

        // getLocalRealm reopens the file with the app's configuration, which is where the upgrade
        // from 7 to 11 takes place.
        Realm upgraded = RealmManager.getInstance().getLocalRealm();

        assertEquals(11L, upgraded.getConfiguration().getSchemaVersion());
        assertEquals("name-kept", ValdeVexManager.getInstance().findByFid(upgraded, "kept").getName());
    }
}
