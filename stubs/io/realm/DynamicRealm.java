package io.realm;

/**
 * Stand-in for Realm's DynamicRealm, the view a RealmMigration is given (part of the in-memory
 * Realm stand-in; Realm's native core loads on Android only). The stand-in runs no migration.
 */
public final class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
