package jp.galsanor.loco;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Realm migration that makes no schema changes for any versions; it fetches the schema and
 * discards it.
 */
public final class SchemaSyncMigration implements RealmMigration {
    public SchemaSyncMigration() {
    }

    @Override
    public final void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
    }
}
