/*
 * Shared Realm lookups for file-system item records and other Realm models, by id, fid, fid prefix
 * or the signed-in user's uid. Some methods return detached copies, others return live managed
 * objects or open queries that callers extend.
 */
package app.valdevex;

import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItemFields;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;

import app.session.UserManager;

public class FsItemBaseDao implements FsItemFields {

    /**
     * The detached copy can be edited freely, but edits reach the database only when written back;
     * null when no record has that id.
     */
    public <E extends RealmModel> E findCopyById(Realm realm, Class<E> type, String id) {
        E val = realm.where(type)
                .equalTo("id", id)
                .findFirst();
        if (val == null) return null;
        return realm.copyFromRealm(val);
    }


    /**
     * The managed object stays tied to the Realm, so it can be changed or deleted inside a
     * transaction.
     */
    public <E extends RealmModel> E findById(Realm realm, Class<E> type, String id) {
        E val = realm.where(type)
                .equalTo("id", id)
                .findFirst();
        return val;
    }

    /**
     * The trailing and() leaves the query open for callers to append conditions.
     */
    public RealmQuery<FsItemTb> queryFsItems(Realm realm) {
        return realm.where(FsItemTb.class).and();
    }

    public FsItemTb queryFsItemByFid(Realm realm, String fid) {
        return realm.where(FsItemTb.class)
                .and()
                .equalTo("fid", fid)
                .findFirst();
    }


    public FsItemTb queryFsItemByFidPrefix(Realm realm, String prefix) {
        return realm.where(FsItemTb.class)
                .and()
                .beginsWith("fid", prefix)
                .findFirst();
    }

    public Long currentUserId() {
        return UserManager.getInstance().getUid();
    }

    /**
     * Filters on the uid of whoever is signed in at call time.
     */
    public RealmQuery<FsItemTb> queryByCurrentUser(Realm realm) {
        return realm.where(FsItemTb.class)
                .equalTo("uid", currentUserId())
                .and();
    }
}
