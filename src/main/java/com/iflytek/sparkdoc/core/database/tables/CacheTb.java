/*
 * Stores a byte payload under a unique, required string key as one Realm row. The public fields
 * are read and written only through the realmGet$/realmSet$ accessors, which a managed Realm proxy
 * overrides to reach the database.
 */
package com.iflytek.sparkdoc.core.database.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_iflytek_sparkdoc_core_database_tables_CacheTbRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class CacheTb extends RealmObject
        implements Serializable, com_iflytek_sparkdoc_core_database_tables_CacheTbRealmProxyInterface {


    @PrimaryKey
    @Required
    public String key;

    public byte[] data;

    public CacheTb() {
        // Only a managed proxy instance needs its object context injected; a plain `new CacheTb()`
        // skips this and just holds the fields in memory.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public byte[] realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$data(byte[] data) {
        this.data = data;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }
}
