/*
 * Realm migration step that copies each object's old lat value into its latitude field.
 */
package jp.galsanor.loco;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

public final class LatitudeCopyFunction implements RealmObjectSchema.Function {
    public LatitudeCopyFunction() {
    }

    @Override
    public final void apply(DynamicRealmObject obj) {
        // Must run while lat still exists; LocoMigrationLate removes lat right after this
        // transform.
        obj.set("latitude", obj.getDouble("lat"));
    }
}
