// Stand-in for Google Sign-In's GoogleSignInOptions (Play services can't be had here): what a
// sign-in request asks for; it travels as extras of the sign-in intent.
package com.google.android.gms.auth.api.signin;

/** What a sign-in request asks for. */
public class GoogleSignInOptions {

    /** Asks for the account id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(true, false, true, false, null);
    /** Asks for the Play Games scope (which gives the account id too). */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(true, false, false, true, null);

    final boolean id;
    final boolean email;
    final boolean profile;
    final boolean games;
    final String serverClientId;

    private GoogleSignInOptions(boolean id, boolean email, boolean profile, boolean games,
                                String serverClientId) {
        this.id = id;
        this.email = email;
        this.profile = profile;
        this.games = games;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean id;
        private boolean email;
        private boolean profile;
        private final boolean games;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            email = options.email;
            profile = options.profile;
            games = options.games;
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        /** An ID token for the given web (server) client id. */
        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("Given serverClientId is empty");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, email, profile, games, serverClientId);
        }
    }
}
