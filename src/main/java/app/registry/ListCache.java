/*
 * Caches lists of classes under a key of three classes, guarding the map with its own lock; get
 * returns null on a miss.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.collection.KeyValueMap;
import app.key.ClassTripleKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache {
    public final AtomicReference<ClassTripleKey> reusableKey = new AtomicReference<>();
    public final KeyValueMap<ClassTripleKey, List<Class<?>>> cache = new KeyValueMap<>();

    @Nullable
    public List<Class<?>> get(
            @NonNull Class<?> dataClass,
            @NonNull Class<?> resourceClass,
            @NonNull Class<?> transcodeClass) {
        // Taking the shared key and leaving null lets one caller reuse it; a concurrent caller
        // finds null and builds its own, so two threads never mutate the same key.
        ClassTripleKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey(dataClass, resourceClass, transcodeClass);
        } else {
            key.set(dataClass, resourceClass, transcodeClass);
        }
        List<Class<?>> result;
        synchronized (cache) {
            result = cache.get(key);
        }
        reusableKey.set(key);
        return result;
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            List<Class<?>> registeredResourceClasses) {
        // A fresh key is stored because the reusable one is rewritten by later lookups and would
        // alter the stored entry.
        synchronized (cache) {
            cache.put(
                    new ClassTripleKey(dataClass, resourceClass, transcodeClass),
                    registeredResourceClasses);
        }
    }
}
