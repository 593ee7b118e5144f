package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the in-memory Realm stand-in (Realm's native core loads on Android only): the tables of
 * one configuration name. A row is the managed object itself; fields are read and written by
 * reflection, as queries name them by string.
 */
final class RealmStore {
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    long schemaVersion;

    RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /** Persisted fields of a model class, from the class up to RealmObject (static, transient and @Ignore left out). */
    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)
                            || fields.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        Field f = fields(clazz).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
        }
        return f;
    }

    static Object get(Object row, Field f) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    /** copyToRealmOrUpdate / insertOrUpdate: the row with the same primary key is updated, else a managed copy is added. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E upsert(E object) {
        if (object.realm$store == this && !object.realm$removed) return object;
        Class<E> clazz = (Class<E>) object.getClass();
        List<RealmObject> table = table(clazz);
        Field pk = primaryKey(clazz);
        E row = null;
        if (pk != null) {
            Object key = get(object, pk);
            for (RealmObject r : table) {
                if (key == null ? get(r, pk) == null : key.equals(get(r, pk))) {
                    row = (E) r;
                    break;
                }
            }
        }
        // Without a @PrimaryKey every call adds a new row, unlike Realm's copyToRealmOrUpdate,
        // which throws IllegalArgumentException for such a class.
        if (row == null) {
            row = newInstance(clazz);
            row.realm$store = this;
            table.add(row);
        }
        copyFields(object, row, true);
        return row;
    }

    /** copyFromRealm: a detached deep copy. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E detach(E row) {
        E copy = newInstance((Class<E>) row.getClass());
        copyFields(row, copy, false);
        return copy;
    }

    private void copyFields(Object from, Object to, boolean managed) {
        try {
            for (Field f : fields(from.getClass()).values()) {
                f.set(to, copyValue(f.get(from), managed));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object copyValue(Object value, boolean managed) {
        if (value instanceof RealmObject) {
            RealmObject o = (RealmObject) value;
            return managed ? upsert(o) : detach(o);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copyValue(item, managed));
            return list;
        }
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof byte[]) return ((byte[]) value).clone();
        return value;
    }

    void remove(RealmObject row) {
        table(row.getClass()).remove(row);
        row.realm$removed = true;
    }

    Map<Class<?>, List<RealmObject>> snapshot() {
        Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    /** Puts back the rows of a snapshot when a transaction fails. */
    void restore(Map<Class<?>, List<RealmObject>> snapshot) {
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject r : rows) r.realm$removed = true;
        }
        tables.clear();
        tables.putAll(snapshot);
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject r : rows) r.realm$removed = false;
        }
    }
}
