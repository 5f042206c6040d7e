// Stand-in for Firebase Auth (a host service that can't be had here): a signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

/** A Firebase user, made by {@link FirebaseAuth} from the claims of a Google ID token. */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl,
                 FirebaseUserMetadata metadata) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.metadata = metadata;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Always "firebase" for the user itself, as the real one. */
    public String getProviderId() {
        return "firebase";
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }
}
