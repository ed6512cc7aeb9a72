/*
 * Builds Realm queries over FsItemTb for the cloud-space tabs. getQuery dispatches on tabType to
 * one builder per tab. Each builder chains conditions on fields such as uid, spaceType, parentFid,
 * collaborativeStatus, fid and syncState, then passes the query to withSort, which turns the order
 * condition into one multi-field sort. Two builders read the collection fid list that is cached as
 * JSON under the keycolfids key. Every builder takes its realm from the shared commonManager.
 */
package com.iflytek.sparkdoc.core.database.realm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.base.repository.IGetCommonManagerImpl;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.dao.CacheDaoManager;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.user.UserManager;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:云空间常用查询条件
 */

public class SpaceQueryHelper {
    /**
     * Shared by every builder as the source of the Realm that queries are created on.
     */
    private static IGetCommonManagerImpl commonManager = new IGetCommonManagerImpl();
    /**
     * Passes null collectionFids, so tabs 3 and 4 take the branches that need no fid list.
     */
    public static RealmQuery<FsItemTb> getOfflineQuery(String folderId, int spaceType, int tabType, OrderCondition
            orderCondition) {
        return getQuery(folderId, spaceType, tabType, null, orderCondition);
    }

    public static RealmQuery<FsItemTb> getQuery(String folderId, int spaceType, int tabType, List<String>
            collectionFids, OrderCondition orderCondition) {

        // Cases 3 and 4 call setTop(false) on the object returned by copy(), not on the
        // orderCondition argument itself.
        OrderCondition tempOrderCondition = orderCondition.copy();
        RealmQuery<FsItemTb> query = null;
        // Tab mapping: 0 all, 1 mine, 2 collaboration, 3 my creations, 4 my collection, 5 folder
        // contents. Any other tabType leaves query null, and null is returned.
        switch (tabType) {
            case 0:
                query = getSpaceAllTabQuery(folderId, spaceType, tempOrderCondition);
                break;
            case 1:
                query = getSpaceMineTabQuery(folderId, spaceType, tempOrderCondition);
                break;
            case 2:
                query = getSpaceColTabQuery(tempOrderCondition);
                break;
            case 3:
                tempOrderCondition.setTop(false);//我的创建 不支持置顶排序
                query = getSpaceMineCreateTabQuery(collectionFids, tempOrderCondition);
                break;
            case 4:
                tempOrderCondition.setTop(false);//我的收藏 不支持置顶排序
                query = getSpaceCollectionTabQuery(collectionFids, tempOrderCondition);
                break;
            case 5:
                query = getFsFolderQuery(folderId, tempOrderCondition);
                break;

        }
        return query;
    }


    public static RealmQuery<FsItemTb> getFsFolderQuery(String folderId, OrderCondition orderCondition) {
        // Unlike the tab builders, folder contents also accept collaborativeStatus 3, and the base
        // query comes from ValdeVexManager.getUidQuery on commonManager's realm.
        Integer[] collaborStatus = {1
                , 2, 3};

        RealmQuery<FsItemTb> fsQuery;
        Realm realm = commonManager.getRealm();
        fsQuery = ValdeVexManager.get().getUidQuery(realm);

        fsQuery.o("parentFid", folderId)
                .in("collaborativeStatus", collaborStatus)
                .I().m("syncState", 3);

        return withSort(fsQuery, orderCondition);
    }

    private static RealmQuery<FsItemTb> getSpaceAllTabQuery(String folderId, int spaceType, OrderCondition orderCondition) {
        RealmQuery<FsItemTb> query;
        Long uid = UserManager.get().getCurUid();
        // The cached fid list is read as a JSON string for this uid. When getCache returns the
        // default "[]", the list parses as empty and the fid in-clause receives an empty array.
        String collectionText = CacheDaoManager.getCache(uid, "keycolfids", "[]");
        List<String> collectionFids = new Gson().fromJson(collectionText, new TypeToken<List<String>>() {
        }.getType());

        Integer[] collaborStatus = {1, 2};
        query = commonManager.getRealm().where(FsItemTb.class)
                .n("uid", uid)
                .m("spaceType", spaceType)
                .c()
                .c().o("parentFid", folderId).b()
                .in("collaborativeStatus", collaborStatus)
                .j()
                .M().c().in("fid", collectionFids.toArray(new String[collectionFids.size()])).j()
                .j()
                .b()
                .I()
                .in("syncState", new Integer[]{3})
        ;
        return withSort(query, orderCondition);
    }


