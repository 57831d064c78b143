/*
 * Realm schema migration that steps a file forward from version 1 through 5, each block raising
 * version so the next block runs in the same call. The steps rename region coordinates, add log
 * interval and buffer settings, add action timing and cluster calibration fields, and create the
 * device log table. At version 5 it reads the DBMLocoParams deviceId into its own deviceId field.
 */
package jp.galsanor.loco;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public final class LocoMigrationLate implements RealmMigration {
	/**
	 * Null until the version-5 step reads a DBMLocoParams row; it keeps the value from the last
	 * row read.
	 */
	public String deviceId;

	public LocoMigrationLate() {
		super();
		this.deviceId = null;
	}

	@Override
	public final void migrate(final DynamicRealm realm, long version, final long targetVersion) {
		final RealmSchema schema = realm.getSchema();
		if (version == 1) {
			// Each rename adds the new field, copies the old value into it with a transform, and
			// only then removes the old field; removing first would lose the data. For example, a
			// region with lat 35.6 gets latitude 35.6 before lat is dropped.
			schema.get("DBMRegion")
					.addField("latitude", Double.class)
					.transform(new LatitudeCopyFunction())
					.removeField("lat")
					.addField("longitude", Double.class)
					.transform(new LongitudeCopyFunction())
					.removeField("lng")
					.addField("radius", Double.class)
					.transform(new RadiusCopyFunction())
					.removeField("d")
					.removeField("rotation");

			// The new boxed Integer and Boolean fields are nullable, so existing rows get null
			// rather than a default value.
			schema.get("DBMLocoParams")
					.addField("beaconLogInterval", Integer.class)
					.addField("eventLogInterval", Integer.class)
					.addField("regionLogInterval", Integer.class)
					.addField("beaconLogBuffer", Integer.class)
					.addField("eventLogBuffer", Integer.class)
					.addField("regionLogBuffer", Integer.class)
					.addField("aggregate", Boolean.class);

			// Existing values are kept; the change only allows null from now on.
			schema.get("DBMCluster").setNullable("image", true);

			schema.get("DBMAction").setNullable("uri", true);

			++version;
		}
		if (version == 2) {
            schema.get("DBMAction")
                    .addField("interval", Integer.class)
                    .addField("actionTimeStamp", Long.class);

            ++version;
		}
		if (version == 3) {
			schema.get("DBMCluster")
					.addField("cmPerPixel", Double.class)
					.addField("attCoef", Double.class);
			++version;
		}
		if (version == 4) {
			// logId becomes the primary key, so device log ids must be unique.
			schema.create("DBMDeviceLog")
					.addField("logId", String.class)
					.addField("osVersion", String.class)
					.addField("sdkVersion", String.class)
					.addField("model", String.class)
					.addField("locationEnable", String.class)
					.addField("bluetoothEnable", String.class)
					.addField("metadata", String.class)
					.addField("timestamp", Long.class)
					.addPrimaryKey("logId");

			++version;
		}
		// No increment follows, so version 5 is the last step this migration handles.
		if (version == 5) {
			schema.get("DBMLocoParams")
					.transform(new V5DeviceIdCopyFunction(this));
		}
	}
}
