/*
 * Generic data-access contract for entities of type T, covering inserts of one or many rows, raw
 * queries and per-table delete and select. DaoDefaults builds that per-table SQL from the table
 * name and routes it into rawQuery or queryInt, which implementations can delegate to.
 */
package app.meet.dao;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

public interface BaseDao<T> {

    long insertOne(T obj);

    List<Long> insertAll(List<? extends T> objList);


    List<T> rawQuery(SupportSQLiteQuery supportSQLiteQuery);

    int queryInt(SupportSQLiteQuery supportSQLiteQuery);


    /**
     * 删除所有的数据
     */
    int deleteAllFromTable(String tableName);


    /**
     * 查询所有的数据
     */
    List<T> selectAllFromTable(String tableName);

    /**
     * Defaults Dao
     */
    final class DaoDefaults {
        public static <T> int deleteAllFromTable(BaseDao<T> db, String tableName) {
            // The result is whatever queryInt reads from the returned cursor.
            return db.queryInt(new SimpleSQLiteQuery("delete from " + tableName));
        }

        public static  <T> List<T> selectAllFromTable(BaseDao<T> db, String tableName) {
            return db.rawQuery(new SimpleSQLiteQuery("select * from " + tableName));
        }
    }
}
