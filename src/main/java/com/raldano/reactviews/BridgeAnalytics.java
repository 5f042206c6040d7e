/*
 * Exposes analytics tracking to React Native JavaScript as BridgeAnalytics and forwards each event
 * to AnalyticsHelper. Most methods attach a connectivity label, online or offline, taken from
 * NetworkUtils at call time. Most also attach a game name looked up from the stored game data
 * JSON, which resolves only when its gameid matches the id JS passed. The high score methods go
 * further and send nothing unless the stored game matches. Most methods also have a WithExtras
 * twin that does the same work and forwards a JS ReadableMap as well.
 */
package com.raldano.reactviews;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.raldano.MainApplication;
import com.raldano.helper.AnalyticsHelper;
import com.raldano.helper.GameUtils;
import com.raldano.helper.NetworkUtils;
import com.raldano.helper.PreferenceManager;
import com.raldano.helper.Utils;

public class BridgeAnalytics extends ReactContextBaseJavaModule {

    public BridgeAnalytics(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BridgeAnalytics";
    }


    /**
     * This is the pattern of the plain game methods: read connectivity, resolve the game name,
     * then forward both with the id. An id that does not match the stored game still sends the
     * event, with the name {}.
     */
    @ReactMethod
    public void trackButtonPlayEvent(String gameId) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonPlay(gameId, gameName, binaryInternet);
    }


    @ReactMethod
    public void trackButtonPauseEvent(String gameId) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonPause(gameId, gameName, binaryInternet);
    }

    @ReactMethod
    public void trackButtonRestartEvent(String gameId) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonRestart(gameId, gameName, binaryInternet);

    }

    @ReactMethod
    public void trackButtonHintEvent(String gameId) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonHint(gameId, gameName, binaryInternet);
    }

    @ReactMethod
    public void trackButtonResumeEvent(String gameId) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonResume(gameId, gameName, binaryInternet);
    }

    @ReactMethod
    public void trackButtonShareEvent(String gameId) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonShare(gameId, gameName, binaryInternet);
    }

    /**
     * Game data comes from GameUtils here instead of the preference manager used by getGameName.
     * The event is tracked and logged only when that data is non-empty and its gameid equals
     * gameId; otherwise nothing is tracked.
     */
    @ReactMethod
    public void trackHighscoreEvent(String gameId, String score) {
        String binaryInternet = internetStatus();
        String gameData = GameUtils.getGameData("");
        String gameid = Utils.getDataFromJsonString("gameid", gameData);
        if (!TextUtils.isEmpty(gameData) && gameid.equals(gameId)) {
            String gameName = Utils.getDataFromJsonString("game_name", gameData);
            AnalyticsHelper.trackHighscore(gameId, gameName, score, binaryInternet);

            Log.d("HIGHSCORE", " react trackHighscoreEvent " + gameid + " " + score);
        }
    }

    /**
     * Maps NetworkUtils connectivity to the label sent with events: true becomes online and false
     * becomes offline. The value is read fresh on every call.
     */
    private String internetStatus() {
        boolean binary = NetworkUtils.isNetworkConnected(getReactApplicationContext());
        return binary ? "online" : "offline";
    }

    /**
     * Custom game events are forwarded with the id, the resolved name and the JS data string, and
     * carry no connectivity label.
     */
    @ReactMethod
    public void trackCustomGameEvent(String gameId, String data) {
        internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackCustomGame(gameId, gameName, data);
    }

    /**
     * Download events carry no connectivity label, only the id and the resolved name.
     */
    @ReactMethod
    public void trackOnlineDownloadEvent(String gameId) {
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackOnlineDownload(gameId, gameName);

    }

    /**
     * Not tied to any game: only the label and connectivity are sent.
     */
    @ReactMethod
    public void trackButtonClicked(String label) {
        String binaryInternet = internetStatus();
        AnalyticsHelper.trackButtonClicked(label, binaryInternet);
    }

    @ReactMethod
    public void trackButtonClickedWithGameId(String gameId, String label) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonClickedWithGameId(gameId, gameName, label, binaryInternet);
    }

    /**
     * Screen views are forwarded by name alone.
     */
    @ReactMethod
    public void trackScreenEvent(String screenName) {
        AnalyticsHelper.trackScreenEvent(screenName);
    }

    @ReactMethod
    public void trackScreenTime(String screenName, int timespent) {
        // AnalyticsHelper takes the time spent first, then the screen name.
        String internetStatus = internetStatus();
        AnalyticsHelper.trackScreenTime(timespent, screenName, internetStatus);

    }

    /**
     * Resolves a display name for gameId from the stored game data JSON. For example, with stored
     * data whose gameid is g1 and game_name is Puzzle, gameId g1 yields Puzzle. A gameId of g2, an
     * empty or null gameId, or empty stored data all yield {}.
     */
    public String getGameName(String gameId) {
        PreferenceManager preferenceManager = MainApplication.getPreferenceManager();
        String gameData = preferenceManager.getGameData("");
        String gameidFromData = Utils.getDataFromJsonString("gameid", gameData);
        // gameId is checked for null before isEmpty and equals, so a null id from JS returns {}
        // instead of throwing.
        return (gameId != null && !gameData.equals("") && !gameId.isEmpty() && gameId.equals(gameidFromData)) ? Utils.getDataFromJsonString("game_name", gameData) : "{}";
    }


    ///////////////////////////////////
    //  react native to android
    //////////////////////////////////

    @ReactMethod
    public void trackButtonPlayEventWithExtras(String gameId, ReadableMap extraData) {
        // Same steps as trackButtonPlayEvent. Every WithExtras method from here on mirrors its
        // plain counterpart and hands extraData, as received, to the matching AnalyticsHelper
        // overload.
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonPlay(gameId, gameName, binaryInternet, extraData);
    }

    @ReactMethod
    public void trackButtonPauseEventWithExtras(String gameId, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonPause(gameId, gameName, binaryInternet, extraData);

    }

    @ReactMethod
    public void trackButtonRestartEventWithExtras(String gameId, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonRestart(gameId, gameName, binaryInternet, extraData);

    }

    @ReactMethod
    public void trackButtonHintEventWithExtras(String gameId, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonHint(gameId, gameName, binaryInternet, extraData);
    }

    @ReactMethod
    public void trackButtonResumeEventWithExtras(String gameId, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonResume(gameId, gameName, binaryInternet, extraData);
    }

    @ReactMethod
    public void trackButtonShareEventWithExtras(String gameId, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonShare(gameId, gameName, binaryInternet, extraData);

    }

    /**
     * Keeps the same stored-game match check as trackHighscoreEvent, so extras for a mismatched
     * game are never sent.
     */
    @ReactMethod
    public void trackHighscoreEventWithExtras(String gameId, String score, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        String gameData = GameUtils.getGameData("");
        String gameid = Utils.getDataFromJsonString("gameid", gameData);
        if (!TextUtils.isEmpty(gameData) && gameid.equals(gameId)) {
            String gameName = Utils.getDataFromJsonString("game_name", gameData);
            AnalyticsHelper.trackHighscore(gameId, gameName, score, binaryInternet, extraData);
            Log.d("HIGHSCORE", " react trackHighscoreEvent " + gameid + " " + score);
        }
    }

    /**
     * As in trackCustomGameEvent, no connectivity label is sent, only the id, name, data and
     * extras.
     */
    @ReactMethod
    public void trackCustomGameEventWithExtras(String gameId, String data, ReadableMap extraData) {
        internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackCustomGame(gameId, gameName, data, extraData);
    }

    /**
     * As in trackOnlineDownloadEvent, no connectivity label is attached.
     */
    @ReactMethod
    public void trackOnlineDownloadEventWithExtras(String gameId, ReadableMap extraData) {
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackOnlineDownload(gameId, gameName, extraData);
    }

    /**
     * Time spent goes first to AnalyticsHelper, as in trackScreenTime.
     */
    @ReactMethod
    public void trackScreenTimeWithExtras(String screenName, int timespent, ReadableMap extraData) {
        String internetStatus = internetStatus();
        AnalyticsHelper.trackScreenTime(timespent, screenName, internetStatus, extraData);

    }

    @ReactMethod
    public void trackButtonClickedWithExtras(String label, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        AnalyticsHelper.trackButtonClicked(label, binaryInternet, extraData);
    }

    @ReactMethod
    public void trackButtonClickedWithGameIdWithExtras(String gameId, String label, ReadableMap extraData) {
        String binaryInternet = internetStatus();
        String gameName = getGameName(gameId);
        AnalyticsHelper.trackButtonClickedWithGameId(gameId, gameName, label, binaryInternet, extraData);
    }

}
