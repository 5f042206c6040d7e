// Stand-in for Firebase Auth (a host service that can't be had here): auth exception type.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String code, String detailMessage) {
        super(code, detailMessage);
    }
}
