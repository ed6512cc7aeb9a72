/*
 * Builds one query over FsItemTb rows for a space listing. The constructor keeps a base query and
 * a parent fid. Each and method then passes field names and values to that stored query and
 * returns this, so calls chain. The chain ends with findAll, findAllAsync or getQuery. Because all
 * steps share the one query, one builder serves exactly one listing.
 */
package com.iflytek.sparkdoc.core.constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.dao.CacheDaoManager;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.user.UserManager;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.x_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间数据库查询工具
 */
public class SpaceQureyBuilder {

    /**
     * Cache key, read per current user in andSpaceTab, whose value is a JSON array of fid strings;
     * a missing entry falls back to "[]".
     */
    public static final String KEY_COL_FIDS = "keycolfids";

    private final RealmQuery<FsItemTb> where;
    /**
     * Must be non-null, because andSpaceTab calls equals on it; the value "0" together with the
     * COL tab switches to the cached fid list.
     */
    private String parentFid;


    public SpaceQureyBuilder(x_2 uidKey, String parentFid) {
        // Fetches the base query for the given key once; every later builder method works on this
        // same stored query.
        this.where = ValdeVexManager.get().getUidQuery(uidKey);
        this.parentFid = parentFid;
    }

    /**
     * where syncState in fsStates
     */
    public SpaceQureyBuilder andFsStateIn(Integer[] fsStates) {
        this.where.b().B("syncState", fsStates);
        return this;
    }

    /**
     * where fid not in fids
     */
    public SpaceQureyBuilder andNotIn(String[] fids) {
        RealmQuery<FsItemTb> query = this.where.b();
        query = query.I();
        query.C("fid", fids);
        return this;
    }

    /**
     * order by createTime desc/modifyTime desc
     */
    public SpaceQureyBuilder andSortBy(OrderCondition condition) {
        // fields and orders are parallel arrays, where orders[i] is the direction for fields[i].
        // With folderUp and orderBy 2 they become [type, modifyTime] and [ASCENDING, DESCENDING];
        // with orderBy 1 alone they become [createTime] and [DESCENDING].
        ArrayList<String> fields = new ArrayList<>();
        ArrayList<Sort> orders = new ArrayList<>();

        if (condition.isFolderUp()) {
            fields.add("type");
            orders.add(Sort.ASCENDING);
        }

        int orderBy = condition.getOrderBy();
        // Any other orderBy adds no time field, so no DESCENDING is appended below.
        switch (orderBy) {
            case 1:
                fields.add("createTime");
                break;
            case 2:
                fields.add("modifyTime");
                break;
        }

        // Appends DESCENDING only when a time field was added, which keeps both arrays the same
        // length.
        if (orders.size() < fields.size()) {
            orders.add(Sort.DESCENDING);
        }

        String[] fieldsStrArray = fields.toArray(new String[fields.size()]);
        Sort[] ordersArray = orders.toArray(new Sort[orders.size()]);

        // With neither folderUp nor orderBy 1 or 2, both arrays are empty and no sort is handed to
        // the query.
        if (fieldsStrArray.length > 0) {
            this.where.P(fieldsStrArray, ordersArray);
        }

        return this;
    }

    /**
     * 1=我的文档 2=与我协作 其他=全部
     */
    public SpaceQureyBuilder andSpaceTab(int tabType) {
        // Only parentFid "0" on the COL tab uses the cached fid list; for example, tabType ALL
        // with parentFid "abc" takes the else branch and matches on parentFid.
        if (this.parentFid.equals("0") && tabType == TabType.COL) {

            //1、获取关键文档fids
            String cache = CacheDaoManager.getCache(UserManager.get().getCurUid(), KEY_COL_FIDS, "[]");
            List<String> keyFids = new Gson().fromJson(cache, new TypeToken<List<String>>() {
            }.getType());

            RealmQuery<FsItemTb> query = this.where.b();

            query.C("fid", keyFids.toArray(new String[keyFids.size()]));

        } else {
            this.where.o("parentFid", this.parentFid);
        }
        // 按协作状态过滤
        Integer[] collaborativeStatus;
        // MINE allows collaborativeStatus 1 or 2 and COL allows only 3, and both also pass
        // spaceType 1; any other tab allows 1, 2 and 3 with no spaceType value.
        switch (tabType) {
            case TabType.MINE:
                collaborativeStatus = new Integer[]{1, 2};
                this.where.b().m("spaceType", 1);
                break;

            case TabType.COL:
                collaborativeStatus = new Integer[]{3};
                this.where.b().m("spaceType", 1);
                break;

            default:
                collaborativeStatus = new Integer[]{1, 2, 3};
                break;
        }
        this.where.b().B("collaborativeStatus", collaborativeStatus);

        return this;
    }

    public RealmResults<FsItemTb> findAll() {
        return this.where.u();
    }

    public RealmResults<FsItemTb> findAllAsync() {
        return this.where.v();
    }

    /**
     * Returns the same instance that findAll uses, so anything a caller adds to it also affects
     * later results from this builder.
     */
    public RealmQuery<FsItemTb> getQuery() {
        return this.where;
    }

}
