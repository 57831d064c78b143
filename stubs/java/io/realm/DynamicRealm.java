/*
 * Stand-in for Realm Java's DynamicRealm (see Realm.java): the schema of a file by class name, as
 * migrations see it. The stand-in cannot read files that real Realm wrote, so a file's dynamic schema
 * holds what migrations in this JVM created in it.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Realm.Store store) {
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
