package io.realm;

/** Stand-in for Realm's RealmSchema, returned by DynamicRealm.getSchema (in-memory Realm stand-in; Realm's native core loads on Android only). */
public final class RealmSchema {
    RealmSchema() {
    }
}
