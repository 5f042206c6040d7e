/*
 * Connects the app, mostly its React Native side, to Google Play Games achievements. Each Play
 * Games call first fetches the last signed-in Google account and skips the Play Games work when
 * there is none, reporting false where a callback is given. Overloads taking an int resolve a
 * string resource into the achievement id and report nothing back, while those taking a String id
 * answer a React Native Callback. Plain variants queue the change and report at once, whereas
 * Immediate variants wait for the server task. Loaded achievements and player details become
 * WritableMaps sent to JavaScript, and googleGamesSignin starts the interactive sign-in.
 */
package com.raldano.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.raldano.MainApplication;
import com.raldano.R;
import com.raldano.common.Constants;

public class AchievementUtils {
    private static String TAG = "ACHIEVEMENT_CALL_UTILS";


    /**
     * The int resource is resolved to the Play Games id for the API call, but analytics receives
     * achievementId exactly as the caller passed it, so the two may differ. With no signed-in
     * account, only a log line is written.
     */
    public static void unlockAchievement(int achievementIdInt, final String achievementId) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        String achievementStringId = MainApplication.getMainApplication().getString(achievementIdInt);
        if (gAccount != null) {
            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).unlock(achievementStringId);
            AnalyticsHelper.trackAchievementsEvent(achievementId, false);
            Log.d(TAG, "unlockAchievement " + achievementStringId);
        } else {
            Log.d(TAG, "unlockAchievement NOT" + achievementStringId);
        }
    }

    /**
     * Each path invokes the callback exactly once: true once the unlock has been handed to the
     * client, which is not a server confirmation, and false when no account is signed in.
     */
    public static void unlockAchievement(final String achievementId, final Callback successCallback) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());

        if (gAccount != null) {
            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).unlock(achievementId);
            AnalyticsHelper.trackAchievementsEvent(achievementId, false);
            successCallback.invoke(true);
        } else {
            successCallback.invoke(false);
            Log.d(TAG, "unlockAchievement NOT" + achievementId);

        }
    }

    /**
     * Nothing happens without a signed-in account. Analytics here gets the resolved resource
     * string, and only after the server task succeeds; a failure is only logged.
     */
    public static void unlockAchievementImmediate(int achievementId, final String achievementIdString) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        String achievementStringId = MainApplication.getMainApplication().getString(achievementId);
        if (gAccount != null) {
            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).unlockImmediate(achievementStringId).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        AnalyticsHelper.trackAchievementsEvent(achievementStringId, true);
                        Log.d("AchievementUtils", achievementId + "is unlocked");
                    } else {
                        Log.d("AchievementUtils", achievementId + "is NOT unlocked");
                    }

                }
            });
        }
    }

    /**
     * Each path invokes the callback once: true only after the server reports success, and false
     * both for a failed task and for no signed-in account, so the caller cannot tell those two
     * cases apart.
     */
    public static void unlockAchievementImmediate(final String achievementId, final Callback callback) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        if (gAccount != null) {
            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).unlockImmediate(achievementId).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        AnalyticsHelper.trackAchievementsEvent(achievementId, true);
                        callback.invoke(true);
                        Log.d("AchievementUtils", achievementId + "is unlocked");
                    } else {
                        Log.d("AchievementUtils", achievementId + "is NOT unlocked");
                        callback.invoke(false);
                    }
                }
            });
        } else {
            callback.invoke(false);
        }
    }


    /**
     * step is added to the achievement's current progress; for example, step 1 on an achievement
     * at 4 of 10 moves it to 5. A true callback only means the request was queued.
     */
    public static void incrementAchievement(final String achievementIdString, int step, Callback callback) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        if (gAccount != null) {
            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).increment(achievementIdString, step);
            AnalyticsHelper.trackAchievementsIncrementEvent(achievementIdString, step, false);
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }

    /**
     * Works like the callback overload but stays silent: without an account nothing happens, and
     * analytics gets achievementIdString rather than the resolved resource string.
     */
    public static void incrementAchievement(int achievementId, int step, final String achievementIdString) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        String achievementStringId = MainApplication.getMainApplication().getString(achievementId);
        if (gAccount != null) {
            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).increment(achievementStringId, step);
            AnalyticsHelper.trackAchievementsIncrementEvent(achievementIdString, step, false);
        }
    }

    /**
     * step is read inside the listener, which compiles only because step is never reassigned and
     * so is effectively final.
     */
    public static void incrementAchievementImmediate(final String achievementIdString, int step, final Callback callback) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());

        if (gAccount != null) {

            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).incrementImmediate(achievementIdString, step).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    // The task's Boolean result is never read; the callback reflects only whether
                    // the call itself succeeded.
                    if (task.isSuccessful()) {
                        AnalyticsHelper.trackAchievementsIncrementEvent(achievementIdString, step, true);
                        callback.invoke(true);
                    } else {
                        callback.invoke(false);
                    }
                }
            });
        } else {
            callback.invoke(false);
        }
    }

    /**
     * In this form, neither a failed task nor a missing account produces any signal to the caller.
     */
    public static void incrementAchievementImmediate(int achievementId, int step, final String achievementIdString) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());
        String achievementStringId = MainApplication.getMainApplication().getString(achievementId);

        if (gAccount != null) {

            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).incrementImmediate(achievementStringId, step).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        AnalyticsHelper.trackAchievementsIncrementEvent(achievementIdString, step, true);
                    }
                }
            });
        }
    }

    /**
     * forceReload set to true asks Play Games for fresh data instead of its local cache. Nothing
     * is emitted when no account is signed in or the load fails, so the JavaScript side gets no
     * event in those cases.
     */
    public static void getClientAchievementList(final ReactContext context, Boolean forceReload) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication());

        if (gAccount != null) {

            Games.getAchievementsClient(MainApplication.getMainApplication(), gAccount).load(forceReload)
                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                        @Override
                        public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
                            if (task.isSuccessful()) {
                                AnnotatedData<AchievementBuffer> achievementData = task.getResult();
                                AchievementBuffer buf = achievementData.get();

                                WritableMap dataMap = Arguments.createMap();
                                final WritableArray data = Arguments.createArray();

                                // Each Achievement is copied into a WritableMap before the buffer
                                // is released below, because buffer entries are backed by data
                                // that release frees.
                                for (Achievement aBuf : buf) {
                                    WritableMap eachScore = AchievementUtils.achievementBufferToWritableBundle(aBuf);
                                    data.pushMap(eachScore);
                                }
                                dataMap.putArray("achievements", data);
                                dataMap.putString("date", Utils.getTodayString());
                                dataMap.putString("type", "update_achievement");

                                // The payload holds the achievements array, today's date string
                                // from Utils.getTodayString and type "update_achievement", sent
                                // under EVENT_ACHIEVEMENT_UPDATE.
                                Utils.emitEvent(context, Constants.ACHIEVEMENTS.EVENT_ACHIEVEMENT_UPDATE, dataMap);
                                buf.release();
                                Log.d("Achievements", "LOADING: " + buf.getCount() + " " + buf);
                            } else {
                                Log.d("Achievements", "TASK failed");

                            }
                        }
                    });
        }
    }


    /**
     * Numbers are stored as doubles because WritableMap has no long type; the millisecond
     * timestamp stays exact, since values below 2^53 convert without loss.
     */
    public static WritableMap achievementBufferToWritableBundle(Achievement aBuf) {
        WritableMap eachScore = Arguments.createMap();
        eachScore.putString("name", aBuf.getName());
        eachScore.putString("id", aBuf.getAchievementId());
        eachScore.putString("description", aBuf.getDescription());
        eachScore.putDouble("xp_value", aBuf.getXpValue());
        eachScore.putDouble("type", aBuf.getType());
        eachScore.putDouble("state", aBuf.getState());
        // Appending "" turns a null Uri into the text "null", whereas the url fields below are
        // stored as returned and may be null.
        eachScore.putString("image_revealed_uri", aBuf.getRevealedImageUri() + "");
        eachScore.putString("image_unlocked_uri", aBuf.getUnlockedImageUri() + "");
        eachScore.putString("image_revealed_url", aBuf.getRevealedImageUrl());
        eachScore.putString("image_unlocked_url", aBuf.getUnlockedImageUrl());
        eachScore.putDouble("timestamp_last_updated", aBuf.getLastUpdatedTimestamp());
        // step counts only exist for incremental achievements
        if (aBuf.getType() == 1) {
            eachScore.putString("current_steps_formated", aBuf.getFormattedCurrentSteps());
            eachScore.putString("total_steps_formated", aBuf.getFormattedTotalSteps());
            eachScore.putDouble("current_steps", aBuf.getCurrentSteps());
            eachScore.putDouble("total_steps", aBuf.getTotalSteps());
        }
        return eachScore;
    }

    /**
     * Only the completion listener does work, because the success listener is empty. The callback
     * receives the player map only when the task succeeds and is never invoked on failure.
     */
    public static void getPlayerDetailsOnly(Context context, GoogleSignInAccount gAccount, final Callback callback) {
        Games.getPlayersClient(context, gAccount).getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {

                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {
                            WritableMap userDetailsMap = Arguments.createMap();


                            userDetailsMap.putString("player_name", task.getResult().getDisplayName());
                            userDetailsMap.putString("player_user_name", task.getResult().getName());
                            userDetailsMap.putString("player_id", task.getResult().getPlayerId());
                            userDetailsMap.putString("player_title", task.getResult().getTitle());
                            userDetailsMap.putDouble("timestamp", task.getResult().getRetrievedTimestamp());
                            // As with achievements, Uri values and the portrait banner url are
                            // appended to "", so null shows as "null", while the landscape banner
                            // url and icon url pass through unchanged.
                            userDetailsMap.putString("image_ban_land_uri", task.getResult().getBannerImageLandscapeUri() + "");
                            userDetailsMap.putString("image_ban_port_uri", task.getResult().getBannerImagePortraitUri() + "");
                            userDetailsMap.putString("image_icon_uri", task.getResult().getIconImageUri() + "");
                            userDetailsMap.putString("image_ban_land_url", task.getResult().getBannerImageLandscapeUrl());
                            userDetailsMap.putString("image_ban_port_url", task.getResult().getBannerImagePortraitUrl() + "");
                            userDetailsMap.putString("image_icon_url", task.getResult().getIconImageUrl());
                            callback.invoke(userDetailsMap);
                        }


                    }
                });
    }

    /**
     * Builds Games sign-in options that also request the basic profile and an ID token for the web
     * client id stored in resources, then opens the sign-in screen.
     */
    public static void googleGamesSignin(Activity activity) {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The outcome arrives in the activity's onActivityResult under request code 2001; once
        // sign-in succeeds, the getLastSignedInAccount calls in the other methods have an account
        // to return.
        activity.startActivityForResult(signInIntent, Constants.PLAY_SIGN_IN_ACHIEVEMENT);
    }
}
