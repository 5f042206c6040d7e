// Stand-in for Firebase Instance ID (a host service that can't be had here): the install's token.
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

/** Makes this install's registration token once and keeps it. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token, in the real shape "instance id:registration". */
    public synchronized String getToken() {
        if (token == null) {
            token = random(8) + ":APA91b" + random(100);
        }
        return token;
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Host's part: forget the token, as a fresh install. */
    public static synchronized void reset() {
        INSTANCE.token = null;
    }
}
