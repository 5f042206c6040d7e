// Stand-in for Firebase Instance ID (a host service that can't be had here): the token service base.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's service told when the install's token changes. */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token is made or changed; the app overrides it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
