/* Stand-in for Realm Java's RealmException (see ../Realm.java). */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
