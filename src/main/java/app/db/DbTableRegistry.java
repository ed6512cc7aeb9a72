/*
 * Base type for database entities: each instance starts with rowId -1, and register only checks
 * initialization through DbToolInitializer.
 */
package app.db;

public abstract class DbTableRegistry {
    public static final Object LOCK = new Object();

    public long rowId = -1;

    /**
     * 注册实体类及其数据库表名，数据库工具未在Application中初始化时抛出异常
     */
    public static <T extends DbTableRegistry> void register(Class<T> clazz, String... tableNames) {
        DbToolInitializer.requireInit();
    }

}
