/*
 * Realm transform used by LocoMigrationLate at version 5: each visited object's deviceId replaces
 * the value held on the migration, so the last object wins.
 */
package jp.galsanor.loco;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

public final class V5DeviceIdCopyFunction implements RealmObjectSchema.Function {
	public final LocoMigrationLate migration;

	public V5DeviceIdCopyFunction(final LocoMigrationLate migration) {
		super();
		this.migration = migration;
	}

	@Override
	public final void apply(final DynamicRealmObject obj) {
		this.migration.deviceId = obj.getString("deviceId");
	}
}
