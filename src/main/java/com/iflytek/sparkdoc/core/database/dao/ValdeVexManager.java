/*
 * Maintains FsItemTb file records and their OpsInfoTb operation records in Realm: lookups,
 * deletion, marking items with syncState 3, a breadth-first walk of folder trees, and desktop and
 * team space query builders. Most writes go through autoInTransaction, so they work inside or
 * outside a caller's transaction. Delete and insert paths first call deleteFsRelations, which
 * drops the permissions of the stored item with the same fid. The deep operations reach every item
 * through fsListDeepTraverse and an ItemHandle.
 */
package com.iflytek.sparkdoc.core.database.dao;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.core.constants.SpaceQureyBuilder;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.DateUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.d0_2;
import io.realm.i0_2;

import java.util.ArrayList;
import java.util.List;

public class ValdeVexManager extends ValdeVex {

	private static final String TAG = "ValdeVexManager";
	private static ValdeVexManager _fsManager;

	/**
	 * Only FILTER_MINE changes a query: the desktop queries then add an operator condition on the
	 * current uid. Any other string, FILTER_RECENT included, leaves that condition out.
	 */
	public static final String FILTER_MINE = "mine";
	public static final String FILTER_RECENT = "all";


	// Runs the transaction directly when already inside one, otherwise opens a new one.
	private void autoInTransaction(Realm realm, Realm.Transaction transaction) {
		if (realm.W()) {

			transaction.execute(realm);
		} else {
			realm.s0(transaction);
		}

	}


	/**
	 * Each record is checked on its own, so the ops record is still removed when the item is
	 * missing. Editor resources and permissions are cleared before deleteFromRealm because both
	 * need the item's fid, which a deleted object no longer yields.
	 */
	private void deleteFsInner(FsItemTb fsItemTb, OpsInfoTb opsInfoTb) {
		if (fsItemTb != null && fsItemTb.isValid()) {
			LogUtil.e(TAG, "[[delete fs]]     " + fsItemTb.toString());
			FileManager.deleteEditorResByFid(fsItemTb.getFid());
			deleteFsRelations(fsItemTb.getRealm(), fsItemTb.getFid());
			fsItemTb.deleteFromRealm();
		}
		if (opsInfoTb != null && opsInfoTb.isValid()) {
			LogUtil.e(TAG, "[[delete ops]]     " + opsInfoTb.toString());
			opsInfoTb.deleteFromRealm();
		}
	}

	/**
	 * Returns the stored item with this fid after dropping its permissions, or null when fid is
	 * empty or no item matches.
	 */
	private FsItemTb deleteFsRelations(final Realm realm, final String fid) {
		if (!StringUtils.isEmpty(fid)) {
			final FsItemTb fsItemTb = findFsItemByFidRealm(realm, fid);
			if (fsItemTb != null) {
				fsItemTb.deletePermissions();
			}
			return fsItemTb;
		}
		return null;
	}

	public static ValdeVexManager get() {
		if (_fsManager == null) {
			_fsManager = new ValdeVexManager();
		}
		return _fsManager;
	}

	private <E extends d0_2> E insertOrUpdateByJson(Realm realm, Class<E> clazz, String fid, String json) {
		deleteFsRelations(realm, fid);
		return realm.q0(clazz, json);
	}

	public void deleteFs(final Realm realm, final String fid) {
		autoInTransaction(realm, i -> {
			FsItemTb queryFidFirst = getQueryFidFirst(realm, fid);
			// Nothing is deleted when no item matches fid, since the ops info is found through the
			// item's id.
			if (queryFidFirst != null) {
				deleteFsInner(queryFidFirst, findOpsInfoByIdRealm(realm, queryFidFirst.getId()));
			}
		});
	}

	/**
	 * An item is deleted only when filter accepts it and it is still valid; the filter is
	 * consulted first.
	 */
	public void deleteFsDeep(final Realm realm, final String fid, final boolean includeSelf, final Filter<FsItemTb> filter) {
		autoInTransaction(realm, i -> {
			fsListDeepTraverse(i, fid, includeSelf, (fsItemTb, opsInfoTb) -> {
				if (filter.accept(fsItemTb) && fsItemTb.isValid()) {
					deleteFsInner(fsItemTb, opsInfoTb);
				}
			});
		});
	}

	public FsItemTb findFsItemByFid(final Realm realm, final String fid) {
		final FsItemTb fsItemTb = getQueryFidFirst(realm, fid);
		if (fsItemTb == null) {
			return null;
		}
		return realm.d0(fsItemTb);
	}

