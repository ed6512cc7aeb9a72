package io.realm;

/**
 * Stand-in for the interface Realm's annotation processor generates for com.iflytek.sparkdoc.core.database.tables.CacheTb
 * (stubs/android): the realmGet$/realmSet$ accessors the model class implements over its own
 * fields.
 */
public interface com_iflytek_sparkdoc_core_database_tables_CacheTbRealmProxyInterface {
    byte[] realmGet$data();
    String realmGet$key();
    void realmSet$data(byte[] data);
    void realmSet$key(String key);
}