    /**
     * 空间 我的收藏 查询条件
     */
    private static RealmQuery<FsItemTb> getSpaceCollectionTabQuery(List<String> collectionFids, OrderCondition orderCondition) {
        RealmQuery<FsItemTb> query;
        Long uid = UserManager.get().getCurUid();
        // The null branch conditions on the collection field. A given list replaces that with fid
        // membership in the list.
        if (collectionFids == null) {
            query = commonManager.getRealm().where(FsItemTb.class)
                    .n("uid", uid).l("collection", true);
        } else {
            query = commonManager.getRealm().where(FsItemTb.class)
                    .n("uid", uid).in("fid", collectionFids.toArray(new String[collectionFids.size()]));
        }
        return withSort(query, orderCondition);
    }

    /**
     * 空间 TAB-我的创建查询条件
     */
    private static RealmQuery<FsItemTb> getSpaceMineCreateTabQuery(List<String> collectionFids, OrderCondition orderCondition) {
        RealmQuery<FsItemTb> query;
        Long uid = UserManager.get().getCurUid();
        // The null branch conditions on creator with the current uid, and a given list replaces
        // that with fid membership. Both branches add the same type and syncState conditions.
        if (collectionFids == null) {
            query = commonManager.getRealm().where(FsItemTb.class)
                    .n("uid", uid).n("creator", uid).J("type", 4).I()
                    .in("syncState", new Integer[]{3});
        } else {
            query = commonManager.getRealm().where(FsItemTb.class)
                    .n("uid", uid).in("fid", collectionFids.toArray(new String[collectionFids.size()]))
                    .J("type", 4).I().in("syncState", new Integer[]{3});
        }
        return withSort(query, orderCondition);
    }

    /**
     * 空间 TAB-我的文件（原我的空间）查询条件
     */
    private static RealmQuery<FsItemTb> getSpaceMineTabQuery(String folderId, int spaceType, OrderCondition orderCondition) {
        RealmQuery<FsItemTb> query;
        // Only statuses 1 and 2 are accepted here; the folder builder also accepts 3.
        Integer[] collaborStatus = {1, 2};
        Long uid = UserManager.get().getCurUid();
        query = commonManager.getRealm().where(FsItemTb.class)
                .n("uid", uid)
                .m("spaceType", spaceType)
                .o("parentFid", folderId).b()
                .in("collaborativeStatus", collaborStatus)
                .I()
                .in("syncState", new Integer[]{3})
        ;
        return withSort(query, orderCondition);
    }


    /**
     * 空间 TAB-协作空间查询条件
     */
    private static RealmQuery<FsItemTb> getSpaceColTabQuery(OrderCondition orderCondition) {
        RealmQuery<FsItemTb> query;
        Long uid = UserManager.get().getCurUid();
        // Uses the same cached keycolfids list as the all tab; here it is the only source of fids.
        String collectionText = CacheDaoManager.getCache(uid, "keycolfids", "[]");
        List<String> collectionFids = new Gson().fromJson(collectionText, new TypeToken<List<String>>() {
        }.getType());
        query = commonManager.getRealm().where(FsItemTb.class)
                .n("uid", uid).in("fid", collectionFids.toArray(new String[collectionFids.size()]))
                .I().in("syncState", new Integer[]{3});
        return withSort(query, orderCondition);
    }

    /**
     * @description 注意：realmQuery.sotr 只有在query exec 之前使用有效。sort 依次生效。
     */
    private static RealmQuery<FsItemTb> withSort(RealmQuery<FsItemTb> query, OrderCondition orderCondition) {
        //排序配置：存在着优先级 此时相应配置生效规则，取决于sort 生效顺序
        int orderBy = orderCondition.getOrderBy();

        // Parallel lists: sortOrder at index i is the direction for sortField at index i, and
        // earlier fields take priority in the Realm sort.
        ArrayList<String> sortField = new ArrayList<>();
        ArrayList<Sort> sortOrder = new ArrayList<>();

        if (orderCondition.isTop()) {
            sortField.add("top");
            sortOrder.add(Sort.DESCENDING);

        }
        if (orderCondition.isFolderUp()) {
            sortField.add("type");
            sortOrder.add(Sort.ASCENDING);
        }

        // Any other orderBy adds no time field, so no DESCENDING is appended below.
        switch (orderBy) {
            case 1:
                sortField.add("createTime");
                break;
            case 2:
                sortField.add("modifyTime");
                break;
        }

        // At most one time field is added, so at most one DESCENDING is needed to even the lists.
        // Example: top, folderUp and orderBy 2 give top, type and modifyTime with DESCENDING,
        // ASCENDING and DESCENDING; top alone with orderBy 0 gives top with DESCENDING, and
        // nothing is appended.
        if (sortOrder.size() < sortField.size()) {
            sortOrder.add(Sort.DESCENDING);
        }

        // With no top, no folderUp and no matching orderBy, sort is not called and the query has
        // no explicit order.
        if (!sortField.isEmpty()) {
            query.sort(sortField.toArray(new String[sortField.size()]), sortOrder.toArray(new Sort[sortOrder.size()]));
        }

        return query;
    }

}
