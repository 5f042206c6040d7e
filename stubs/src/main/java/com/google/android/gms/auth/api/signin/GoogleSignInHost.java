// Host's part of the Google sign-in stand-in (not a Play services class): a test plays the
// sign-in service here, choosing the account it answers with or the failure it reports.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;

/** What the sign-in service would do: answer sign-in intents, keep the signed-in account. */
public final class GoogleSignInHost {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_REQUEST_ID = "requestId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    static final String EXTRA_REQUEST_PROFILE = "requestProfile";
    static final String EXTRA_REQUEST_GAMES = "requestGames";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    static final String EXTRA_STATUS = "googleSignInStatus";
    static final String EXTRA_ID = "googleSignInAccount.id";
    static final String EXTRA_EMAIL = "googleSignInAccount.email";
    static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    static final String EXTRA_GIVEN_NAME = "googleSignInAccount.givenName";
    static final String EXTRA_FAMILY_NAME = "googleSignInAccount.familyName";
    static final String EXTRA_PHOTO_URL = "googleSignInAccount.photoUrl";

    private GoogleSignInHost() {
    }

    /** An account as the service would return it; photoUrl may be null. */
    public static GoogleSignInAccount newAccount(String id, String email, String displayName,
                                                 String givenName, String familyName, String photoUrl) {
        if (id == null) {
            throw new IllegalArgumentException("account id is required");
        }
        return new GoogleSignInAccount(id, email, displayName, givenName, familyName, photoUrl);
    }

    /** The result intent of a sign-in that succeeded with this account. */
    public static Intent successIntent(GoogleSignInAccount account) {
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, CommonStatusCodes.SUCCESS);
        data.putExtra(EXTRA_ID, account.getId());
        data.putExtra(EXTRA_EMAIL, account.getEmail());
        data.putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
        data.putExtra(EXTRA_GIVEN_NAME, account.getGivenName());
        data.putExtra(EXTRA_FAMILY_NAME, account.getFamilyName());
        data.putExtra(EXTRA_PHOTO_URL, account.getPhotoUrlString());
        return data;
    }

    /**
     * The result intent of a sign-in that failed with this status code, e.g.
     * {@link GoogleSignInStatusCodes#SIGN_IN_CANCELLED} or CommonStatusCodes.NETWORK_ERROR.
     */
    public static Intent failureIntent(int statusCode) {
        if (statusCode == CommonStatusCodes.SUCCESS) {
            throw new IllegalArgumentException("a failure needs a failure status code");
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, statusCode);
        return data;
    }

    /** Makes this account the last signed-in one, as an earlier sign-in would have. */
    public static void signIn(GoogleSignInAccount account) {
        GoogleSignIn.setLastSignedInAccount(account);
    }

    /** Nobody signed in. */
    public static void reset() {
        GoogleSignIn.setLastSignedInAccount(null);
    }
}
