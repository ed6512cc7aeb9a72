/*
 * Reads, writes, frees and deletes file-system item records and their operation records in Realm,
 * including breadth-first walks over a folder's descendants. Most public write methods go through
 * runInTransaction, which joins the caller's open transaction, so helpers can be called from
 * inside a walk or another write. An operation record is found by its item's id. Deleting an item
 * also removes its local resource and its permissions.
 */
package app.valdevex;

import com.iflytek.sparkdoc.core.constants.sql.SpaceQureyBuilder;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.StringUtils;
import app.log.Logger2;
import app.session.FileManager;
import app.session.UserManager;

public class ValdeVexManager extends FsItemBaseDao {
    public static ValdeVexManager instance;

    public static ValdeVexManager getInstance() {
        if (instance == null) {
            instance = new ValdeVexManager();
        }
        return instance;
    }

    private void deleteFsItemTx(Realm realm, String fid, Realm tr) {
        FsItemTb item = queryFsItemByFid(realm, fid);
        if (item != null && item.isValid()) {
            OpsInfoTb opInfo = findOpsInfoByItemId(realm, item.getId());
            deleteItemAndOps(item, opInfo);
        }
    }

    /**
     * Deletes the item and its operation record only when the filter accepts it; items already
     * deleted earlier in the walk fail isValid and are skipped.
     */
    private void deleteIfAccepted(Filter acceptor, FsItemTb item, OpsInfoTb op) {
        if (acceptor.accept(item)) {
            if (item.isValid()) { // 仅修改有效对象
                deleteItemAndOps(item, op);
            }
        }
    }

    private void traverseFiltered(String topfid, boolean depth, Filter acceptor, Realm wRealm) {
        // The transaction Realm is passed as the walk's Realm, so the nested runInTransaction runs
        // directly on it.
        traverseFsItemTree(wRealm, topfid, depth, (item, op) -> deleteIfAccepted(acceptor, item, op));
    }

    public static boolean acceptAll(FsItemTb i) {
        return true;
    }

    private void doFreeFsItem(String fid, final Realm tr) {
        // Edits a detached copy and writes the whole object back; because tr is already in a
        // transaction, insertOrUpdateFsItem runs on it directly.
        FsItemTb rsp = findDetachedByFid(tr, fid);
        if (rsp != null) {
            rsp.setSyncState(3);
            insertOrUpdateFsItem(tr, rsp);
            log("[[free fs]]    " + rsp.toString());
        }
    }

    private void traverseFsItemTreeTx(String fid, boolean depth, FsItemCallback itemCallback, final Realm wRealm, Realm realmInTx) {
        FsItemTb fsItemTb = findByFid(realmInTx, fid);
        if (fsItemTb == null || !fsItemTb.isValid()) {
            return;
        }
        // type 1 marks a folder
        boolean isFolder = fsItemTb.getType() == 1;
        // When depth is true, the starting item itself reaches the callback before any of its
        // descendants.
        if (depth) {
            itemCallback.apply(fsItemTb, findOpsInfoByItemId(realmInTx, fsItemTb.getId()));
        }
        if (!isFolder){
            return;
        }
        SpaceQureyBuilder builder = new SpaceQureyBuilder(wRealm, fid);
        RealmResults<FsItemTb> fsList = builder.andSpaceTab(0)
                .findAll();
        // The list serves as a FIFO queue: taking from the front and appending children at the end
        // gives breadth-first order. Example: folder A holds folder B and file C, and B holds D;
        // the walk yields B, C, D.
        List tempList = new ArrayList<>(fsList);
        Logger2.info("ValdeVexManager", "tempList size" + tempList.size());
        while (tempList.size() > 0) {
            FsItemTb topFsItem = (FsItemTb) tempList.remove(0);
            if (topFsItem.isFolder()) {
                Logger2.info("ValdeVexManager", "topFsItem is folder");
                SpaceQureyBuilder whereBuilder = new SpaceQureyBuilder(realmInTx, topFsItem.getFid());
                RealmResults<FsItemTb> children = whereBuilder
                        .andSpaceTab(0)
                        .findAll();
                // A folder's children are queried before the callback runs on it, so the folder is
                // still present while they are looked up.
                tempList.addAll(children);
            }
            Logger2.info("ValdeVexManager", "[[traverse fs]]     name = " + topFsItem.getName());
            OpsInfoTb opsInfoTb = findOpsInfoByItemId(realmInTx, topFsItem.getId());
            itemCallback.apply(topFsItem, opsInfoTb);
        }

    }

    private void writeFsItem(FsItemTb rsp, Realm tr) {
        // Clears the permissions of the stored record with this fid before the new object replaces
        // it.
        clearPermissions(tr, rsp.getFid());

        // A missing uid is filled with the signed-in user's id, so queryByCurrentUser finds the
        // record.
        if (rsp.getUid() == null) {
            rsp.setUid(UserManager.getInstance().getUid());
        }
        tr.insertOrUpdate(rsp);
    }

    public static void writeOpsInfo(OpsInfoTb opsInfo, Realm tr) {
        tr.insertOrUpdate(opsInfo);
    }

    public static void log(Object... args) {
        Logger2.d("ValdeVexManager", Arrays.toString(args));
    }

    public void freeFsItem(Realm wRealm, String fid) {
        runInTransaction(wRealm, tr -> doFreeFsItem(fid, tr));
    }

