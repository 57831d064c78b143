/*
 * Realm migration step that copies each object's old lng value into its new longitude field.
 */
package jp.galsanor.loco;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

public final class LongitudeCopyFunction implements RealmObjectSchema.Function {
    public LongitudeCopyFunction() {
    }

    @Override
    public final void apply(DynamicRealmObject obj) {
        obj.set("longitude", obj.getDouble("lng"));
    }
}
