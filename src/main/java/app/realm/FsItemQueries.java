/*
 * Builds Realm queries over FsItemTb rows for the file-list tabs, each run on the main realm from
 * the shared RealmProvider and scoped to the current user. queryByTabWithFids picks a builder by
 * tab number and hands it the result of orderCondition.copy(). Every builder ends in applySort,
 * which turns that condition into Realm sort keys. Most builders drop rows whose syncState is 3,
 * and two of them read a JSON list of fids cached under "keycolfids".
 */
package app.realm;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import app.valdevex.ValdeVexManager;
import app.valdevex.RealmCache;
import app.util.HttpRequestUtils;
import app.session.UserManager;

import app.repository.RealmProvider;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class FsItemQueries {
    public static RealmProvider realmProvider = new RealmProvider();

    public static RealmQuery<FsItemTb> queryByTab(String parentFid, int spaceType, int tab, OrderCondition orderCondition) {
        return queryByTabWithFids(parentFid, spaceType, tab, null, orderCondition);
    }

    /**
     * Tabs map as follows: 0 space items, 1 shared, 2 favorites, 3 created, 4 collections, 5
     * folder children. Any other tab returns null, so callers must handle a null query.
     * collectionFids only matters for tabs 3 and 4, where null means filtering by creator or by
     * the collection flag instead of by fid.
     */
    public static RealmQuery<FsItemTb> queryByTabWithFids(String parentFid, int spaceType, int tab, final List<String> collectionFids, OrderCondition orderCondition) {
        // orderCondition must be non-null because copy() is called on it. Tabs 3 and 4 then clear
        // top on the copy, not on the argument.
        OrderCondition copy = orderCondition.copy();
        final RealmQuery query;
        if (tab == 0) {
            query = querySpaceItems(parentFid, spaceType, copy);
        } else if (tab == 1) {
            query = querySharedItems(parentFid, spaceType, copy);
        } else if (tab == 2) {
            query = queryFavoriteItems(copy);
        } else if (tab == 3) {
            // Created items are not ordered by the top field, so top is left out of their sort
            // keys; tab 4 does the same below.
            copy.setTop(false);
            query = queryCreatedItems(collectionFids, copy);
        } else if (tab != 4) {
            query = tab != 5 ? null : queryFolderChildren(parentFid, copy);
        } else {
            copy.setTop(false);
            query = queryCollections(collectionFids, copy);
        }
        return query;
    }
    public static RealmQuery<FsItemTb> querySpaceItems(String parentFid, int spaceType, OrderCondition orderCondition) {
        Long uid = UserManager.getInstance().getUid();
        // Reads the cached fid list for this uid, which defaults to "[]" when nothing is cached.
        List<String> fids = HttpRequestUtils.fromJson(RealmCache.get(uid, "keycolfids", "[]"), new TypeToken<List<String>>() {}.getType());
        Integer[] collaborativeStatus = {
                Integer.valueOf(1), Integer.valueOf(2)
        };
        RealmQuery baseQuery = realmProvider.getMainRealm().where(FsItemTb.class);
        // Matches this user's rows in the given space that are either direct children of parentFid
        // with collaborativeStatus 1 or 2, or any row whose fid is in the cached list. Rows with
        // syncState 3 are then dropped. The outer group keeps the or() from bypassing the uid and
        // spaceType filters.
        RealmQuery<FsItemTb> query = baseQuery.equalTo("uid", uid)
                .equalTo("spaceType", Integer.valueOf(spaceType))
                .beginGroup()
                .beginGroup()
                .equalTo("parentFid", parentFid).and().in("collaborativeStatus", collaborativeStatus)
                .endGroup().or().beginGroup().in("fid", fids.toArray(new String[fids.size()])).endGroup()
                .endGroup()
                .and()
                .not()
                .in("syncState", new Integer[]{Integer.valueOf(3)});
        return applySort(query, orderCondition);
    }
    public static RealmQuery<FsItemTb> queryFavoriteItems(OrderCondition orderCondition) {
        Long uid = UserManager.getInstance().getUid();
        List<String> fids = HttpRequestUtils.fromJson(RealmCache.get(uid, "keycolfids", "[]"), new TypeToken<List<String>>() {}.getType());
        RealmQuery baseQuery = realmProvider.getMainRealm().where(FsItemTb.class);
        // Unlike the space query, this ignores spaceType and parentFid, so only the cached fids
        // select the rows.
        RealmQuery<FsItemTb> query = baseQuery.equalTo("uid", uid)
                .in("fid", fids.toArray(new String[fids.size()]))
                .not()
                .in("syncState", new Integer[]{Integer.valueOf(3)});
        return applySort(query, orderCondition);
    }
    public static RealmQuery<FsItemTb> queryCollections(List<String> list, OrderCondition orderCondition) {
        RealmQuery<FsItemTb> query;
        Long uid = UserManager.getInstance().getUid();
        if (list == null) {
            // Without a list, the row's own collection flag decides. With a list, membership in
            // the list decides and the flag is not checked. This builder does not filter on
            // syncState.
            query = realmProvider.getMainRealm().where(FsItemTb.class).equalTo("uid", uid).equalTo("collection", Boolean.TRUE);
        } else {
            query = realmProvider.getMainRealm().where(FsItemTb.class).equalTo("uid", uid).in("fid", list.toArray(new String[list.size()]));
        }
        return applySort(query, orderCondition);
    }
    public static RealmQuery<FsItemTb> queryCreatedItems(List<String> list, OrderCondition orderCondition) {
        RealmQuery<FsItemTb> query;
        Long uid = UserManager.getInstance().getUid();
        if (list == null) {
            // Both branches leave out type 4 and syncState 3. Without a list, the rows are the
            // ones whose creator is the current user.
            query = realmProvider.getMainRealm().where(FsItemTb.class).equalTo("uid", uid).equalTo("creator", uid).notEqualTo("type", Integer.valueOf(4)).not().in("syncState", new Integer[]{Integer.valueOf(3)});
        } else {
            query = realmProvider.getMainRealm().where(FsItemTb.class).equalTo("uid", uid).in("fid", list.toArray(new String[list.size()])).notEqualTo("type", Integer.valueOf(4))
                    .not().in("syncState", new Integer[]{Integer.valueOf(3)});
        }
        return applySort(query, orderCondition);
    }
    public static RealmQuery<FsItemTb> querySharedItems(String parentFid, int spaceType, OrderCondition orderCondition) {
        Integer[] collaborativeStatus = {
                Integer.valueOf(1), Integer.valueOf(2)
        };
        Long uid = UserManager.getInstance().getUid();
        // Uses the same child filter as the first half of querySpaceItems, but without the
        // cached-fid alternative.
        RealmQuery<FsItemTb> query = realmProvider.getMainRealm().where(FsItemTb.class).equalTo("uid", uid).equalTo("spaceType", Integer.valueOf(spaceType))
                .equalTo("parentFid", parentFid)
                .and()
                .in("collaborativeStatus", collaborativeStatus)
                .not()
                .in("syncState", new Integer[]{Integer.valueOf(3)});
        return applySort(query, orderCondition);
    }
    public static RealmQuery<FsItemTb> queryFolderChildren(String parentFid, OrderCondition orderCondition) {
        // Folder children also accept collaborativeStatus 3, which the space and shared queries
        // exclude.
        Integer[] collaborativeStatus = {
                Integer.valueOf(1),
                Integer.valueOf(2),
                Integer.valueOf(3)
        };
        Realm realm = realmProvider.getMainRealm();
        // The user scoping comes from ValdeVexManager rather than an explicit uid filter. The
        // calls below change this RealmQuery in place, so their return values are not needed.
        RealmQuery<FsItemTb> query = ValdeVexManager.getInstance().queryByCurrentUser(realm);
        query.equalTo("parentFid", parentFid);
        query.in("collaborativeStatus", collaborativeStatus);
        query.not().equalTo("syncState", Integer.valueOf(3));
        return applySort(query, orderCondition);
    }

    /**
     * Builds parallel field and order arrays: top descending if pinning is on, then type ascending
     * if folders go first, then createTime or modifyTime descending for orderBy 1 or 2. For
     * example, top on, folderUp off and orderBy 2 give sort(["top","modifyTime"], [DESCENDING,
     * DESCENDING]). With no keys chosen, the query is returned unsorted.
     */
    public static RealmQuery<FsItemTb> applySort(final RealmQuery<FsItemTb> realmQuery, OrderCondition orderCondition) {
        List fieldNames = new ArrayList();
        List sortOrders = new ArrayList();
        if (orderCondition.isTop()) {
            fieldNames.add("top");
            sortOrders.add(Sort.DESCENDING);
        }
        if (orderCondition.isFolderUp()) {
            fieldNames.add("type");
            sortOrders.add(Sort.ASCENDING);
        }
        int orderBy = orderCondition.getOrderBy();
        if (orderBy == 1) {
            fieldNames.add("createTime");
            sortOrders.add(Sort.DESCENDING);
        } else if (orderBy == 2) {
            fieldNames.add("modifyTime");
            sortOrders.add(Sort.DESCENDING);
        }
        // Added only when orderBy is 1 or 2, so orders and field names stay the same in number.
        if (!fieldNames.isEmpty()) {
            realmQuery.sort((String[]) fieldNames.toArray(new String[fieldNames.size()]), (Sort[]) sortOrders.toArray(new Sort[sortOrders.size()]));
        }
        return realmQuery;
    }
}
