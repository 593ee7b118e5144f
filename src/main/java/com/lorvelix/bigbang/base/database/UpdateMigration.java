/*
 * Realm migration hook that runs when the stored schema version changes; it only reads the schema,
 * and the private testUpdate is never called.
 */
package com.lorvelix.bigbang.base.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class UpdateMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
    }

    private void testUpdate(DynamicRealm realm, long oldVersion, long newVersion) {

    }

}
