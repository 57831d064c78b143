/* Stand-in for Realm Java's RealmObject (see Realm.java): the base of the stored classes. */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store that holds this object; null while it is unmanaged or after it was deleted. */
    transient Realm.Store store;

    /** Deletes this managed object; needs a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.delete(this);
    }
}
