// Stand-in for Firebase Auth (a host service that can't be had here): users made in memory from
// the claims (sub, name, email, picture) of the Google ID token.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the current user, gives each Google account ({@code sub}) one uid for good and keeps the
 * user's first sign-in time. Sign-in results come on the main looper.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> uidBySub = new HashMap<>();
    private final Map<String, Long> creationByUid = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The current user's uid, or null when signed out. */
    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("credential");
        }
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject claims = readClaims(credential.idToken);
                if (claims == null) {
                    source.setException(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_CREDENTIAL",
                            "The supplied auth credential is malformed or has expired."));
                    return;
                }
                source.setResult(new AuthResult(signIn(claims)));
            }
        });
        return source.getTask();
    }

    private FirebaseUser signIn(JSONObject claims) {
        String sub = claims.optString("sub");
        String uid = uidBySub.get(sub);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            uidBySub.put(sub, uid);
        }
        long now = System.currentTimeMillis();
        Long created = creationByUid.get(uid);
        if (created == null) {
            created = now;
            creationByUid.put(uid, created);
        }
        String picture = claim(claims, "picture");
        currentUser = new FirebaseUser(uid, claim(claims, "name"), claim(claims, "email"),
                picture == null ? null : Uri.parse(picture),
                new FirebaseUserMetadata(created, now));
        return currentUser;
    }

    /** The JWT payload of a Google ID token, or null when it can't be read or has no subject. */
    private static JSONObject readClaims(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.getUrlDecoder().decode(parts[1]);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return claim(claims, "sub") == null ? null : claims;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String claim(JSONObject claims, String name) {
        if (claims.isNull(name)) {
            return null;
        }
        String value = claims.optString(name);
        return value.isEmpty() ? null : value;
    }

    /** Host's part: forget every user and sign out, as a fresh install. */
    public static void reset() {
        INSTANCE.currentUser = null;
        INSTANCE.uidBySub.clear();
        INSTANCE.creationByUid.clear();
    }
}
