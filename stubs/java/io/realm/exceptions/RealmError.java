/* Stand-in for Realm Java's RealmError (see ../Realm.java): an unrecoverable error of the store. */
package io.realm.exceptions;

public class RealmError extends Error {
}