    /**
     * 遍历中不应该发生修改。否则将有概率遍历到已删除元素。
     *
     * @param depth 是否遍历本级
     * @param cb    回调
     */
    public void traverseFsItemTree(final Realm wRealm, final String fid, boolean depth, FsItemCallback cb) {
        Logger2.info("ValdeVexManager", "start fsListDeepTraverse");
        runInTransaction(wRealm, tr -> traverseFsItemTreeTx(fid, depth, cb, wRealm, tr));
    }

    public interface FsItemCallback {
        void apply(FsItemTb f, OpsInfoTb op);
    }

    public void insertOrUpdateFsItem(Realm wRealm, final FsItemTb rsp) {
        Logger2.info("ValdeVexManager", "insertOrUpdateFsItem");
        runInTransaction(wRealm, tr -> writeFsItem(rsp, tr));
    }

    /**
     * Writes without opening a transaction, so the caller must already hold one on wRealm; the
     * returned object is managed.
     */
    public FsItemTb upsertFsItemFromJson(Realm wRealm, String fid, String json) {
        clearPermissions(wRealm, fid);
        return wRealm.createOrUpdateObjectFromJson(FsItemTb.class, json);
    }

    public FsItemTb upsertFsItemFromJsonTx(Realm wRealm, String fid, String json) {
        // This fails if wRealm is already in a transaction. An exception thrown before the commit
        // cancels the transaction and is rethrown.
        wRealm.beginTransaction();
        FsItemTb obj;
        try {
            clearPermissions(wRealm, fid);
            obj = wRealm.createOrUpdateObjectFromJson(FsItemTb.class, json);
            wRealm.commitTransaction();
        } catch (RuntimeException e) {
            wRealm.cancelTransaction();
            throw e;
        }
        return obj;
    }

    public void insertOrUpdateOpsInfo(final Realm wRealm, final OpsInfoTb opsInfo) {
        // The texts "null" for the in-flight op and "[]" for pending ops are stored as actual null
        // fields.
        if ("null".equals(opsInfo.getInflightOp())) {
            opsInfo.setInflightOp(null);
        }
        if ("[]".equals(opsInfo.getPendingOps())) {
            opsInfo.setPendingOps(null);
        }
        Logger2.info("ValdeVexManager", "insertOrUpdateOpsInfo");
        runInTransaction(wRealm, tr -> writeOpsInfo(opsInfo, tr));
    }

    public final void runInTransaction(Realm wRealm, Realm.Transaction tx) {
        // A null Realm makes every caller of this method a silent no-op.
        if (wRealm == null) return;
        try {
            // executeTransaction commits on success and cancels on failure. Inside an open
            // transaction the work commits or rolls back with the outer one. Exceptions are
            // swallowed either way.
            if (!wRealm.isInTransaction()) {
                wRealm.executeTransaction(tx);
            } else {
                tx.execute(wRealm);
            }
        } catch (Exception ignored) {
        }
    }

    public void deleteFsItem(final Realm wRealm, final String fid) {

        runInTransaction(wRealm, tr -> deleteFsItemTx(wRealm, fid, tr));
    }

    public void deleteFsItemRecursive(Realm wRealm, String topfid) {
        // With depth true and a filter that accepts everything, the item and every descendant are
        // deleted, each with its operation record.
        traverseFsItemsFiltered(wRealm, topfid, true, ValdeVexManager::acceptAll);
    }

    public void traverseFsItemsFiltered(Realm wRealm, String topfid, boolean depth, Filter<FsItemTb> selector) {
        runInTransaction(wRealm, tr -> traverseFiltered(topfid, depth, selector, tr));
    }

    public final void deleteItemAndOps(FsItemTb item, OpsInfoTb op) {
        if (item != null && item.isValid()) {
            log("[[delete fs]]     " + item.toString());
            // Fid and Realm are read here, before deleteFromRealm, because a deleted object's
            // fields can no longer be read.
            FileManager.deleteResource(item.getFid());
            clearPermissions(item.getRealm(), item.getFid());

            item.deleteFromRealm();
        }
        if (op != null && op.isValid()) {
            log("[[delete ops]]     " + op.toString());
            op.deleteFromRealm();
        }
    }

    public final FsItemTb clearPermissions(Realm wRealm, String fid) {
        // An empty fid returns null without a query.
        if (StringUtils.isEmpty(fid)) {
            return null;
        }
        FsItemTb root = findByFid(wRealm, fid);
        if (root != null) {
            root.deletePermissions();
        }
        // Returns the managed record, or null when no row has this fid.
        return root;
    }

    /**
     * The detached copy can be edited outside a transaction and later written back with
     * insertOrUpdateFsItem.
     */
    public FsItemTb findDetachedByFid(Realm rRealm, String fid) {

        FsItemTb obj = queryFsItemByFid(rRealm, fid);
        if (obj == null) return null;

        return rRealm.copyFromRealm(obj);
    }

    public FsItemTb findByFid(Realm rRealm, String fid) {
        return queryFsItemByFid(rRealm, fid);
    }

    public FsItemTb findFsItemById(Realm rRealm, String id) {
        return findCopyById(rRealm, FsItemTb.class, id);
    }

    /**
     * 仅查出OpsInfo数据。
     */
    public OpsInfoTb findOpsInfoById(Realm rRealm, String id) {
        return findCopyById(rRealm, OpsInfoTb.class, id);
    }

    public OpsInfoTb findOpsInfoByItemId(Realm rRealm, String itemId) {
        // Operation records share their item's id. The managed object is returned, unlike
        // findOpsInfoById, so deleteItemAndOps can delete it.
        return findById(rRealm, OpsInfoTb.class, itemId);
    }

}
