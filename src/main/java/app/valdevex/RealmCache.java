/*
 * Key-value cache kept in Realm, with values Java-serialized to bytes in CacheTb rows. Each row's
 * key joins a caller key with a user id. Writes upsert the row, joining an open transaction when
 * there is one. Reads find the row by the joined key, copy it out of Realm and deserialize its
 * bytes.
 */
package app.valdevex;

import app.realm.RealmManager;

import com.iflytek.sparkdoc.core.database.tables.CacheTb;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RealmCache {
    /**
     * Public mutable field: reassigning it changes the Realm used by every later read.
     */
    public static RealmManager realmProvider = new RealmManager();

    /**
     * Both a missing row and failed deserialization give null, so either case falls back to def.
     */
    public static <T> T get(long uid, String key, T def) {
        T val = read(buildKey(uid, key));
        return val != null ? val : def;
    }

    public static <T> T readFromRealm(Realm realm, String k) {
        CacheTb cacheTb = realm.where(CacheTb.class)
                .equalTo("key", k)
                .findFirst();

        if (cacheTb != null) {
            cacheTb = realm.copyFromRealm(cacheTb);
            return deserialize(cacheTb.realmGet$data());
        }
        return null;
    }

    public static <T> T read(String key) {
        return readFromRealm(realmProvider.getRealm(), key);
    }

    public static void insertOrUpdateTb(Realm realm, CacheTb cacheTb, Realm innerRealm) {
        realm.insertOrUpdate(cacheTb);
    }

    public static <T> void write(Realm realm, long uid, String key, T obj) {
        final CacheTb cacheTb = new CacheTb();
        cacheTb.realmSet$key(key = buildKey(uid, key));
        cacheTb.realmSet$data(serialize(obj));


        Realm.Transaction transaction = innerRealm -> insertOrUpdateTb(realm, cacheTb, innerRealm);

        try {
            // When a transaction is already open, the work runs on it directly, because beginning
            // a nested one would fail. Any exception is dropped, so a failed write gives no
            // signal.
            if (!realm.isInTransaction()) {
                realm.executeTransaction(transaction);
            } else {
                transaction.execute(realm);
            }
        } catch (Exception ignored) {
        }

    }

    public static <T> byte[] serialize(T obj) {
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        try {
            byte[] bytes;
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            oo.flush();
            bytes = bo.toByteArray();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bo != null) {
                    bo.close();
                }
                if (oo != null) {
                    oo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when serialization throws, for example on an object that is not
        // Serializable; the row then stores an empty array.
        return new byte[]{};
    }

    public static <T> T deserialize(byte[] bytes) {
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;
        try {
            Object ret;
            bi = new ByteArrayInputStream(bytes);
            oi = new ObjectInputStream(bi);
            ret = oi.readObject();

            return (T) ret;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bi != null) {
                    bi.close();
                }
                if (oi != null) {
                    oi.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null also covers an empty array, since ObjectInputStream cannot read a stream header
        // from it.
        return null;
    }

    public static String buildKey(long uid, String key) {
        // Example: key "theme" and uid 42 give "theme$42", so each user keeps a separate value
        // under the same key.
        return key + "$" + uid;
    }
}
