/* Stand-in for Realm Java's Case (see Realm.java): how string conditions compare letters. */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
