/*
 * Realm transform used by LocoMigrationEarly at version 1: for each object visited, it stores that
 * object's deviceId string on the migration, overwriting any earlier value.
 */
package jp.galsanor.loco;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

public final class V1DeviceIdCopyFunction implements RealmObjectSchema.Function {
    public final LocoMigrationEarly migration;
    public V1DeviceIdCopyFunction(LocoMigrationEarly locoMigrationEarly) {
        this.migration = locoMigrationEarly;
    }
    @Override
    public final void apply(DynamicRealmObject obj) {
        migration.deviceId = obj.getString("deviceId");
    }
}
