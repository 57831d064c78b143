/* Stand-in for Realm Java's RealmModel (see Realm.java): the type of every stored class. */
package io.realm;

public interface RealmModel {
}
