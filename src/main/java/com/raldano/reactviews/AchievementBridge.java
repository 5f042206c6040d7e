/*
 * Exposes achievement actions to React Native JavaScript as AchievementBridge. The unlock and
 * increment methods pass the achievement id, step count and JS callback straight to
 * AchievementUtils. getAchievement and getPLayerInfo first look up the last Google account against
 * the application context. getAchievement also checks the Firebase user and starts whichever
 * sign-in is missing.
 */
package com.raldano.reactviews;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.raldano.MainApplication;
import com.raldano.helper.AchievementUtils;
import com.raldano.helper.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class AchievementBridge extends ReactContextBaseJavaModule {

    public AchievementBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AchievementBridge";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // ISAVAILABLE is a boolean true, unlike the string constant of the leaderboard module.
        constants.put("ISAVAILABLE", true);
        return constants;
    }


    @ReactMethod
    public void unlockAchievement(String achievementIdString, Callback cb) {

        AchievementUtils.
                unlockAchievement(achievementIdString, cb);

    }

    @ReactMethod
    public void unlockAchievementImmediate(String achievementIdString, Callback cb) {

        AchievementUtils.
                unlockAchievementImmediate(achievementIdString, cb);

    }

    @ReactMethod
    public void incrementAchievement(String achievementIdString, int incrementSteps, Callback cb) {

        AchievementUtils.incrementAchievement(achievementIdString, incrementSteps, cb);

    }

    @ReactMethod
    public void incrementAchievementImmediate(String achievementIdString, int incrementSteps, Callback cb) {

        AchievementUtils.incrementAchievementImmediate(achievementIdString, incrementSteps, cb);

    }

    /**
     * There are three cases. With both a Google account and a Firebase user, the list is fetched.
     * With Google only, Firebase sign-in is started and the list is still requested in the same
     * call. With no Google account, only Play Games sign-in is started and nothing is requested,
     * so nothing reaches JS from here.
     */
    @ReactMethod
    public void getAchievement(boolean forceReload) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (gAccount != null && user != null) {
            AchievementUtils.getClientAchievementList(getReactApplicationContext(), forceReload);
        } else if (gAccount != null) {
            UserUtils.FirebaseSignIn(getCurrentActivity());
            AchievementUtils.getClientAchievementList(getReactApplicationContext(), forceReload);
        } else {
            AchievementUtils.googleGamesSignin(getCurrentActivity());
        }

    }


    /**
     * A signed-out user gets false on the callback; otherwise AchievementUtils receives the
     * callback along with the account.
     */
    @ReactMethod
    public void getPLayerInfo(Callback cb) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        if (gAccount != null) {
            AchievementUtils.getPlayerDetailsOnly(MainApplication.getMainApplication(), gAccount, cb);
        } else {
            cb.invoke(false);
        }
    }

}
