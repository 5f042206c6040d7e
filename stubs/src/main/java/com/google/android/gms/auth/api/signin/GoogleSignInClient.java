// Stand-in for Google Sign-In's GoogleSignInClient (Play services can't be had here): makes the
// sign-in intent and signs out of the in-memory account store.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** A sign-in client for one set of options. */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * The intent that starts the sign-in service's screen. Its answer is the host's part: see
     * {@link GoogleSignInHost#successIntent} and {@link GoogleSignInHost#failureIntent}.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignInHost.ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GoogleSignInHost.EXTRA_REQUEST_ID, options.id);
        intent.putExtra(GoogleSignInHost.EXTRA_REQUEST_EMAIL, options.email);
        intent.putExtra(GoogleSignInHost.EXTRA_REQUEST_PROFILE, options.profile);
        intent.putExtra(GoogleSignInHost.EXTRA_REQUEST_GAMES, options.games);
        intent.putExtra(GoogleSignInHost.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }

    /** Forgets the last signed-in account; the task completes on the main looper. */
    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
