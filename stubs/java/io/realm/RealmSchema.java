/* Stand-in for Realm Java's RealmSchema (see DynamicRealm.java). */
package io.realm;

public class RealmSchema {
    private final Realm.Store store;

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    /** The class's schema, or null when the file has no such class. */
    public RealmObjectSchema get(String className) {
        return store.schema.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (store.schema.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        store.schema.put(className, schema);
        return schema;
    }
}
