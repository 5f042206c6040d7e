/*
 * Hosts the React Native app in a full-screen, keep-awake window and connects platform sign-in,
 * achievements, leaderboards and purchases to it. onCreate inflates the layout and starts the
 * React application on the instance manager taken from MainApplication's host. It then configures
 * game popups and runs Firebase syncs, each gated by a six-hour interval stored in the shared
 * preference manager. Sign-in and purchase flows come back through onActivityResult, which
 * dispatches on the request code and reports sign-in failures to JavaScript as events on the
 * current React context. The React root view and instance manager are torn down in
 * onSaveInstanceState when Utils.canExecuteNow allows it against the last pause time, and the
 * purchase helper held statically by MainApplication is disposed and cleared in onDestroy.
 */
package com.raldano;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.raldano.common.Constants;
import com.raldano.helper.AchievementUtils;
import com.raldano.helper.AchievementsHelper;
import com.raldano.helper.AnalyticsHelper;
import com.raldano.helper.LeaderboardUtils;
import com.raldano.helper.NotificationUtils;
import com.raldano.helper.UserUtils;
import com.raldano.helper.Utils;
import com.raldano.react.MyReactActivity;
import com.raldano.react.MyReactRootView;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends MyReactActivity {

    /**
     * Tag for the Log.d call; getClass() makes it the runtime class's canonical name, so a
     * subclass logs under its own name.
     */
    private final String TAG = getClass().getCanonicalName();
    /**
     * Request code matched in onActivityResult, where the achievements screen result is ignored.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * Set from the inflated layout in onCreate and unmounted in onSaveInstanceState; it is null
     * until onCreate runs, hence the null check there.
     */
    private MyReactRootView mReactRootView;

    public static final int PERMISSIONS_EXTERNAL_STORAGE = 123;


    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Unlike onWindowFocusChanged this uses IMMERSIVE rather than IMMERSIVE_STICKY; the sticky
        // set replaces it whenever the window gains focus.
        int UIFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE;

        getWindow().getDecorView().setSystemUiVisibility(UIFlags);
        // FLAG_FULLSCREEN on the window keeps the status bar hidden separately from the UI
        // visibility flags, which the system clears when the user reveals the bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // No custom view is created; the method only applies window settings and lets default
        // inflation proceed.
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before findViewById, which searches the inflated activity_main
        // layout.
        setContentView(R.layout.activity_main);
        mReactRootView = findViewById(R.id.my_reactview);

        // Uses the application-wide instance manager and stores it in the superclass field
        // mReactInstanceManager, which onActivityResult and onSaveInstanceState read.
        mReactInstanceManager = ((MainApplication) getApplicationContext()).getReactNativeHost().getReactInstanceManager();
        // "RaldaNo" must match the component name registered in JavaScript; no initial props are
        // passed.
        mReactRootView.startReactApplication(mReactInstanceManager, "RaldaNo", null);
        NotificationUtils.subscribeToAllTopics(false);
        // Runs before the Firebase sync; both read the cached Google sign-in account.
        AchievementTrackers();
        firebaseSyncUpdate();
    }

    /**
     * Performs two independent writes under app/private/users/profile/<uid>. Each is skipped
     * unless Utils.canExecuteNow allows it for its stored timestamp and a window of 6 * 60 * 60 *
     * 1000 = 21,600,000 ms. A missing timestamp defaults to 0.
     */
    private void firebaseSyncUpdate() {

        /**
         *              Updating Firebase Token
         */
        if (Utils.canExecuteNow(MainApplication.getPreferenceManager().getLong(Constants.LAST_FIREBASE_TOKEN_SYNC, 0), 6 * 60 * (60 * 1000))) {
            if (FirebaseInstanceId.getInstance() != null) {
                String token = FirebaseInstanceId.getInstance().getToken();
                // A null token or no logged-in user skips the write without touching the
                // timestamp, so the check repeats on the next launch.
                if (token != null && UserUtils.isLoggedIn()) {
                    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // updateChildren merges only these two keys and leaves the other profile
                    // fields in place.
                    HashMap<String, Object> tokenMap = new HashMap<>();
                    tokenMap.put("firebase_token", token);
                    tokenMap.put("firebase_token_timestamp", System.currentTimeMillis());
                    FirebaseDatabase.getInstance().getReference("app/private/users")
                            .child("profile")
                            .child(userId)
                            .updateChildren(tokenMap)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Stamped at completion and whether or not the task succeeded,
                                    // unlike the profile block, which stores its pre-write time
                                    // only on success.
                                    MainApplication.getPreferenceManager().setLong(Constants.LAST_FIREBASE_TOKEN_SYNC, System.currentTimeMillis());
                                }
                            });
                }
            }
        }

        /**
         *              Updating User Profile Data
         */

        if (Utils.canExecuteNow(MainApplication.getPreferenceManager().getLong(Constants.LAST_FIREBASE_USER_SYNC, 0), 6 * 60 * (60 * 1000))) {
            // Requires both a logged-in user and a cached Google account; otherwise nothing is
            // written and the timestamp stays unchanged.
            if (UserUtils.isLoggedIn()) {
                GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(this);
                if (gAccount != null) {
                    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // Captured once so the same value goes into the data map and into the stored
                    // sync timestamp.
                    final long time = System.currentTimeMillis();
                    Map<String, Object> dataMap = UserUtils.dataProfileBundlerToMap(gAccount, MainApplication.getPreferenceManager(), time);
                    FirebaseDatabase.getInstance().getReference()
                            .child("app/private/users")
                            .child("profile").child(userId)
                            .updateChildren(dataMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {
                                        // A failed write leaves LAST_FIREBASE_USER_SYNC unchanged,
                                        // so the sync runs again on a later launch.
                                        MainApplication.getPreferenceManager().setLong(Constants.LAST_FIREBASE_USER_SYNC, time);
                                    }
                                }
                            });
                }

            }
        }
    }


    /**
     * Points game-service popups at the content view, top-centred, when a Google account is
     * cached; the two app-open achievement helpers run whether or not one is.
     */
    private void AchievementTrackers() {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (gAccount != null) {
            GamesClient gamesClient = Games.getGamesClient(MainActivity.this, gAccount);
            gamesClient.setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER);
        }
        AchievementsHelper.nDayAppOpenAchievements();
        AchievementsHelper.secondTimeAppOpenAchievement();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus gain because the system clears these flags when the bars are
        // revealed; with IMMERSIVE_STICKY a swipe shows the bars only briefly.
        if (hasFocus) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide virtual navigation bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }


    }


    /**
     * Dispatches by request code, and every sign-in path ends in handleFirebaseSignInResult. A
     * failed task emits EVENT_USER_FAILED to JavaScript. The result code is used only for
     * purchases; sign-in outcomes are read from the task built from the intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.PLAY_SIGN_IN) {
            // getSignedInAccountFromIntent returns an already completed task, so isSuccessful can
            // be checked at once.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                AnalyticsHelper.trackUserSignInMethod("LEADERBOARD_SIGNIN");
                // Games and leaderboard setup runs before the Firebase sign-in, and both use the
                // same task.
                handleSignInResult(task);

                handleFirebaseSignInResult(task);

            } else {
                Utils.emitEvent(mReactInstanceManager.getCurrentReactContext(), Constants.EVENT_USER_FAILED, null);
            }
        } else if (requestCode == Constants.ONLY_PLAY_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                AnalyticsHelper.trackUserSignInMethod("ONLY_USER_SIGNIN");
                handleFirebaseSignInResult(task);
                // Configures popups from the cached account, as AchievementTrackers does at
                // startup.
                GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(this);
                if (gAccount != null) {
                    GamesClient gamesClient = Games.getGamesClient(MainActivity.this, gAccount);
                    gamesClient.setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
                    gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER);
                }
            } else {
                Utils.emitEvent(mReactInstanceManager.getCurrentReactContext(), Constants.EVENT_USER_FAILED, null);
            }
        } else if (requestCode == RC_ACHIEVEMENT_UI) {
            // nothing to do when the achievements screen closes
        } else if (requestCode == Constants.PLAY_SIGN_IN_ACHIEVEMENT) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                AnalyticsHelper.trackUserSignInMethod("ACHIEVEMENT_SIGNIN");
                // Refreshes the achievement list for JavaScript before the Firebase sign-in.
                AchievementUtils.getClientAchievementList(mReactInstanceManager.getCurrentReactContext(), true);
                handleFirebaseSignInResult(task);
            } else {
                Utils.emitEvent(mReactInstanceManager.getCurrentReactContext(), Constants.EVENT_USER_FAILED, null);
            }
        } else if (requestCode == Constants.FIREBASE_SIGNIN) {
            // There is no success check here; a failed task makes getResult throw ApiException
            // inside handleFirebaseSignInResult, which then emits EVENT_USER_FAILED.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleFirebaseSignInResult(task);
        } else if (requestCode == Constants.PURCHASE_INTENT) {
            // Purchase results are handed, with all three values, to the IabHelper held by
            // MainApplication.
            MainApplication.getmHelper().handleActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Configures game popups for the signed-in account, then loads data for the current
     * leaderboard id. An update event is emitted first, then public and social score lists of at
     * most LIST_SIZE_LIMIT entries are fetched, followed by the user's public details. An empty id
     * emits EVENT_USER_FAILED instead. Exceptions are only logged to Crashlytics, and nothing is
     * sent to JavaScript from the catch blocks.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException if sign-in failed, which skips every later step.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            GamesClient gamesClient = Games.getGamesClient(MainActivity.this, account);
            gamesClient.setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER);

            final String leaderboardId = LeaderboardUtils.getCurrentLeaderboardId();
            if (!leaderboardId.isEmpty()) {
                Utils.emitEvent(mReactInstanceManager.getCurrentReactContext(), Constants.EVENT_NEW_USER_SCORE_UPDATE, null);
                LeaderboardUtils.fetchLeaderboardScore(this, mReactInstanceManager.getCurrentReactContext(), account, leaderboardId, Constants.PUBLIC, Constants.LIST_SIZE_LIMIT);

                LeaderboardUtils.fetchLeaderboardScore(this, mReactInstanceManager.getCurrentReactContext(), account, leaderboardId, Constants.SOCIAL, Constants.LIST_SIZE_LIMIT);

                LeaderboardUtils.getUserDetails(this, mReactInstanceManager.getCurrentReactContext(), account, leaderboardId, Constants.PUBLIC);
            } else {
                Utils.emitEvent(mReactInstanceManager.getCurrentReactContext(), Constants.EVENT_USER_FAILED, null);
            }
        } catch (ApiException e) {
            Crashlytics.log("handleSignInResult_ApiException" + e);

        } catch (Exception e) {
            Log.d(TAG, "*********************" + e);
            Crashlytics.log("handleSignInResult" + e);
        }
    }

    /**
     * On success it passes the account to UserUtils.firebaseAuthWithGoogle and records a login
     * success. On ApiException it emits EVENT_USER_FAILED, records NETWORK_ERROR as an internet
     * failure and any other status as unknown, then signs out of Firebase. Only ApiException is
     * caught here.
     */
    private void handleFirebaseSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            UserUtils.firebaseAuthWithGoogle(account, this);
            AnalyticsHelper.trackLoginSuccess("FIREBASE_SIGNIN");
        } catch (ApiException e) {
            Utils.emitEvent(mReactInstanceManager.getCurrentReactContext(), Constants.EVENT_USER_FAILED, null);
            // getStatusCodeString maps the numeric status to its constant's name, so the case
            // compares against the string "NETWORK_ERROR" rather than a number.
            switch (GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode())) {
                case "NETWORK_ERROR":
                    AnalyticsHelper.trackLoginFail("FIREBASE_SIGNIN_INTERNET_ERROR");
                    break;
                default:
                    AnalyticsHelper.trackLoginFail("FIREBASE_SIGNIN_UNKNOWN_ERROR");
                    break;
            }
            UserUtils.firebaseAuthSignOut();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Tears down only when Utils.canExecuteNow passes for lastPauseTime, a superclass field,
        // with a 5000 ms window. The root view is unmounted before the shared instance manager is
        // destroyed, and then the activity finishes.
        if (Utils.canExecuteNow(lastPauseTime, 5000)) {
            if (mReactRootView != null) {
                mReactRootView.unmountReactApplication();
            }
            if (mReactInstanceManager != null) {
                mReactInstanceManager.destroy();
            }
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose runs before the static field is cleared; an exception from dispose is logged,
        // and mHelperDestroy still clears the field.
        if (MainApplication.getmHelper() != null) {
            try {
                MainApplication.getmHelper().dispose();
            } catch (Exception e) {
                Crashlytics.log("mHelper_Destroy "+e);
                e.printStackTrace();
            }
        }
        // After this MainApplication.getmHelper returns null until initaliseInAppPurchase runs
        // again.
        MainApplication.mHelperDestroy();
    }
}
