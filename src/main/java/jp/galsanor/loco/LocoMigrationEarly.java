/*
 * Realm schema migration for the earliest versions: from version 0 it creates the beacon type and
 * region log tables and reshapes beacons, clusters and regions, then steps to version 1. At
 * version 1 it reads each DBMLocoParams deviceId into its own deviceId field, leaving the last
 * value read there.
 */
package jp.galsanor.loco;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public final class LocoMigrationEarly implements RealmMigration {
	/**
	 * Stays null unless the version-1 step ran and read a DBMLocoParams row.
	 */
	public String deviceId;

	public LocoMigrationEarly() {
		super();
		this.deviceId = null;
	}

	@Override
	public final void migrate(DynamicRealm realm, long version, long targetVersion) {
		final RealmSchema schema = realm.getSchema();
		if (version == 0) {
			schema.create("DBMBeaconType").addField("manufacturer", String.class).addField("deviceType",
					String.class);
			// DBMAction and DBMBeaconType must already be in the schema because the new list and
			// object fields point to them; actionId and several position fields are dropped.
			schema.get("DBMBeacon").addRealmListField("actions",
					schema.get("DBMAction")).addRealmObjectField("beaconType",
							schema.get("DBMBeaconType")).addField("h", Integer.TYPE).removeField("actionId").removeField("manufacturer").removeField("deviceType").removeField("z").removeField("alt").removeField("rotation");
			schema.get("DBMCluster").addRealmListField("beacons",
					schema.get("DBMBeacon")).removeField("alt");
			schema.create("DBMRegionLog").addField("logId", String.class).addField("regionId",
					Integer.TYPE).addField("deviceId", String.class).addField("inOut", Integer.TYPE).addField("createdAt", Long.TYPE);
			schema.get("DBMRegion").addRealmListField("inActions",
					schema.get("DBMAction")).addRealmListField("outActions", schema.get("DBMAction")).removeField("inAction").removeField("outAction");

			// Raising version lets the version-1 block run in the same call, so a version-0 file
			// gets both steps.
			++version;
		}
		if (version == 1) {
			schema.get("DBMLocoParams").transform(new V1DeviceIdCopyFunction(this));
		}
	}
}
