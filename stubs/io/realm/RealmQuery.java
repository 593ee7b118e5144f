package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for Realm's RealmQuery (part of the in-memory Realm stand-in; Realm's native core loads
 * on Android only). Conditions are joined with and; or() starts a new alternative of the current
 * group (and binds tighter than or), beginGroup / endGroup nest groups. Fields are named by string.
 */
public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean test(Object row);
    }

    /** Alternatives joined with or, each a list of conditions joined with and. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object row) {
            for (List<Condition> all : alternatives) {
                if (all.isEmpty() && alternatives.size() > 1) continue;
                boolean match = true;
                for (Condition c : all) {
                    if (!c.test(row)) {
                        match = false;
                        break;
                    }
                }
                if (match) return true;
            }
            return false;
        }
    }

    private interface ValueTest {
        boolean test(Object fieldValue);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;
    private long limit = -1;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    private RealmQuery<E> add(String fieldName, ValueTest test) {
        final Field field = RealmStore.field(clazz, fieldName);
        List<List<Condition>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(row -> test.test(RealmStore.get(row, field)));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static boolean same(Object fieldValue, Object value) {
        if (fieldValue == null || value == null) return fieldValue == value;
        if (fieldValue instanceof Number && value instanceof Number) return compare(fieldValue, value) == 0;
        return fieldValue.equals(value);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        return add(fieldName, v -> same(v, value));
    }

    private RealmQuery<E> notEqual(String fieldName, Object value) {
        return add(fieldName, v -> !same(v, value));
    }

    /** sign: the wanted sign of compare(fieldValue, value); orEqual also takes 0. */
    private RealmQuery<E> order(String fieldName, Object value, int sign, boolean orEqual) {
        return add(fieldName, v -> {
            if (v == null) return false;
            int c = Integer.signum(compare(v, value));
            return c == sign || (orEqual && c == 0);
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Short value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Short value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Byte value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Float value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Date value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return order(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return order(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, float value) {
        return order(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return order(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return order(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return order(fieldName, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return order(fieldName, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, float value) {
        return order(fieldName, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return order(fieldName, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return order(fieldName, value, 1, true);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return order(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return order(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThan(String fieldName, float value) {
        return order(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return order(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return order(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return order(fieldName, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return order(fieldName, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, float value) {
        return order(fieldName, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return order(fieldName, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return order(fieldName, value, -1, true);
    }

    /** ? matches one character and * any run of characters; case-sensitive. */
    public RealmQuery<E> like(String fieldName, String value) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '?') regex.append('.');
            else if (c == '*') regex.append(".*");
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        final Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return add(fieldName, v -> v instanceof String && pattern.matcher((String) v).matches());
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        return add(fieldName, v -> {
            for (Object value : values) {
                if (same(v, value)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        Group group = groups.pop();
        List<List<Condition>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        // Zero or a negative limit means no limit here, unlike Realm, which throws
        // IllegalArgumentException for a limit below 1.
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> rows() {
        List<E> rows = new ArrayList<>();
        // Only the bottom group is tested, so conditions added after a beginGroup that was never
        // closed are left out here, whereas Realm rejects such a query.
        Group root = groups.getLast();
        synchronized (realm.store) {
            for (RealmObject row : realm.store.table(clazz)) {
                if (root.test(row)) rows.add((E) row);
            }
        }
        if (sortField != null) sort(rows, clazz, sortField, sortOrder);
        if (limit > 0 && rows.size() > limit) rows.subList((int) limit, rows.size()).clear();
        return rows;
    }

    /** Stable sort by one field; nulls come first in ascending order. */
    static <T> void sort(List<T> rows, Class<?> clazz, String fieldName, Sort order) {
        final Field field = RealmStore.field(clazz, fieldName);
        Comparator<T> comparator = (a, b) -> {
            Object x = RealmStore.get(a, field);
            Object y = RealmStore.get(b, field);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return compare(x, y);
        };
        Collections.sort(rows, order == Sort.DESCENDING ? comparator.reversed() : comparator);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, rows());
    }

    /** Runs at once here, so the results are loaded when returned. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs at once here; with no match it gives an invalid object, as Realm's loaded empty result. */
    public E findFirstAsync() {
        E first = findFirst();
        if (first == null) {
            first = RealmStore.newInstance(clazz);
            first.realm$store = realm.store;
            first.realm$removed = true;
        }
        return first;
    }
}
