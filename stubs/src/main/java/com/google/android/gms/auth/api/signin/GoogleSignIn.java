// Stand-in for Google Sign-In's GoogleSignIn entry point (Play services can't be had here): the
// last signed-in account is kept in memory; sign-in results are read back from the result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Entry point of Google sign-in. */
public final class GoogleSignIn {

    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /** The account of the last successful sign-in, or null once signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Reads the sign-in screen's result intent. Success stores the account as the last signed-in
     * one; a failure fails with the result's status code; a null or foreign intent fails with
     * INTERNAL_ERROR. The returned task is already complete, as the real one is.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(GoogleSignInHost.EXTRA_STATUS)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        int status = data.getIntExtra(GoogleSignInHost.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        if (status != CommonStatusCodes.SUCCESS) {
            return Tasks.forException(new ApiException(new Status(status)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInHost.EXTRA_ID),
                data.getStringExtra(GoogleSignInHost.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInHost.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInHost.EXTRA_GIVEN_NAME),
                data.getStringExtra(GoogleSignInHost.EXTRA_FAMILY_NAME),
                data.getStringExtra(GoogleSignInHost.EXTRA_PHOTO_URL));
        if (account.getId() == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        lastSignedIn = account;
        return Tasks.forResult(account);
    }

    static void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedIn = account;
    }
}
