package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the backend stand-in (see StubServer): the one in-memory store. Each module keeps its
 * records in named tables (insertion-ordered maps keyed by id) and the uploaded bytes in the
 * object store. Plain routes run under this object's lock; streams and sockets synchronize on it.
 */
public final class Store {

    /** Bytes kept under an object key, with what they are. */
    public static final class StoredObject {
        public final String key;
        public final byte[] bytes;
        public final String contentType;
        public final long created = System.currentTimeMillis();

        StoredObject(String key, byte[] bytes, String contentType) {
            this.key = key;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Map<String, Map<String, ?>> tables = new LinkedHashMap<>();
    private final Map<String, StoredObject> objects = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);

    /** The table of that name, made on first use; values are the module's own record class. */
    @SuppressWarnings("unchecked")
    public synchronized <T> Map<String, T> table(String name) {
        return (Map<String, T>) tables.computeIfAbsent(name, n -> new LinkedHashMap<String, T>());
    }

    /** A fresh number, unique across the store. */
    public long nextId() {
        return ids.incrementAndGet();
    }

    /** A fresh id string with a prefix, e.g. newId("fs") -> "fs100001". */
    public String newId(String prefix) {
        return prefix + nextId();
    }

    public synchronized void putObject(String key, byte[] bytes, String contentType) {
        objects.put(key, new StoredObject(key, bytes, contentType));
    }

    public synchronized StoredObject object(String key) {
        return objects.get(key);
    }

    public synchronized boolean removeObject(String key) {
        return objects.remove(key) != null;
    }
}
