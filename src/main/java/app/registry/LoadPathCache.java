/*
 * Caches ResourceLoadPath objects for each triple of data, resource and transcode class. put
 * stores the EMPTY sentinel when given null, so a null from get means never cached, while EMPTY,
 * checked by isEmptyLoadPath, means cached as having no path. Lookups borrow one reusable key
 * through takeKey and hand it back after reading, which avoids an allocation per call.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.collection.KeyValueMap;
import app.key.ClassTripleKey;
import app.pipeline.ResourceDecodePath;
import app.pipeline.ResourceLoadPath;
import app.transcode.IdentityTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    /**
     * Sentinel: an Object-to-Object path with one decode path, no decoders and an identity
     * transcoder.
     */
    public static final ResourceLoadPath<?, ?, ?> EMPTY =
            new ResourceLoadPath<>(Object.class, Object.class, Object.class,
                    Collections.singletonList(new ResourceDecodePath(Object.class, Object.class, Object.class,
                            Collections.emptyList(),
                            new IdentityTranscoder<Object>(),
                            null)),
                    null);
    public final AtomicReference<ClassTripleKey> reusableKey = new AtomicReference<>();
    public final KeyValueMap<ClassTripleKey, ResourceLoadPath<?, ?, ?>> cache =
            new KeyValueMap<>();

    @Nullable
    public <Data, TResource, Transcode> ResourceLoadPath<Data, TResource, Transcode> get(
            @NonNull Class<Data> dataClass,
            @NonNull Class<TResource> resourceClass,
            @NonNull Class<Transcode> transcodeClass) {
        ClassTripleKey key = takeKey(dataClass, resourceClass, transcodeClass);
        ResourceLoadPath<?, ?, ?> result;
        synchronized (cache) {
            result = cache.get(key);
        }
        reusableKey.set(key);
        // Unchecked cast; the entry was stored under this class triple, though it may be the EMPTY
        // sentinel typed as Object.
        return (ResourceLoadPath<Data, TResource, Transcode>) result;
    }
    public final ClassTripleKey takeKey(
            @NonNull Class<?> dataClass,
            @NonNull Class<?> resourceClass,
            @NonNull Class<?> transcodeClass) {
        // getAndSet(null) gives this caller sole use of the key; a concurrent caller gets null and
        // allocates its own.
        ClassTripleKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @SuppressWarnings("ReferenceEquality")
    public boolean isEmptyLoadPath(@Nullable ResourceLoadPath<?, ?, ?> current) {
        return EMPTY.equals(current);
    }
    public void put(
            @NonNull Class<?> dataClass,
            @NonNull Class<?> resourceClass,
            @NonNull Class<?> transcodeClass,
            @Nullable ResourceLoadPath<?, ?, ?> loadPath) {
        synchronized (cache) {
            // A new key is stored because the borrowed key is rewritten by later lookups.
            cache.put(
                    new ClassTripleKey(dataClass, resourceClass, transcodeClass),
                    loadPath == null ? EMPTY : loadPath);
        }
    }
}
