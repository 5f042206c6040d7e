/*
 * Reacts to a refreshed FCM registration token by re-subscribing to the notification topics. For a
 * signed-in user, it also writes the new token and a timestamp into that user's profile in the
 * Firebase Realtime Database. When the write completes, the same timestamp is stored locally under
 * LAST_FIREBASE_TOKEN_SYNC.
 */
package com.raldano.fcm;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.raldano.MainApplication;
import com.raldano.common.Constants;
import com.raldano.helper.NotificationUtils;
import com.raldano.helper.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";



    @Override
    public void onTokenRefresh() {
        // subscribe all topics
        subscribe();
        // Topic subscription runs before the login check inside syncToServer, so signed-out
        // devices still receive topic messages.
        syncToServer();

    }

    private void subscribe() {
        NotificationUtils.subscribeToAllTopics(true);
    }

    private void syncToServer() {
        if (UserUtils.isLoggedIn()) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            String profileId = FirebaseAuth.getInstance().getUid();
            Map<String, Object> childUpdates = new HashMap<>();

            final long time = System.currentTimeMillis();

            childUpdates.put("firebase_token", refreshedToken);
            childUpdates.put("firebase_token_timestamp", time);
            // updateChildren changes only these two children under app/private/users/profile/<uid>
            // and leaves the rest of the profile as it was.
            FirebaseDatabase.getInstance().getReference("app/private/users").child("profile").child(profileId).updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The stored value is the time captured before the write, so the local record
                    // equals the firebase_token_timestamp sent to the server.
                    MainApplication.getPreferenceManager().setLong(Constants.LAST_FIREBASE_TOKEN_SYNC, time);
                }
            });
        }

    }

}