	public FsItemTb findFsItemByFidRealm(Realm realm, String fid) {
		return getQueryFidFirst(realm, fid);
	}

	public FsItemTb findFsItemById(Realm realm, String id) {
		return findById(realm, FsItemTb.class, id);
	}

	public OpsInfoTb findOpsInfoById(Realm realm, String id) {
		return findById(realm, OpsInfoTb.class, id);
	}

	public OpsInfoTb findOpsInfoByIdRealm(Realm realm, String id) {
		return findByIdRead(realm, OpsInfoTb.class, id);
	}

	public void freeFs(final Realm realm, final String fid) {
		autoInTransaction(realm, i -> {
			// Saving through insertOrUpdateFsItem also stamps the current uid on the item and
			// drops its permissions.
			FsItemTb findFsItemByFid = findFsItemByFid(i, fid);
			if (findFsItemByFid != null) {
				findFsItemByFid.setSyncState(3);
				insertOrUpdateFsItem(i, findFsItemByFid);
				LogUtil.e(TAG, "[[free fs]]    " + findFsItemByFid.toString());
			}
		});
	}

	public void freeFsDeep(final Realm realm, final String fid) {
		LogUtil.i(TAG, "[[free fs deep start]]");
		autoInTransaction(realm, i -> {
			// A missing top item skips the walk. Because includeSelf is true, the top item is
			// marked too.
			if (findFsItemByFid(i, fid) != null) {
				fsListDeepTraverse(i, fid, true, (fsItemTb, opsInfoTb) -> {
					fsItemTb.setSyncState(3);
					insertOrUpdateFsItem(i, i.d0(fsItemTb));
					LogUtil.e(TAG, "[[free fs deep]]    " + fsItemTb.toString());
				});
			}
			LogUtil.i(TAG, "[[free fs deep end]]");
		});
	}


	/**
	 * Visits the top item (only if includeSelf) and then, only when its type is 1, every
	 * descendant level by level. Each item is passed to handle with the ops record found by its
	 * id.
	 */
	public void fsListDeepTraverse(final Realm realm, final String fid, final boolean includeSelf, final ItemHandle handle) {
		LogUtil.i(TAG, "start fsListDeepTraverse");
		autoInTransaction(realm, i -> {

			final FsItemTb topFsItem = findFsItemByFidRealm(i, fid);
			if (topFsItem != null && topFsItem.isValid()) {
				final boolean isFolder = topFsItem.getType() == 1;
				if (includeSelf) {
					handle.run(topFsItem, findOpsInfoByIdRealm(i, topFsItem.getId()));
				}
				if (isFolder) {
					// Children are found by the fid string rather than through topFsItem, so this
					// still works after the handler has deleted the top item.
					i0_2<FsItemTb> children = new SpaceQureyBuilder(realm, fid).andSpaceTab(0).findAll();
					final List<FsItemTb> tempList = new ArrayList<>(children);
					LogUtil.i(TAG, "tempList size" + tempList.size());
					// Example: folder A holds folder B and file C, and B holds D. With includeSelf
					// set, the handler sees A, then B and C in query order, then D.
					while (tempList.size() > 0) {
						FsItemTb fsItemTb2 = tempList.remove(0);
						if (fsItemTb2.isFolder()) {
							LogUtil.i(TAG, "topFsItem is folder");
							// Children are queued before the handler runs on their parent, because
							// a handler such as the one in deleteFsDeep deletes the parent, after
							// which its fid could not be read.
							tempList.addAll(new SpaceQureyBuilder(i, fsItemTb2.getFid()).andSpaceTab(0).findAll());
						}
						LogUtil.i(TAG, "[[traverse fs]]     name = " + fsItemTb2.getName());
						handle.run(fsItemTb2, findOpsInfoByIdRealm(i, fsItemTb2.getId()));
					}
				}
			}
		});
	}

	public RealmQuery<FsItemTb> getAnonymityDesktopOfflineRealmQuery(Realm realm, String str) {
		long currentTimeMillis = System.currentTimeMillis();
		// Combines getUidQuery with type 1, syncState 3 and a modifyTime bound three months before
		// now; newest modification comes first.
		RealmQuery<FsItemTb> query = get().getUidQuery(realm).b().J("type", 1).b().J("syncState", 3).b().A("modifyTime", DateUtils.getMonthAgoTimeMillis(currentTimeMillis, 3));

		return query.O("modifyTime", Sort.DESCENDING);
	}

