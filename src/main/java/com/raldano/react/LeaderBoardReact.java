/*
 * Exposes leaderboard actions to React Native JavaScript under the name LeaderBoard and hands the
 * Google Play Games work to LeaderboardUtils. getLbScoresWithLimit and the load-more methods first
 * look for a signed-in Google account. Without one, getLbScoresWithLimit starts sign-in, while the
 * load-more methods simply do nothing. When no leaderboard id is set locally, getLbScoresWithLimit
 * reads one from the gametoday database node before fetching. None of the methods return a value
 * to JS; failures and sign-out are reported as events through Utils.emitEvent, and a game data
 * string is kept for JS in the preference manager.
 */
package com.raldano.react;

import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.raldano.MainApplication;
import com.raldano.common.Constants;
import com.raldano.helper.LeaderboardUtils;
import com.raldano.helper.PreferenceManager;
import com.raldano.helper.Utils;

import java.util.HashMap;
import java.util.Map;

public class LeaderBoardReact extends ReactContextBaseJavaModule {

    public LeaderBoardReact(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LeaderBoard";
    }

    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // JS receives this constant as the string "1", not as a boolean.
        constants.put("IS_SUPPORTED", "1");
        return constants;
    }

    @ReactMethod
    public void getLbScoresWithLimit(final int listSizeLimit) {

        // With no signed-in account, only the sign-in flow is started; no scores are fetched and
        // no event is emitted.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getCurrentActivity());
        if (account == null) {
            LeaderboardUtils.googleGamesSignin(getCurrentActivity());
        } else {

            final String leaderboardId = LeaderboardUtils.getCurrentLeaderboardId();
            // An empty id means none is set locally, so the id is read from the gametoday node
            // with a single-value listener, which fires once and is then removed.
            if (leaderboardId.equals("")) {
                FirebaseDatabase.getInstance().getReference().child("gametoday").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot gameSnap) {
                        String leaderboardId = null, expireTime = null;
                        // A missing child gives a null value, and toString then throws. The
                        // exception is swallowed, so either field stays null and JS is told the
                        // fetch failed.
                        try {
                            leaderboardId = gameSnap.child("leaderboard_id").getValue().toString();
                            expireTime = gameSnap.child("expire_time").getValue().toString();
                        } catch (Exception e) {
                        }
                        // expire_time only has to be present; its value is never compared or used.
                        if (expireTime != null && leaderboardId != null) {
                            // The id read from the database goes straight to getScores and is not
                            // stored here.
                            getScores(getReactApplicationContext(), leaderboardId, listSizeLimit);
                        } else {
                            Utils.emitEvent(getReactApplicationContext(), Constants.EVENT_USER_FAILED, null);
                        }
                    }

                    // A cancelled read emits nothing, so JS receives neither scores nor the
                    // failure event.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } else {
                getScores(getReactApplicationContext(), leaderboardId, listSizeLimit);
            }
        }

    }


    /**
     * Pushes one score to the given leaderboard through the current activity. No sign-in check is
     * made here, and nothing is reported back to JS.
     */
    @ReactMethod
    public void updateScoreOnBoard(@NonNull String leaderboardId, int score) {
        Log.d("SCORRR", "" + score);
        LeaderboardUtils.pushScoresToLeaderboard(getCurrentActivity(),
                leaderboardId, score);
    }

    /**
     * Looks the account up again, because this also runs inside the later database callback. A
     * missing account or an empty id emits EVENT_USER_FAILED. Otherwise it makes three calls in
     * order with the same id: public scores and social scores, both capped at listSizeLimit, then
     * the player's own entry.
     */
    private void getScores(ReactApplicationContext reactContext, String leaderboardId, int listSizeLimit) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(getCurrentActivity());
        if (gAccount != null && !leaderboardId.isEmpty()) {
            // Main
            LeaderboardUtils.fetchLeaderboardScore(getCurrentActivity(),
                    reactContext, gAccount, leaderboardId, Constants.PUBLIC, listSizeLimit);
            //Social
            LeaderboardUtils.fetchLeaderboardScore(getCurrentActivity(),
                    reactContext, gAccount, leaderboardId, Constants.SOCIAL, listSizeLimit);
            // User
            LeaderboardUtils.getUserDetails(getCurrentActivity(), reactContext,
                    gAccount, leaderboardId, Constants.PUBLIC);
        } else {
            Utils.emitEvent(reactContext, Constants.EVENT_USER_FAILED, null);
        }
    }


    @ReactMethod
    public void signout() {
        signOut(getReactApplicationContext());
    }

    /**
     * Signs out of a Play Games sign-in client built from the default games options plus profile.
     * The completion listener is bound to the current activity, so the Tasks API drops it if that
     * activity stops first.
     */
    private void signOut(final ReactContext reactContext) {


        // Any exception thrown while building the client or attaching the listener is only logged,
        // and JS hears nothing.
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestProfile()
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getCurrentActivity(), gso);

            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(getCurrentActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            // Only a successful sign-out is reported; a failed task emits no
                            // event.
                            if (task.isSuccessful()) {
                                // Sign-out successful, update UI appropriately
                                WritableMap rankMap = Arguments.createMap();
                                // The sign-out goes out on the leader update event, marked only by
                                // type SIGN_OUT and carrying an explicitly null scores field.
                                rankMap.putNull("scores");
                                rankMap.putString("type", "SIGN_OUT");
                                // The stored player id and name are cleared before JS is notified.
                                MainApplication.getPreferenceManager().removeString("PLAYER_ID");
                                MainApplication.getPreferenceManager().removeString("PLAYER_NAME");
                                Utils.emitEvent(reactContext, Constants.EVENT_LEADER_UPDATE, rankMap);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("SIGN_OUT", "error " + e);
        }


    }

    /**
     * Uses only the locally set leaderboard id, with no database fallback as in
     * getLbScoresWithLimit. With no signed-in account, the call does nothing.
     */
    @ReactMethod
    public void loadMoreScore(final String type, final int limit) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(getCurrentActivity());
        if (gAccount != null) {
            String leaderboardId = LeaderboardUtils.getCurrentLeaderboardId();
            LeaderboardUtils.getMoreScores(getCurrentActivity(), getReactApplicationContext(), gAccount, leaderboardId, type, limit);
        }
    }

    /**
     * Same guard and id lookup as loadMoreScore, passing both a total cap and a per-load size on
     * to LeaderboardUtils.
     */
    @ReactMethod
    public void loadMoreScoreWithLimit(final String type, final int totalLimit, final int eachLoadmoreLimit) {
        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(getCurrentActivity());
        if (gAccount != null) {
            String leaderboardId = LeaderboardUtils.getCurrentLeaderboardId();
            LeaderboardUtils.getMoreScoresWithLimit(getCurrentActivity(), getReactApplicationContext(), gAccount, leaderboardId, type, totalLimit, eachLoadmoreLimit);
        }
    }

    /**
     * Replies through the JS callback with whatever getGameData returns for an empty-string
     * argument.
     */
    @ReactMethod
    public void getGameFunction(Callback callback) {
        PreferenceManager pm = MainApplication.getPreferenceManager();
        callback.invoke(pm.getGameData(""));
    }


    /**
     * Hands the JS string to setGameData as received, with no checks.
     */
    @ReactMethod
    public void setGameFunction(String value) {
        PreferenceManager pm = MainApplication.getPreferenceManager();
        pm.setGameData(value);
    }

}
