/* Stand-in for Realm Java's RealmFileException (see ../Realm.java): a Realm file that cannot be used. */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
}
