/*
 * Realm migration step that copies each object's old d value into its new radius field as a
 * double.
 */
package jp.galsanor.loco;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

public final class RadiusCopyFunction implements RealmObjectSchema.Function {
    public RadiusCopyFunction() {
    }

    @Override
    public final void apply(DynamicRealmObject obj) {
        obj.set("radius", obj.getDouble("d"));
    }
}
