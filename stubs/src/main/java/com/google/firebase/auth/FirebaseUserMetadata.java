// Stand-in for Firebase Auth (a host service that can't be had here): a user's sign-in times.
package com.google.firebase.auth;

public class FirebaseUserMetadata {

    private final long creationTimestamp;
    private final long lastSignInTimestamp;

    FirebaseUserMetadata(long creationTimestamp, long lastSignInTimestamp) {
        this.creationTimestamp = creationTimestamp;
        this.lastSignInTimestamp = lastSignInTimestamp;
    }

    /** Milliseconds since the epoch when the user first signed in. */
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    /** Milliseconds since the epoch of the latest sign-in. */
    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }
}
