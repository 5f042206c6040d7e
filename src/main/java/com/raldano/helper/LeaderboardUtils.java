/*
 * Bridges Google Play Games leaderboards and player profiles to a React Native layer. Each loader
 * maps a type string to a leaderboard collection and starts an asynchronous Play Games task with
 * the signed-in account. It converts every returned LeaderboardScore into a WritableMap through
 * scoreToWritableBundle, emits the result as a React event, then releases the score buffer.
 * getUserDetails chains two tasks: it fetches the current player, syncs and caches that profile,
 * then loads the player-centered score to enrich the emitted event. The sign-in helpers start the
 * Google sign-in activity, whose outcome arrives in the activity's result callback under a request
 * code.
 */
package com.raldano.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.raldano.MainApplication;
import com.raldano.R;
import com.raldano.common.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers with no state of their own; the load methods return nothing, so their results
 * reach callers only through emitted React events or toasts.
 */
public class LeaderboardUtils {

    /**
     * Loads up to listSizeLimit top all-time scores and emits them as EVENT_LEADER_UPDATE with
     * keys scores, date and type. typeString must be non-null; Constants.SOCIAL and
     * Constants.PUBLIC each select a collection, and any other value, empty included, leaves the
     * collection argument at 0 and still issues the request.
     */
    public static void fetchLeaderboardScore(final Activity activity, final ReactContext reactContext, final GoogleSignInAccount gAccount, String leaderboardId, final String typeString, final int listSizeLimit) {

        int typeInt = 0;
        if (typeString.equals(Constants.SOCIAL)) {
            typeInt = LeaderboardVariant.COLLECTION_SOCIAL;

        } else if (typeString.equals(Constants.PUBLIC)) {
            typeInt = LeaderboardVariant.COLLECTION_PUBLIC;
        }

        // Copied into a final local because the anonymous listener below can only capture
        // effectively final variables, and typeInt is reassigned above.
        final int type = typeInt;
        // The trailing true is forceReload, so the service is asked for fresh data rather than a
        // locally cached copy.
        Games.getLeaderboardsClient(activity, gAccount)
                .loadTopScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, type, listSizeLimit, true)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                        // A failed load only shows a toast; no event is emitted, so the React side
                        // hears nothing for this request.
                        if (task.isSuccessful()) {
                            AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult();
                            LeaderboardScoreBuffer buffer = result.get().getScores();
                            WritableMap rankMap = Arguments.createMap();
                            WritableArray scoreArray = Arguments.createArray();
                            // Each entry becomes one map in the scores array, in the order the
                            // buffer yields them.
                            for (LeaderboardScore score : buffer) {
                                WritableMap eachScore = LeaderboardUtils.scoreToWritableBundle(score);
                                scoreArray.pushMap(eachScore);
                            }
                            rankMap.putArray("scores", scoreArray);
                            rankMap.putString("date", Utils.getTodayString());
                            // type echoes the caller's typeString unchanged, so a listener can
                            // tell social results from public ones.
                            rankMap.putString("type", typeString);
                            Utils.emitEvent(reactContext, Constants.EVENT_LEADER_UPDATE, rankMap);
                            // Released only after the loop because the LeaderboardScore objects
                            // read above are backed by this buffer; their data has by now been
                            // copied into the maps.
                            buffer.release();
                        } else {

                            Utils.showToast(activity, "Something went wrong. Try Again later", 3000);
                        }
                    }
                });

    }


    /**
     * Fetches the signed-in player's profile, then their player-centered all-time score, and emits
     * EVENT_USER_UPDATE with either that score's map or, when no entry matches the player, the
     * profile-only map. typeString follows the same rules as in fetchLeaderboardScore. A failed
     * second load emits EVENT_USER_FAILED or restarts sign-in; a failed first load only toasts.
     */
    public static void getUserDetails(final Activity activity, final ReactContext reactContext, final GoogleSignInAccount gAccount, String leaderboardId, final String typeString) {
        int typeInt = 0;
        if (typeString.equals(Constants.SOCIAL)) {
            typeInt = LeaderboardVariant.COLLECTION_SOCIAL;

        } else if (typeString.equals(Constants.PUBLIC)) {
            typeInt = LeaderboardVariant.COLLECTION_PUBLIC;
        }
        final int type = typeInt;
        // Requests the smallest page around the player; the loop below still matches by player id
        // instead of relying on position.
        final int maxResults = 1;

        Games.getPlayersClient(activity, gAccount)
                .getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {

                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {

                            Player ply = task.getResult();
                            WritableMap userDetailsMap = Arguments.createMap();
                            // Kept final so the nested score listener can compare buffer entries
                            // against this id.
                            final String userId = ply.getPlayerId();

                            // Profile fields for the fallback event. Concatenating with an empty
                            // string turns a Uri into its text, and a null one into the text null.
                            // The landscape and icon URL fields have no such prefix and can carry
                            // a null through.
                            userDetailsMap.putString("player_name", task.getResult().getDisplayName());
                            userDetailsMap.putString("player_user_name", task.getResult().getName());
                            userDetailsMap.putString("player_id", task.getResult().getPlayerId());
                            userDetailsMap.putString("player_title", task.getResult().getTitle());
                            // WritableMap has no long setter, so the millisecond timestamp travels
                            // as a double.
                            userDetailsMap.putDouble("timestamp", task.getResult().getRetrievedTimestamp());
                            userDetailsMap.putString("image_ban_land_uri", "" + task.getResult().getBannerImageLandscapeUri());
                            userDetailsMap.putString("image_ban_port_uri", "" + task.getResult().getBannerImagePortraitUri());
                            userDetailsMap.putString("image_icon_uri", "" + task.getResult().getIconImageUri());
                            userDetailsMap.putString("image_ban_land_url", task.getResult().getBannerImageLandscapeUrl());
                            userDetailsMap.putString("image_ban_port_url", "" + task.getResult().getBannerImagePortraitUrl());
                            userDetailsMap.putString("image_icon_url", task.getResult().getIconImageUrl());
                            // The server copy comes from playerObjectToMap, whose keys carry a
                            // player_ prefix (player_timestamp rather than timestamp), unlike the
                            // event map built above.
                            UserUtils.playerInfoServerSync(LeaderboardUtils.playerObjectToMap(ply));
                            PreferenceManager prefs = MainApplication.getPreferenceManager();

                            //Save ID and Name in prefs if no player Id is stored yet
                            if (prefs.getPlayerId() == null) {
                                // Once an id is stored, later successful loads never replace it,
                                // even if a different account signs in.
                                prefs.setPlayerId(ply.getPlayerId());
                                prefs.setPlayerName(ply.getDisplayName());

                            }
                            // Started only after the player is known, because the matching below
                            // needs userId; true again forces a fresh load.
                            Games.getLeaderboardsClient(activity, gAccount)
                                    .loadPlayerCenteredScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, type, maxResults, true)
                                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                            try {
                                                // getResult(ApiException.class) rethrows a task
                                                // failure of that type as a checked ApiException.
                                                // Any other failure surfaces as a runtime exception
                                                // and lands in the generic catch below.
                                                AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult(ApiException.class);
                                                LeaderboardScoreBuffer buffer = result.get().getScores();

                                                WritableMap tempUserDetailsMap = null;
                                                for (LeaderboardScore score : buffer) {
                                                    String tempPlayerId = score.getScoreHolder().getPlayerId();
                                                    // Stops at the first entry whose holder id equals
                                                    // the current player's; entries for neighbouring
                                                    // players are ignored.
                                                    if (tempPlayerId.equals(userId)) {
                                                        tempUserDetailsMap = LeaderboardUtils.scoreToWritableBundle(score);


                                                        break;
                                                    }
                                                }
                                                // Example: if the page holds only other players'
                                                // entries, tempUserDetailsMap stays null and the
                                                // profile map from the outer callback is emitted
                                                // instead, with no rank or score keys.
                                                if (tempUserDetailsMap != null) {

                                                    Utils.emitEvent(reactContext, Constants.EVENT_USER_UPDATE, tempUserDetailsMap);

                                                } else {

                                                    Utils.emitEvent(reactContext, Constants.EVENT_USER_UPDATE, userDetailsMap);
                                                }
                                                buffer.release();

                                            } catch (ApiException ApiE) {
                                                // Status code 2 leads to a toast, a log entry and a
                                                // new interactive sign-in through googleGamesSignin;
                                                // no EVENT_USER_FAILED is sent in that case.
                                                if (ApiE.getStatusCode() == 2) {
                                                    Utils.showToast(activity, "CLIENT_RECONNECT_REQUIRED", 3000);
                                                    Crashlytics.log(1, "getLeaderboardsClientFrom else", "" + ApiE);
                                                    googleGamesSignin(activity);

                                                } else {
                                                    Crashlytics.log(1, "getLeaderboardsClientError", "" + ApiE);
                                                    // The failure event carries a null payload.
                                                    Utils.emitEvent(reactContext, Constants.EVENT_USER_FAILED, null);
                                                }
                                            } catch (Exception e) {
                                                Crashlytics.log(1, "getLeaderboardsClientFrom Anyother exception", "" + e);
                                                Utils.showToast(activity, "ERROR in logging", 3000);
                                                Utils.emitEvent(reactContext, Constants.EVENT_USER_FAILED, null);
                                            }
                                        }
                                    });
                        }
                        else {
                            // A failed player load ends the chain: no leaderboard request and no
                            // event follow.
                            Utils.showToast(activity, "Something went wrong. Try Again later", 3000);
                        }
                    }
                });
    }

    /**
     * Loads the top all-time scores. When that first page holds no more than limit entries, it
     * requests a further page of 2 before emitting EVENT_LEADER_UPDATE. An empty typeString
     * returns without any request. A failed first load is only logged; neither it nor a failed
     * further page emits anything.
     */
    public static void getMoreScores(final Activity activity, final ReactContext reactContext, final GoogleSignInAccount gAccount, String leaderboardId, final String typeString, final int limit) {

        int typeInt = 0;
        if (typeString.equals(Constants.SOCIAL)) {
            typeInt = LeaderboardVariant.COLLECTION_SOCIAL;

        } else if (typeString.equals(Constants.PUBLIC)) {
            typeInt = LeaderboardVariant.COLLECTION_PUBLIC;
        } else if (typeString.isEmpty()) {
            // Only an empty string returns early; any other unrecognised value still loads with
            // collection 0.
            return;
        }

        final int type = typeInt;


        // Held in a final local because the continuation below must page with the same client,
        // using the first result's buffer.
        final LeaderboardsClient client = Games.getLeaderboardsClient(activity, gAccount);
        client
                .loadTopScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, type, Constants.LIST_SIZE_LIMIT, false).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Crashlytics.log("loadTopScores fail ho gaya");
            }
        }).addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                if (task.isSuccessful()) {
                    AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult();
                    LeaderboardScoreBuffer buffer = result.get().getScores();
                    int bufferSize = buffer.getCount();
                    // Example: with limit 10, a first page of 8 entries requests 2 more and the
                    // event is built from the further page's result buffer; a first page of 12 is
                    // emitted as is.
                    if (bufferSize <= limit) {

                        client.loadMoreScores(buffer, 2, LeaderboardVariant.PAGE_DIRECTION_NEXT)
                                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                        if (!task.isSuccessful()) {
                                            // A failed further page is dropped silently: no event
                                            // and no toast.
                                            return;
                                        }
                                        AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult();
                                        LeaderboardScoreBuffer buffer = result.get().getScores();
                                        WritableMap rankMap = Arguments.createMap();
                                        WritableArray scoreArray = Arguments.createArray();
                                        for (LeaderboardScore score : buffer) {
                                            WritableMap eachScore = LeaderboardUtils.scoreToWritableBundle(score);
                                            scoreArray.pushMap(eachScore);
                                        }
                                        rankMap.putArray("scores", scoreArray);
                                        rankMap.putString("date", Utils.getTodayString());
                                        rankMap.putString("type", typeString);
                                        Utils.emitEvent(reactContext, Constants.EVENT_LEADER_UPDATE, rankMap);
                                        buffer.release();
                                    }
                                });
                        buffer.release();
                    } else {
                        // The first page is already larger than limit, so it is emitted directly
                        // in the same shape as fetchLeaderboardScore uses.
                        WritableMap rankMap = Arguments.createMap();
                        WritableArray scoreArray = Arguments.createArray();
                        for (LeaderboardScore score : buffer) {
                            WritableMap eachScore = LeaderboardUtils.scoreToWritableBundle(score);
                            scoreArray.pushMap(eachScore);
                        }
                        rankMap.putArray("scores", scoreArray);
                        rankMap.putString("date", Utils.getTodayString());
                        rankMap.putString("type", typeString);
                        Utils.emitEvent(reactContext, Constants.EVENT_LEADER_UPDATE, rankMap);
                        buffer.release();
                    }
                }

            }
        });

    }

    /**
     * Same flow as getMoreScores, except that the further page size is loadeMoreLimit instead of a
     * fixed 2; limit still decides whether that page is requested. Example: with limit 20 and
     * loadeMoreLimit 5, a first page of 15 entries requests 5 more.
     */
    public static void getMoreScoresWithLimit(final Activity activity, final ReactContext reactContext, final GoogleSignInAccount gAccount, String leaderboardId, final String typeString, final int limit, final int loadeMoreLimit) {

        int typeInt = 0;
        if (typeString.equals(Constants.SOCIAL)) {
            typeInt = LeaderboardVariant.COLLECTION_SOCIAL;

        } else if (typeString.equals(Constants.PUBLIC)) {
            typeInt = LeaderboardVariant.COLLECTION_PUBLIC;
        } else if (typeString.isEmpty()) {
            return;
        }
        final int type = typeInt;
        final LeaderboardsClient client = Games.getLeaderboardsClient(activity, gAccount);
        client
                .loadTopScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, type, Constants.LIST_SIZE_LIMIT, false).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Crashlytics.log("loadTopScores fail ho gaya");
            }
        }).addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                if (task.isSuccessful()) {
                    AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult();
                    LeaderboardScoreBuffer buffer = result.get().getScores();
                    int bufferSize = buffer.getCount();
                    if (bufferSize <= limit) {
                        client.loadMoreScores(buffer, loadeMoreLimit, LeaderboardVariant.PAGE_DIRECTION_NEXT)
                                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                                        if (!task.isSuccessful()) {
                                            return;
                                        }
                                        AnnotatedData<LeaderboardsClient.LeaderboardScores> result = task.getResult();
                                        LeaderboardScoreBuffer buffer = result.get().getScores();
                                        WritableMap rankMap = Arguments.createMap();
                                        WritableArray scoreArray = Arguments.createArray();
                                        for (LeaderboardScore score : buffer) {
                                            WritableMap eachScore = LeaderboardUtils.scoreToWritableBundle(score);
                                            scoreArray.pushMap(eachScore);
                                        }
                                        rankMap.putArray("scores", scoreArray);
                                        rankMap.putString("date", Utils.getTodayString());
                                        rankMap.putString("type", typeString);
                                        Utils.emitEvent(reactContext, Constants.EVENT_LEADER_UPDATE, rankMap);
                                        buffer.release();
                                    }
                                });
                        buffer.release();
                    } else {
                        WritableMap rankMap = Arguments.createMap();
                        WritableArray scoreArray = Arguments.createArray();
                        for (LeaderboardScore score : buffer) {
                            WritableMap eachScore = LeaderboardUtils.scoreToWritableBundle(score);
                            scoreArray.pushMap(eachScore);
                        }
                        rankMap.putArray("scores", scoreArray);
                        rankMap.putString("date", Utils.getTodayString());
                        rankMap.putString("type", typeString);
                        Utils.emitEvent(reactContext, Constants.EVENT_LEADER_UPDATE, rankMap);
                        buffer.release();
                    }
                }

            }
        });

    }

    /**
     * Reads the stored game data through GameUtils and returns its leaderboard_id field, as
     * extracted by Utils.getDataFromJsonString.
     */
    public static String getCurrentLeaderboardId() {
        String gameData = GameUtils.getGameData("");
        return Utils.getDataFromJsonString("leaderboard_id", gameData);

    }

    /**
     * Fire-and-forget submission. leaderboardId must be non-null; an empty id or no previously
     * signed-in account skips the call, and no result or error is reported back.
     */
    public static void pushScoresToLeaderboard(Activity activity, String leaderboardId, int score) {

        GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (gAccount != null && !leaderboardId.isEmpty()) {
            Games.getLeaderboardsClient(activity, gAccount).submitScore(leaderboardId, score);
        }
    }

    /**
     * Flattens one leaderboard entry into the map shape every emitted scores array uses. Rank and
     * raw score are longs sent as doubles. Image fields prefixed with an empty string become text,
     * a null showing as null, while image_icon_hi_url is passed unconverted.
     */
    public static WritableMap scoreToWritableBundle(LeaderboardScore score) {
        Player ply = score.getScoreHolder();
        WritableMap eachScore = Arguments.createMap();
        eachScore.putString("rank_str", score.getDisplayRank());
        eachScore.putDouble("rank", score.getRank());
        eachScore.putString("score_str", score.getDisplayScore());
        eachScore.putDouble("score_int", score.getRawScore());
        eachScore.putString("player_name", score.getScoreHolderDisplayName());
        eachScore.putString("player_title", ply.getTitle());
        eachScore.putString("image_hi", "" + score.getScoreHolderHiResImageUri());
        eachScore.putString("image_icon", "" + score.getScoreHolderIconImageUri());
        eachScore.putString("image_icon_url", "" + score.getScoreHolderIconImageUrl());
        eachScore.putString("image_icon_hi_url", score.getScoreHolderHiResImageUrl());
        eachScore.putDouble("timestamp", score.getTimestampMillis());
        return eachScore;
    }


    /**
     * Builds the plain Java map sent to UserUtils.playerInfoServerSync. Its keys mirror
     * getUserDetails' event map but with a player_ prefix, and the timestamp stays a long because
     * a HashMap is not limited to React bridge types.
     */
    public static Map<String, Object> playerObjectToMap(Player ply) {
        Map<String, Object> playerMap = new HashMap<String, Object>();
        playerMap.put("player_name", ply.getDisplayName());
        playerMap.put("player_user_name", ply.getName());
        playerMap.put("player_id", ply.getPlayerId());
        playerMap.put("player_title", ply.getTitle());
        playerMap.put("player_timestamp", ply.getRetrievedTimestamp());
        playerMap.put("player_image_ban_land_uri", "" + ply.getBannerImageLandscapeUri());
        playerMap.put("player_image_ban_port_uri", "" + ply.getBannerImagePortraitUri());
        playerMap.put("player_image_icon_uri", "" + ply.getIconImageUri());
        playerMap.put("player_image_ban_land_url", ply.getBannerImageLandscapeUrl());
        playerMap.put("player_image_ban_port_url", "" + ply.getBannerImagePortraitUrl());
        playerMap.put("player_image_icon_url", ply.getIconImageUrl());

        return playerMap;
    }

    /**
     * Starts interactive sign-in with the games defaults, profile access and an ID token for the
     * web client id from resources. The outcome reaches the activity's onActivityResult under
     * Constants.PLAY_SIGN_IN; getUserDetails calls this after status code 2.
     */
    public static void googleGamesSignin(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, Constants.PLAY_SIGN_IN);
    }

    /**
     * Identical request to googleGamesSignin except for the request code
     * Constants.ONLY_PLAY_SIGN_IN, which lets the activity's result handler tell the two flows
     * apart.
     */
    public static void googleSignin(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, Constants.ONLY_PLAY_SIGN_IN);
    }

}
