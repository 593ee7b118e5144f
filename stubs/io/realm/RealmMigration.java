package io.realm;

/** Stand-in for Realm's RealmMigration (part of the in-memory Realm stand-in; Realm's native core loads on Android only). */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
