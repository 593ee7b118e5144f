package io.realm;

import io.reactivex.Flowable;

/**
 * Stand-in for Realm's RealmObject, the base class of the models, because Realm's native core
 * loads on Android only. A managed object is a row of an in-memory {@link RealmStore}; an
 * unmanaged one is a plain object.
 */
public abstract class RealmObject {
    transient RealmStore realm$store;
    transient boolean realm$removed;

    /** Unmanaged objects are always valid; managed ones until they are deleted. */
    public final boolean isValid() {
        return realm$store == null || !realm$removed;
    }

    /** Queries here run at once, so every object is loaded. */
    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        // No write transaction is needed here, unlike Realm, which throws IllegalStateException
        // outside one.
        synchronized (realm$store) {
            realm$store.remove(this);
        }
    }

    /** Emits this object once (queries here are never pending). */
    public final Flowable<RealmObject> asFlowable() {
        return Flowable.just(this);
    }
}
