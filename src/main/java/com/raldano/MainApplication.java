/*
 * Initialises native loading, crash reporting, analytics, in-app purchases and a session SDK at
 * process start. It exposes the shared preference manager, purchase helper and React host through
 * static getters. It also registers itself for activity lifecycle callbacks and counts created,
 * started and resumed activities. A start while no other activity is started counts as an app
 * open: it updates open counts and times, and it counts a new session or sends device info when
 * Utils.canExecuteNow allows it for a 30-minute or 7-day window.
 */
package com.raldano;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanviren.sdk.Lanviren;
import com.lanviren.sdk.LanvirenConfig;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.react.ReactApplication;
import com.facebook.soloader.SoLoader;
import com.raldano.helper.AnalyticsHelper;
import com.raldano.helper.PreferenceManager;
import com.raldano.helper.Utils;
import com.raldano.purchaseUtil.IabHelper;
import com.raldano.purchaseUtil.IabResult;
import com.raldano.react.MyReactNativeHost;

import io.fabric.sdk.android.Fabric;

import org.xwalk.core.XWalkPreferences;

public class MainApplication extends Application implements ReactApplication, Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate, so these getters return null before it runs.
     */
    private static MainApplication mainApplication;
    private static PreferenceManager preferenceManager;
    /**
     * Public and static so MainActivity can forward purchase results and dispose of the helper;
     * mHelperDestroy sets it to null.
     */
    public static IabHelper mHelper;

    public static PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public static MainApplication getMainApplication() {
        return mainApplication;
    }

    public static IabHelper getmHelper() {
        return mHelper;
    }

    public static void mHelperDestroy() {
        mHelper = null;
    }

    /**
     * Built during construction, before onCreate runs.
     */
    private final MyReactNativeHost mReactNativeHost = new MyReactNativeHost(this);
    public static final String base64PrivateKey = "YOUR_BASE64_ENCODED_LICENSE_KEY";

    @Override
    public MyReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader must be initialised before React Native loads its native libraries.
        SoLoader.init(this, false);
        mainApplication = this;
        Fabric.with(this, new Crashlytics());
        XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW, true);
        preferenceManager = new PreferenceManager(this);

        initaliseInAppPurchase();
        AnalyticsHelper.init(this);
        // Registered after preferenceManager is created, because onActivityStarted and
        // onActivityDestroyed read it.
        registerActivityLifecycleCallbacks(this);
        configureCrashReporting();
        LanvirenConfigFunction();


    }

    /*In-App Purchase Items needs base64PrivateKey to be set*/
    private void initaliseInAppPurchase() {
        // The result passed to the setup listener is not used.
        mHelper = new IabHelper(this, base64PrivateKey);
        mHelper.enableDebugLogging(false, "");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

            }
        });

    }

    private void LanvirenConfigFunction() {
        LanvirenConfig config = new LanvirenConfig("YOUR_LANVIREN_API_KEY", "YOUR_LANVIREN_SECRET")
                .withSessionTimeoutInSec(20 * 60);
        Lanviren.init(this, config);
    }

    /**
     * Raised and lowered by the paired lifecycle callbacks, so each holds the number of activities
     * currently in that state.
     */
    private int activityCreateCount = 0;
    private int activityStartCount = 0;
    private int activityResumeCount = 0;

    public boolean isAnyActivityCreated() {
        return activityCreateCount > 0;
    }

    public boolean isAnyActivityStarted() {
        return activityStartCount > 0;
    }

    public boolean isAnyActivityResumed() {
        return activityResumeCount > 0;
    }

    public int getActivityCreateCount() {
        return activityCreateCount;
    }

    public int getActivityStartCount() {
        return activityStartCount;
    }

    public int getActivityResumeCount() {
        return activityResumeCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ++activityCreateCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // True only when no activity is started; the count is raised after this check, so the
        // block runs once per entry to the foreground.
        if (!isAnyActivityStarted()) {
            AnalyticsHelper.trackAppOpen(activity.getClass().getCanonicalName());
            getPreferenceManager().incrementAppOpenCount();
            getPreferenceManager().setFirstAppOpenTime();
            // LAST_SESSION_START_TIME changes only when a new session is counted, so the 1,800,000
            // ms window is measured from the session's start, not from the last open.
            if (Utils.canExecuteNow(getPreferenceManager().getLong("LAST_SESSION_START_TIME", 0), 30 * 60 * 1000L))//30 mins session diff
            {
                getPreferenceManager().incrementSessionCount();
                getPreferenceManager().setLong("LAST_SESSION_START_TIME", System.currentTimeMillis());
            }
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, computed in int and still below
            // Integer.MAX_VALUE.
            if (Utils.canExecuteNow(getPreferenceManager().getLong("LAST_DEVICE_INFO_SYNC", 0), 7 * 24 * 60 * 60 * 1000))//7 days diff
            {
                AnalyticsHelper.trackDeviceInfo();
                getPreferenceManager().setLong("LAST_DEVICE_INFO_SYNC", System.currentTimeMillis());
            }
        }
        ++activityStartCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++activityResumeCount;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --activityResumeCount;

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityStartCount;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        --activityCreateCount;
        // Runs on every activity destruction, not only the last one.
        getPreferenceManager().setLastAppOpenTime();
    }

    private void configureCrashReporting() {
        final CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());

    }
}
