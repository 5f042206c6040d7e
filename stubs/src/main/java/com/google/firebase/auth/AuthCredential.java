// Stand-in for Firebase Auth (a host service that can't be had here): a provider credential.
package com.google.firebase.auth;

/** A credential from an identity provider, handed to {@link FirebaseAuth#signInWithCredential}. */
public class AuthCredential {

    private final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }
}
