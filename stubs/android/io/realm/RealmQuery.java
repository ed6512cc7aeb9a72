/*
 * Builds nested Java predicates and runs them over a copy of the in-memory store's rows on the
 * calling thread, whereas Realm hands query conditions to its native query engine.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's io.realm.RealmQuery (stubs/android): conditions evaluated on the rows'
 * field values (read by reflection; "a.b" follows a link). As in Realm, conditions are joined by
 * AND, which binds tighter than or(); not() negates the next condition or group; in() with no
 * values matches nothing; sort takes as many orders as fields, nulls first when ascending.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmStore.Meta meta;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.meta = RealmStore.meta(clazz);
        this.groups.push(new Group(false));
    }

    /** Conditions of one group: a list of alternatives, each a list of conditions all must meet. */
    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> toPredicate() {
            final List<List<Predicate<Object>>> copy = new ArrayList<>();
            for (List<Predicate<Object>> alternative : alternatives) {
                copy.add(new ArrayList<>(alternative));
            }
            Predicate<Object> any = row -> {
                for (List<Predicate<Object>> alternative : copy) {
                    boolean all = true;
                    for (Predicate<Object> condition : alternative) {
                        if (!condition.test(row)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            };
            return negated ? any.negate() : any;
        }
    }

    // ---------------------------------------------------------------- grouping

    public RealmQuery<E> beginGroup() {
        realm.checkIfValid();
        groups.push(new Group(takeNegation()));
        return this;
    }

    public RealmQuery<E> endGroup() {
        realm.checkIfValid();
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subtable closing is not possible here.");
        }
        Predicate<Object> group = groups.pop().toPredicate();
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(group);
        return this;
    }

    public RealmQuery<E> or() {
        realm.checkIfValid();
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        realm.checkIfValid();
        return this;
    }

    public RealmQuery<E> not() {
        realm.checkIfValid();
        negateNext = true;
        return this;
    }

    private boolean takeNegation() {
        boolean negate = negateNext;
        negateNext = false;
        return negate;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> onValue) {
        realm.checkIfValid();
        final String[] path = checkPath(fieldName);
        Predicate<Object> condition = row -> onValue.test(valueAt(row, path));
        if (takeNegation()) {
            condition = condition.negate();
        }
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    // ---------------------------------------------------------------- conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return inValues(fieldName, values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return inValues(fieldName, values);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return inValues(fieldName, values);
    }

    private RealmQuery<E> inValues(String fieldName, final Object[] values) {
        final List<Object> choices = values == null ? new ArrayList<>() : Arrays.asList(values.clone());
        return add(fieldName, v -> {
            for (Object choice : choices) {
                if (same(v, choice)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        checkValue(value);
        return add(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        checkValue(value);
        return add(fieldName, v -> v instanceof String && ((String) v).startsWith(value));
    }

    private static void checkValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required.");
        }
    }

    // ---------------------------------------------------------------- sorting

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        realm.checkIfValid();
        if (fieldNames == null || fieldNames.length == 0) {
            throw new IllegalArgumentException("You must provide at least one field name.");
        }
        if (sortOrders == null || sortOrders.length == 0) {
            throw new IllegalArgumentException("You must provide at least one sort order.");
        }
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> comparator = null;
        for (int i = 0; i < fieldNames.length; i++) {
            final String[] path = checkPath(fieldNames[i]);
            Comparator<Object> byField = (a, b) -> compare(valueAt(a, path), valueAt(b, path));
            if (sortOrders[i] == Sort.DESCENDING) {
                byField = byField.reversed();
            }
            comparator = comparator == null ? byField : comparator.thenComparing(byField);
        }
        this.order = comparator;
        return this;
    }

    // ---------------------------------------------------------------- running

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, clazz, matcher(), order, true);
    }

    /** Results that load on this thread's looper and then tell their change listeners. */
    public RealmResults<E> findAllAsync() {
        realm.checkIfValid();
        realm.checkLooper("Async queries need a Looper thread.");
        // These rows are later computed on the calling thread itself when the results load, while
        // Realm runs an async query on a background worker thread.
        RealmResults<E> results = new RealmResults<>(realm, clazz, matcher(), order, false);
        results.loadAsync();
        return results;
    }

    public E findFirst() {
        realm.checkIfValid();
        List<E> rows = run(realm, clazz, matcher(), order);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first row, whose change listeners are then called once on this thread's looper; with
     * no row, an object that is not valid.
     */
    @SuppressWarnings("unchecked")
    public E findFirstAsync() {
        realm.checkIfValid();
        realm.checkLooper("Async queries need a Looper thread.");
        // The row is looked up at once, so the returned object already holds its values, unlike
        // Realm, whose findFirstAsync returns an object that is not yet loaded and fills it in
        // later.
        E first = findFirst();
        if (first == null) {
            RealmObject missing = meta.newInstance();
            missing.realm$store = realm.store;
            missing.realm$realm = realm;
            missing.realm$deleted = true;
            return (E) missing;
        }
        ((RealmObject) first).loadAsync();
        return first;
    }

    public long count() {
        realm.checkIfValid();
        return run(realm, clazz, matcher(), null).size();
    }

    private Predicate<Object> matcher() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing right-parenthesis");
        }
        return groups.peek().toPredicate();
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> run(Realm realm, Class<E> clazz, Predicate<Object> matcher, Comparator<Object> order) {
        List<Object> rows = new ArrayList<>();
        for (RealmObject row : realm.store.rows(clazz)) {
            if (matcher.test(row)) {
                row.realm$realm = realm;
                rows.add(row);
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return (List<E>) rows;
    }

    // ---------------------------------------------------------------- values

    private String[] checkPath(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty 'fieldName' required.");
        }
        String[] path = fieldName.split("\\.");
        Class<?> type = clazz;
        for (String name : path) {
            if (!RealmObject.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' does not follow a link in '"
                        + fieldName + "'");
            }
            Field field = RealmStore.meta(type).field(name);
            type = field.getType();
        }
        return path;
    }

    private static Object valueAt(Object row, String[] path) {
        Object value = row;
        for (String name : path) {
            if (value == null) {
                return null;
            }
            RealmStore.Meta meta = RealmStore.meta(value.getClass());
            value = meta.get(meta.field(name), value);
        }
        return value;
    }

    /** Equality as Realm compares values: integers by value whatever their boxed type. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a.equals(b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot sort on a field of type " + a.getClass().getSimpleName());
    }
}
