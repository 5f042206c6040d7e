package com.raldano;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInHost;
import com.google.android.gms.games.PlayGamesHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import org.robolectric.Robolectric;
import org.xwalk.core.XWalkPreferences;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The host's part shared by the tests: a fresh install, the started app, the main looper. */
final class Host {

    /** Starts MainActivity as Android does and lets its posted work run. */
    static MainActivity startMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static ReactContext reactContext(MainActivity activity) {
        return ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext();
    }

    /** The created module of that class, as the RN instance holds it. */
    static <T extends NativeModule> T module(MainActivity activity, Class<T> type) {
        return reactContext(activity).getNativeModule(type);
    }

    /** What a module's getCurrentActivity() answers (protected in the module base class). */
    static Activity currentActivity(NativeModule module) {
        try {
            Method method = ReactContextBaseJavaModule.class.getDeclaredMethod("getCurrentActivity");
            method.setAccessible(true);
            return (Activity) method.invoke(module);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; work on other threads gets 5 s. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Signs the account in to Firebase Auth with its Google ID token. */
    static void firebaseSignIn(GoogleSignInAccount account) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        idleUntil(() -> FirebaseAuth.getInstance().getUid() != null);
    }

    /** The parameters of the last analytics event of that name, or null. */
    static Bundle tracked(String name) {
        Bundle params = null;
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) {
            if (e.getName().equals(name)) params = e.getParams();
        }
        return params;
    }

    /** The database's value at the path, read once as the app reads it. */
    @SuppressWarnings("unchecked")
    static <T> T read(String path) {
        Object[] got = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot.getValue();
                got[1] = true;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idleUntil(() -> got[1] != null);
        return (T) got[0];
    }

    /** Empties every stand-in that keeps static state, as a fresh install finds the services. */

    static void reset() {
        GoogleSignInHost.reset();
        PlayGamesHost.reset();
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        FirebaseInstanceId.reset();
        FirebaseMessaging.reset();
        FirebaseAnalytics.reset();
        GoogleAnalytics.reset();
        CrashlyticsCore.reset();
        Fabric.reset();
        XWalkPreferences.reset();
    }
}