	public RealmQuery<FsItemTb> getDesktopOfflineRealmQuery(Realm realm, String str) {
		long currentTimeMillis = System.currentTimeMillis();
		RealmQuery<FsItemTb> uidQuery = get().getUidQuery(realm);
		if (FILTER_MINE.equals(str)) {
			uidQuery = uidQuery.b().n("operator", UserManager.get().getCurUid());
		}
		RealmQuery<FsItemTb> query = uidQuery.b().J("type", 1).b().J("syncState", 3).b().G("operator").A("operateTime", DateUtils.getMonthAgoTimeMillis(currentTimeMillis, 3));

		return query.O("operateTime", Sort.DESCENDING);
	}

	public RealmQuery<FsItemTb> getDesktopRealmQuery(Realm realm, String str, long limitTime) {
		System.currentTimeMillis();
		RealmQuery<FsItemTb> uidQuery = get().getUidQuery(realm);
		if (FILTER_MINE.equals(str)) {
			uidQuery = uidQuery.b().n("operator", UserManager.get().getCurUid());
		}
		// The operateTime bound comes from limitTime rather than the clock; for a limitTime of
		// 1000, the value passed is 999.
		RealmQuery<FsItemTb> query = uidQuery.b().J("type", 1).b().A("operateTime", limitTime - 1).b().G("operator");

		return query.O("operateTime", Sort.DESCENDING);
	}

	public RealmQuery<FsItemTb> getListTeamSpaceRealmQuery(Realm realm) {
		// Same type 4 and spaceType 2 conditions as getTeamSpaceRealmQuery, plus syncState 3.
		RealmQuery<FsItemTb> query = get().getUidQuery(realm).b().m("type", 4).m("spaceType", 2).J("syncState", 3);

		return query.O("joinTime", Sort.DESCENDING);
	}

	public RealmQuery<FsItemTb> getTeamSpaceRealmQuery(Realm realm) {

		RealmQuery<FsItemTb> query = get().getUidQuery(realm).b().m("type", 4).m("spaceType", 2).O("joinTime", Sort.DESCENDING);
		return query;
	}

	public void insertOrUpdateFsItem(final Realm realm, final FsItemTb fsItemTb) {
		LogUtil.i(TAG, "insertOrUpdateFsItem");
		autoInTransaction(realm, i -> {
			// Before the write, the permissions of the stored item are dropped and the uid is
			// overwritten with the current user's, whatever the caller set.
			deleteFsRelations(i, fsItemTb.getFid());
			fsItemTb.setUid(UserManager.get().getCurUid());
			i.B0(fsItemTb);
		});
	}

	/**
	 * Unlike the InTransaction variant, this does not pass its work to s0, which leaves the
	 * transaction to the caller.
	 */
	public FsItemTb insertOrUpdateFsItemByJson(Realm realm, final String fid, final String json) {
		deleteFsRelations(realm, fid);
		return realm.q0(FsItemTb.class, json);
	}

	public FsItemTb insertOrUpdateFsItemByJsonInTransaction(final Realm realm, final String fid, final String json) {
		// Opens and commits its own transaction, so it must not be called while one is already
		// open. If the import throws, the transaction is cancelled.
		final FsItemTb[] fsItemTb = new FsItemTb[1];
		realm.s0(i -> {
			deleteFsRelations(i, fid);
			fsItemTb[0] = i.q0(FsItemTb.class, json);
		});
		return fsItemTb[0];
	}

	public void insertOrUpdateOpsInfo(Realm realm, final OpsInfoTb opsInfoTb) {
		LogUtil.i(TAG, "insertOrUpdateOpsInfo");
		autoInTransaction(realm, i -> i.B0(opsInfoTb));
	}

	public void deleteFsDeep(Realm realm, String fid, boolean includeSelf) {
		deleteFsDeep(realm, fid, includeSelf, fsItemTb -> {
			return true;
		});
	}

	/**
	 * Called by fsListDeepTraverse once per visited item, with that item and the result of
	 * findOpsInfoByIdRealm for its id.
	 */
	public interface ItemHandle {
		void run(FsItemTb fsItemTb, OpsInfoTb opsInfoTb);
	}

	public void deleteFsDeep(Realm realm, String fid) {
		deleteFsDeep(realm, fid, true, fsItemTb -> {
			return true;
		});
	}
}
