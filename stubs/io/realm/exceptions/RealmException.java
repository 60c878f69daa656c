// Stand-in for Realm's general exception (Realm 0.8x is not served).
package io.realm.exceptions;

/**
 * Only the message constructor; Realm also takes a cause.
 */
public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
