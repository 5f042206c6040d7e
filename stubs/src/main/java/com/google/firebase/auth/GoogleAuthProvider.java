// Stand-in for Firebase Auth (a host service that can't be had here): Google credentials.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /** As the real one: at least one of the two tokens must be given. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (isEmpty(idToken) && isEmpty(accessToken)) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(PROVIDER_ID, idToken, accessToken);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
