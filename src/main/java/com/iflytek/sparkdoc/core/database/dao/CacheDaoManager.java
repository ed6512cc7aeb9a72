/*
 * Caches any Java-serializable value in CacheTb rows, keyed by a string and holding the value's
 * ObjectOutputStream bytes. save serializes with toByteArray, and getCache reads the row back
 * through toObject; overloads without a Realm take one from the shared commonManager. The uid
 * overloads store and read under toUserKey's key, so a value saved with save(uid, key, t) is found
 * only by the uid getters and not by getCache(key). Serialization exceptions are not thrown: a
 * failed write stores an empty array, and a failed read gives null, which the default-value
 * getters replace.
 */
package com.iflytek.sparkdoc.core.database.dao;

import com.iflytek.sparkdoc.base.repository.IGetCommonManagerImpl;
import com.iflytek.sparkdoc.core.database.tables.CacheTb;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheDaoManager {
    /**
     * Created once in the static block and shared by every overload that is not passed a Realm.
     */
    private static IGetCommonManagerImpl commonManager;

    static {
        commonManager = new IGetCommonManagerImpl();
    }

    public static void delete(String key) {
        Realm realm = commonManager.getRealm();
        // The row is looked up before the lambda is built, so when no row has this key the lambda
        // does nothing.
        CacheTb cache = (CacheTb) realm.where(CacheTb.class).o("key", key).w();
        realm.s0(t -> {
            if (cache != null) {
                cache.deleteFromRealm();
            }
        });
    }

    /**
     * Returns null both when no row has the key and when the stored bytes fail to deserialize, so
     * callers cannot tell the two apart. The cast to T is unchecked, so a wrong type only fails
     * where the caller uses the result.
     */
    public static <T> T getCache(Realm realm, String key) {
        CacheTb cache = (CacheTb) realm.where(CacheTb.class).o("key", key).w();
        T t = null;
        if (cache != null) {
            t = toObject(realm.d0(cache).realmGet$data());
        }
        return t;
    }

    public static <T> void save(String key, T t) {
        Realm realm = commonManager.getRealm();
        CacheTb cacheTb = new CacheTb();
        // This overload stores under the raw key, without the uid suffix.
        cacheTb.realmSet$key(key);
        cacheTb.realmSet$data(toByteArray(t));
        realm.s0(t2 -> t2.B0(cacheTb));
    }

    /**
     * A value that cannot be serialized, such as one not implementing Serializable, makes
     * writeObject throw. The exception is logged and an empty array is returned, which toObject
     * later reads back as null.
     */
    private static <T> byte[] toByteArray(T t) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(t);
            // The object stream buffers its output, so it is flushed before the bytes are taken
            // from the underlying array.
            objectOutputStream.flush();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
                objectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return byteArray;
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return new byte[0];
        } catch (Throwable th) {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * An empty or truncated array makes the ObjectInputStream constructor or readObject throw; the
     * exception is logged and null is returned.
     */
    private static <T> T toObject(byte[] bArr) {
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bArr);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            T t = (T) objectInputStream.readObject();
            try {
                byteArrayInputStream.close();
                objectInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return t;
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return null;
        } catch (Throwable th) {
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            throw th;
        }
    }

    // Cache key scoped to a user id.
    private static String toUserKey(long uid, String key) {
        // Example: uid 42 and key "theme" give "theme$42".
        return key + "$" + uid;
    }

    public static <T> T getCache(String key) {
        return getCache(commonManager.getRealm(), key);
    }

    public static <T> void save(final Realm realm, long uid, String key, T t) {
        CacheTb cacheTb = new CacheTb();
        cacheTb.realmSet$key(toUserKey(uid, key));
        cacheTb.realmSet$data(toByteArray(t));
        // The transaction ignores its argument and writes through the captured realm. Whether it
        // is handed to s0 or run directly depends on realm.W(), the same choice that
        // autoInTransaction in ValdeVexManager makes.
        final Realm.Transaction transaction = i -> realm.B0(cacheTb);
        if (!realm.W()) {
            realm.s0(
                    transaction
            );
        } else {
            transaction.execute(realm);
        }
    }

    public static <T> T getCache(String key, T defaultValue) {
        T t = getCache(key);
        // A stored null and a missing or unreadable entry all yield defaultValue.
        return t != null ? t : defaultValue;
    }

    public static <T> T getCache(long uid, String key, T defaultValue) {
        T t = getCache(toUserKey(uid, key));
        return t != null ? t : defaultValue;
    }

    public static <T> T getCache(Realm realm, long uid, String key, T defaultValue) {
        T t = getCache(realm, toUserKey(uid, key));
        return t != null ? t : defaultValue;
    }

    public static <T> void save(long uid, String key, T t) {
        save(commonManager.getRealm(), uid, key, t);
    }


}
