/*
 * Builds a Realm query over FsItemTb rows, starting from ValdeVexManager's queryByCurrentUser for
 * the given realm. Each and... method adds a filter or sort to the same query object and returns
 * this, so calls chain. Callers end with findAll, findAllAsync or getQuery. andSpaceTab picks the
 * rows either by parent folder or by a cached fid list, then narrows them by spaceType and
 * collaborativeStatus.
 */
package com.iflytek.sparkdoc.core.constants.sql;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import app.util.HttpRequestUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import app.valdevex.ValdeVexManager;
import app.valdevex.RealmCache;

import app.session.UserManager;

public class SpaceQureyBuilder {

    /**
     * Key under which RealmCache keeps, per user id, a JSON array of fid strings that andSpaceTab
     * reads for tab 2.
     */
    public static final String KEY_COL_FIDS = "keycolfids";

    /**
     * Shared by every call: each filter or sort is added to this one query, so the calls build on
     * each other.
     */
    private final RealmQuery<FsItemTb> where;
    private String parentFid;

    public SpaceQureyBuilder(Realm realm,String parentFid){
        where = ValdeVexManager.getInstance().queryByCurrentUser(realm);
        this.parentFid = parentFid;
    }

    /**
     * Keeps only rows whose syncState equals one of the given values.
     */
    public SpaceQureyBuilder andFsStateIn(Integer[] values){
        where.and().in("syncState",values);
        return this;
    }

    /**
     * Drops rows whose fid appears in the given array.
     */
    public SpaceQureyBuilder andNotIn(String[] parents){
        where.and().not().in("fid",parents);
        return this;
    }

    /**
     * With folderUp, items sort first by "type" ascending. Times sort newest first and names
     * ascending, as the server lists them.
     */
    public SpaceQureyBuilder andSortBy(OrderCondition type){
        // Parallel lists: field i is sorted by direction i, so both must always grow together.
        ArrayList<String> fieldList = new ArrayList<>();
        ArrayList<Sort> sortList = new ArrayList<>();
        // For example, getDefault gives fields [type, modifyTime] with directions [ASCENDING,
        // DESCENDING].
        if (type.isFolderUp()){
            fieldList.add("type");
            sortList.add(Sort.ASCENDING);
        }
        // An orderBy outside 1 to 3 adds no key, leaving only "type" or, with folderUp false, no
        // keys at all.
        switch (type.getOrderBy()){
            case OrderCondition.CREATE_TIME:{
                fieldList.add("createTime");
                sortList.add(Sort.DESCENDING);
                break;
            }
            case OrderCondition.UPDATE_TIME:{
                fieldList.add("modifyTime");
                sortList.add(Sort.DESCENDING);
                break;
            }
            case OrderCondition.NAME:{
                fieldList.add("name");
                sortList.add(Sort.ASCENDING);
                break;
            }
        }
        String[] fields = fieldList.toArray(new String[fieldList.size()]);
        Sort[] sorts = sortList.toArray(new Sort[sortList.size()]);
        where.sort(fields,sorts);
        return this;
    }

    /**
     * Tab 1 keeps collaborativeStatus 1 or 2 and tab 2 keeps 3, both with spaceType 1. Any other
     * tab accepts statuses 1 to 3 with no spaceType filter.
     */
    public SpaceQureyBuilder andSpaceTab(int tab){
        Integer[] cs;
        // tab 2 at the root folder lists the cached fids instead of the folder's children
        if (parentFid.equals(UserManager.getInstance().getPlainFolderFid())&&tab == 2){
            // The cache falls back to "[]", so with nothing stored the fid filter gets an empty
            // array.
            List<String> s = HttpRequestUtils.fromJson(RealmCache.get(UserManager.getInstance().getUid(),KEY_COL_FIDS,"[]"),
                    new TypeToken<List<String>>() {
                    }.getType());
            where.and().in("fid",s.toArray(new String[s.size()]));
        }else{
            where.equalTo("parentFid",parentFid);
        }
        switch (tab){
            case 1:{
                cs = new Integer[]{1,2};
                where.and().equalTo("spaceType",1);
                break;
            }
            case 2:{
                cs = new Integer[]{3};
                where.and().equalTo("spaceType",1);
                break;
            }
            default:{
                cs = new Integer[]{1,2,3};
                break;
            }
        }
        where.and().in("collaborativeStatus",cs);
        return this;
    }

    /**
     * Runs the query on the calling thread; findAllAsync instead returns at once and Realm fills
     * the results later.
     */
    public RealmResults<FsItemTb> findAll(){
        return where.findAll();
    }

    public RealmResults<FsItemTb> findAllAsync(){
        return where.findAllAsync();
    }

    public RealmQuery<FsItemTb> getQuery() {
        return where;
    }

}
