// Stand-in for Firebase Auth (a host service that can't be had here): base auth exception.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** An auth failure with Firebase's error code, e.g. {@code ERROR_INVALID_CREDENTIAL}. */
public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
