// Stand-in for Firebase's base exception (Firebase is not served here).
package com.google.firebase;

/** Base class of the exceptions Firebase services fail with. */
public class FirebaseException extends Exception {

    public FirebaseException(String detailMessage) {
        super(detailMessage);
    }
}
