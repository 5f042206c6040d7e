/*
 * Gives React Native JavaScript access to device details, the notification setting, connectivity,
 * crash logging and Google sign-in. The notification flag is kept in the PreferenceManager held by
 * MainApplication. Each toggle changes both that flag and the Firebase topic subscription
 * together, so the two stay in step. Results reach JavaScript only through Callback arguments.
 * Methods without a callback send nothing back.
 */
package com.raldano.reactviews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.raldano.MainApplication;
import com.raldano.helper.AnalyticsHelper;
import com.raldano.helper.LeaderboardUtils;
import com.raldano.helper.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class CustomReactBridgeModule extends ReactContextBaseJavaModule {

  public CustomReactBridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "CustomReactBridgeModule";
  }

  /**
   * The values are read each time this method runs. DEVICE_ID comes from stored preferences at
   * that moment, and the build fields come from android.os.Build.
   */
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("DEVICE_ID", MainApplication.getPreferenceManager().getDeviceId());
    constants.put("VERSION_NAME", "1.3.40");
    constants.put("VERSION_CODE", 68);
    constants.put("MANUFACTURER", Build.MANUFACTURER);
    constants.put("MODEL", Build.MODEL);
    constants.put("OS_VERSION", Build.VERSION.SDK_INT);
    constants.put("IS_REACT_PERMISSION_ALLOWED", true);
    return constants;
  }

  /**
   * Toggles the setting rather than setting it, so two calls restore the original state. If the
   * flag is true, this unsubscribes from the topic and stores false. Otherwise it subscribes and
   * stores true. The analytics event carries the new state as the string "true" or "false".
   */
  @ReactMethod
  public void enableNotifcation(){
    PreferenceManager pm=MainApplication.getPreferenceManager();
    Log.d("Boolean","enable_notification"+pm.getNotificationStatus());
     if(pm.getNotificationStatus()){
       FirebaseMessaging.getInstance().unsubscribeFromTopic("raldano_all_v2");
       pm.setBoolean("NOTIFICATIONS_ENABLED",false);
       AnalyticsHelper.trackNotificationToggle("false");
     }else{
       FirebaseMessaging.getInstance().subscribeToTopic("raldano_all_v2");
       pm.setBoolean("NOTIFICATIONS_ENABLED",true);
       AnalyticsHelper.trackNotificationToggle("true");
     }
     // This is logged after the write, so it shows the flag as stored by the branch above.
     Log.d("Boolean","enable_set_notification"+pm.getNotificationStatus());
  }

  @ReactMethod
  public void getNotificationStatus(Callback callback){
    PreferenceManager pm=MainApplication.getPreferenceManager();
    Log.d("boolean","bridge"+Boolean.toString(pm.getNotificationStatus()));
    // The flag is sent as the string "true" or "false", not as a boolean, so JavaScript has to
    // compare strings.
    callback.invoke(Boolean.toString(pm.getNotificationStatus()));
  }

  @ReactMethod
  public void isNetworkAvailable(Callback callback) {
    ConnectivityManager connectivityManager = (ConnectivityManager) getReactApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // Sends false both when there is no active network (null info) and when one exists but is not
    // connected.
    callback.invoke((activeNetworkInfo != null && activeNetworkInfo.isConnected()));
  }

  @ReactMethod
  public void reactCrashlyticsReport(String log){
    Crashlytics.log(log);
  }

    /**
     * Starts the Google sign-in flow only when no account is cached. True is sent as soon as that
     * call returns, without checking again for an account. Only an exception leads to false, and
     * that exception is also logged to Crashlytics.
     */
    @ReactMethod
    public void reactSignIn(Callback callback) {
        try {
            GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(getCurrentActivity());

            if (gAccount == null) {
                LeaderboardUtils.googleSignin(getCurrentActivity());
            }
            callback.invoke(true);
        } catch (Exception e) {
            callback.invoke(false);
            Crashlytics.log("reactSignIn crash " + e);
        }
    }

    @ReactMethod
    public void getFirebaseUser(Callback callback) {
        // Passes the Firebase user id, or null when no Firebase user is signed in.
        callback.invoke(FirebaseAuth.getInstance().getUid());
    }
}
