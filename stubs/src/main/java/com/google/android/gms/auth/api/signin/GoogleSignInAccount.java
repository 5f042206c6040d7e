// Stand-in for Google Sign-In's GoogleSignInAccount (Play services can't be had here): the account the
// stand-in sign-in service answered with, and its ID token built from the account's own fields.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** A signed-in Google account. Made by the host's part ({@link GoogleSignInHost#newAccount}). */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String givenName,
                        String familyName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    String getFamilyName() {
        return familyName;
    }

    String getPhotoUrlString() {
        return photoUrl;
    }

    /**
     * A JWT-shaped token: base64url(header) "." base64url(payload) ".sig", header
     * {"alg":"none","typ":"JWT"}, payload with sub, email, name, given_name, family_name and
     * picture (absent fields are left out).
     */
    public String getIdToken() {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "none");
            header.put("typ", "JWT");
            JSONObject payload = new JSONObject();
            payload.put("sub", id);
            payload.putOpt("email", email);
            payload.putOpt("name", displayName);
            payload.putOpt("given_name", givenName);
            payload.putOpt("family_name", familyName);
            payload.putOpt("picture", photoUrl);
            return encode(header) + "." + encode(payload) + ".sig";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
