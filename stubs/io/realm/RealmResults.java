package io.realm;

import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's RealmResults (part of the in-memory Realm stand-in; Realm's native core
 * loads on Android only): the managed rows a query found, in its order. The list is taken when
 * the query runs; its delete methods remove the rows from the store and from the list.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    /** Queries here run at once, so results are always loaded. */
    public boolean isLoaded() {
        return true;
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(rows);
        RealmQuery.sort(sorted, clazz, fieldName, sortOrder);
        return new RealmResults<>(realm, clazz, sorted);
    }

    public void deleteFromRealm(int location) {
        // No write transaction is needed here, unlike Realm, which throws IllegalStateException
        // outside one.
        rows.remove(location).deleteFromRealm();
    }

    public boolean deleteFirstFromRealm() {
        if (rows.isEmpty()) return false;
        deleteFromRealm(0);
        return true;
    }

    public boolean deleteLastFromRealm() {
        if (rows.isEmpty()) return false;
        deleteFromRealm(rows.size() - 1);
        return true;
    }

    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) return false;
        while (!rows.isEmpty()) {
            deleteFromRealm(rows.size() - 1);
        }
        return true;
    }

    /** Emits these results once (queries here are never pending). */
    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.just(this);
    }
}
