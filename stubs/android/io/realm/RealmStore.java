/*
 * Keeps each Realm file's rows as plain Java objects in static maps keyed by path, and rolls a
 * cancelled write back by restoring saved field values, where Realm keeps its tables in native
 * storage.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Realm (stubs/android): the in-memory tables behind one Realm file. Realm's native
 * library cannot load on a desktop JVM, so the rows live here, one store per file path, as the
 * model objects themselves (a managed object is the stored instance; there are no generated
 * proxies). An empty file at the path marks the store on disk, so deleting the file drops it.
 * Not part of Realm's API.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Meta> METAS = new HashMap<>();
    static final Gson GSON = new Gson();

    final String path;
    long schemaVersion;
    /** Rows per model class, in insertion order. */
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    /** Class name to field names, as the migration's DynamicRealm sees them. */
    final Map<String, LinkedHashSet<String>> schema = new LinkedHashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();
    final CopyOnWriteArrayList<ChangeNotifier<?>> notifiers = new CopyOnWriteArrayList<>();
    /** Bumped on every write, so live results know when to look again. */
    volatile long stamp;
    int openCount;
    private Snapshot snapshot;

    private RealmStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    // ---------------------------------------------------------------- opening and deleting

    static synchronized RealmStore open(RealmConfiguration config) {
        String path = config.getPath();
        RealmStore store = STORES.get(path);
        if (store != null && store.openCount == 0 && !new File(path).exists()) {
            // The file was deleted while no instance was open: start empty.
            store.invalidateAll();
            STORES.remove(path);
            store = null;
        }
        if (store == null) {
            store = new RealmStore(path, config.getSchemaVersion());
            touch(new File(path));
            STORES.put(path, store);
        } else if (store.schemaVersion > config.getSchemaVersion()) {
            throw new IllegalArgumentException(String.format("Provided schema version %d is less than last set version %d.",
                    config.getSchemaVersion(), store.schemaVersion));
        } else if (store.schemaVersion < config.getSchemaVersion()) {
            long oldVersion = store.schemaVersion;
            if (config.shouldDeleteRealmIfMigrationNeeded()) {
                store.invalidateAll();
            } else if (config.getMigration() == null) {
                throw new RealmMigrationNeededException(path, "Realm on disk need to migrate from v" + oldVersion
                        + " to v" + config.getSchemaVersion());
            } else {
                config.getMigration().migrate(new DynamicRealm(store, config), oldVersion, config.getSchemaVersion());
            }
            store.schemaVersion = config.getSchemaVersion();
        }
        store.openCount++;
        return store;
    }

    static synchronized void closed(RealmStore store) {
        store.openCount--;
    }

    static synchronized boolean delete(RealmConfiguration config) {
        String path = config.getPath();
        RealmStore store = STORES.get(path);
        if (store != null) {
            if (store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                        + "Remaining open instances: " + store.openCount);
            }
            store.invalidateAll();
            STORES.remove(path);
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    private static void touch(File file) {
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            file.createNewFile();
        } catch (IOException ignored) {
            // The store works without its marker file.
        }
    }

    private synchronized void invalidateAll() {
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject row : rows) {
                row.realm$deleted = true;
            }
        }
        tables.clear();
        stamp++;
    }

    // ---------------------------------------------------------------- transactions

    void begin() {
        writeLock.lock();
        synchronized (this) {
            snapshot = new Snapshot();
        }
    }

    void commit() {
        synchronized (this) {
            snapshot = null;
            stamp++;
        }
        writeLock.unlock();
        for (ChangeNotifier<?> notifier : notifiers) {
            notifier.schedule();
        }
    }

    void cancel() {
        synchronized (this) {
            if (snapshot != null) {
                snapshot.restore();
                snapshot = null;
            }
            stamp++;
        }
        writeLock.unlock();
    }

    boolean inWrite() {
        return writeLock.isLocked();
    }

    /** Values of every row at the start of a write, put back when the write is cancelled. */
    private final class Snapshot {
        final Map<Class<?>, List<RealmObject>> rows = new LinkedHashMap<>();
        final IdentityHashMap<RealmObject, Object[]> values = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                rows.put(table.getKey(), new ArrayList<>(table.getValue()));
                Meta meta = meta(table.getKey());
                for (RealmObject row : table.getValue()) {
                    Object[] saved = new Object[meta.fields.size() * 2];
                    for (int i = 0; i < meta.fields.size(); i++) {
                        Object value = meta.get(meta.fields.get(i), row);
                        saved[2 * i] = value;
                        saved[2 * i + 1] = value instanceof List ? new ArrayList<Object>((List<?>) value) : null;
                    }
                    values.put(row, saved);
                }
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    if (!values.containsKey(row)) {
                        row.realm$deleted = true;
                    }
                }
            }
            tables.clear();
            tables.putAll(rows);
            for (Map.Entry<RealmObject, Object[]> entry : values.entrySet()) {
                RealmObject row = entry.getKey();
                Meta meta = meta(row.getClass());
                Object[] saved = entry.getValue();
                for (int i = 0; i < meta.fields.size(); i++) {
                    Object value = saved[2 * i];
                    if (value instanceof List) {
                        List<Object> list = (List<Object>) value;
                        list.clear();
                        list.addAll((List<Object>) saved[2 * i + 1]);
                    }
                    meta.set(meta.fields.get(i), row, value);
                }
                row.realm$deleted = false;
            }
        }
    }

    // ---------------------------------------------------------------- rows

    synchronized List<RealmObject> rows(Class<?> clazz) {
        register(clazz);
        List<RealmObject> rows = tables.get(clazz);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    boolean owns(Object value) {
        return value instanceof RealmObject && ((RealmObject) value).realm$store == this
                && !((RealmObject) value).realm$deleted;
    }

    synchronized void remove(RealmObject row) {
        List<RealmObject> rows = tables.get(row.getClass());
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == row) {
                    rows.remove(i);
                    break;
                }
            }
        }
        row.realm$deleted = true;
        stamp++;
    }

    synchronized void removeAll(Class<?> clazz) {
        List<RealmObject> rows = tables.remove(clazz);
        if (rows != null) {
            for (RealmObject row : rows) {
                row.realm$deleted = true;
            }
        }
        stamp++;
    }

    private void add(RealmObject row, Realm realm) {
        row.realm$store = this;
        row.realm$realm = realm;
        row.realm$deleted = false;
        tables.computeIfAbsent(row.getClass(), k -> new ArrayList<>()).add(row);
    }

    private RealmObject findByPrimaryKey(Meta meta, Object key) {
        List<RealmObject> rows = tables.get(meta.clazz);
        if (rows == null) {
            return null;
        }
        for (RealmObject row : rows) {
            if (RealmQuery.same(meta.get(meta.primaryKey, row), key)) {
                return row;
            }
        }
        return null;
    }

    private void register(Class<?> clazz) {
        // A class enters the schema map only when its rows are first read or stored, so a
        // migration sees just those classes, whereas Realm's schema holds every model class as
        // soon as the file is opened.
        if (!schema.containsKey(clazz.getSimpleName())) {
            schema.put(clazz.getSimpleName(), new LinkedHashSet<>(meta(clazz).byName.keySet()));
        }
    }

    /**
     * Stores an unmanaged object, and the unmanaged objects it links to, and returns the managed
     * row; a row with the same primary key takes the new values.
     */
    synchronized <E extends RealmModel> E copyToRealm(Realm realm, E object) {
        stamp++;
        return copyIn(realm, object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E> E copyIn(Realm realm, E object, IdentityHashMap<Object, Object> done) {
        if (object == null || owns(object)) {
            return object;
        }
        if (object instanceof byte[]) {
            return (E) ((byte[]) object).clone();
        }
        if (object instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            for (Object element : (RealmList<Object>) object) {
                copy.add(copyIn(realm, element, done));
            }
            return (E) copy;
        }
        if (!(object instanceof RealmObject)) {
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Meta meta = meta(object.getClass());
        register(meta.clazz);
        for (Field field : meta.fields) {
            meta.checkRequired(field, meta.get(field, object));
        }
        // A stored row with the same primary key is overwritten with the new values, unlike
        // Realm's copyToRealm, which throws RealmPrimaryKeyConstraintException and leaves updating
        // to copyToRealmOrUpdate.
        RealmObject target = meta.primaryKey == null ? null : findByPrimaryKey(meta, meta.get(meta.primaryKey, object));
        if (target == null) {
            target = meta.newInstance();
            add(target, realm);
        }
        done.put(object, target);
        for (Field field : meta.fields) {
            meta.set(field, target, copyIn(realm, meta.get(field, object), done));
        }
        target.realm$realm = realm;
        return (E) target;
    }

    /**
     * Upserts one JSON object: a new row starts from the class's defaults, an existing row keeps
     * the fields the JSON leaves out. Values are read with Gson into the fields' declared types.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> E upsertJson(Realm realm, Class<E> clazz, JsonObject json) {
        Meta meta = meta(clazz);
        register(clazz);
        if (meta.primaryKey == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " does not have a primary key defined");
        }
        if (!json.has(meta.primaryKey.getName())) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field '"
                    + meta.primaryKey.getName() + "'.");
        }
        stamp++;
        Object key = GSON.fromJson(json.get(meta.primaryKey.getName()), meta.primaryKey.getGenericType());
        RealmObject target = findByPrimaryKey(meta, key);
        if (target == null) {
            target = meta.newInstance();
            meta.set(meta.primaryKey, target, key);
            add(target, realm);
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            Field field = meta.byName.get(entry.getKey());
            if (field == null) {
                continue;
            }
            Object value = copyIn(realm, GSON.fromJson(entry.getValue(), field.getGenericType()), done);
            meta.checkRequired(field, value);
            meta.set(field, target, value);
        }
        target.realm$realm = realm;
        return (E) target;
    }

    /** A detached deep copy of a managed object, or of a value held by one. */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E object, IdentityHashMap<Object, Object> done) {
        if (object instanceof byte[]) {
            return (E) ((byte[]) object).clone();
        }
        if (object instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            for (Object element : (RealmList<Object>) object) {
                copy.add(copyOut(element, done));
            }
            return (E) copy;
        }
        if (!(object instanceof RealmObject)) {
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Meta meta = meta(object.getClass());
        RealmObject copy = meta.newInstance();
        done.put(object, copy);
        for (Field field : meta.fields) {
            meta.set(field, copy, copyOut(meta.get(field, object), done));
        }
        return (E) copy;
    }

    /** What a change listener compares: the rows' identities and field values. */
    static Object fingerprint(Object value, int depth) {
        if (value instanceof byte[]) {
            return ByteBuffer.wrap(((byte[]) value).clone());
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(fingerprint(element, depth));
            }
            return list;
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        RealmObject row = (RealmObject) value;
        List<Object> print = new ArrayList<>();
        print.add(System.identityHashCode(row));
        print.add(row.realm$deleted);
        if (depth > 0 && !row.realm$deleted) {
            Meta meta = meta(row.getClass());
            for (Field field : meta.fields) {
                print.add(fingerprint(meta.get(field, row), depth - 1));
            }
        }
        return print;
    }

    // ---------------------------------------------------------------- model classes

    static Meta meta(Class<?> clazz) {
        synchronized (METAS) {
            Meta meta = METAS.get(clazz);
            if (meta == null) {
                meta = new Meta(clazz);
                METAS.put(clazz, meta);
            }
            return meta;
        }
    }

    /** The persisted fields of a model class, read by reflection. */
    static final class Meta {
        final Class<?> clazz;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new LinkedHashMap<>();
        Field primaryKey;

        Meta(Class<?> clazz) {
            // A class that implements RealmModel and carries @RealmClass without extending
            // RealmObject is refused here, though Realm accepts such classes.
            if (!RealmObject.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm (the "
                        + "stand-in stores classes that extend RealmObject)");
            }
            this.clazz = clazz;
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only static, transient and synthetic fields are skipped, so a field marked
                    // @Ignore is stored, copied and queried here, while Realm leaves @Ignore
                    // fields out of the schema.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
        }

        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Illegal Argument: 'class_" + clazz.getSimpleName()
                        + "' has no property: '" + name + "'");
            }
            return field;
        }

        Object get(Field field, Object row) {
            try {
                return field.get(row);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Field field, Object row, Object value) {
            if (value == null && field.getType().isPrimitive()) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
            }
            try {
                field.set(row, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void checkRequired(Field field, Object value) {
            if (value == null && field.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
            }
        }

        RealmObject newInstance() {
            try {
                java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create an instance of " + clazz.getName(), e);
            }
        }
    }
}
