package com.raldano.helper;

import android.content.Context;
import android.os.Bundle;

import com.lanviren.sdk.Lanviren;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldano.MainApplication;
import com.raldano.common.Constants;
import com.raldano.purchaseUtil.Purchase;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event tracking helper
 */

public class AnalyticsHelper {
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static PreferenceManager mPreferenceManager;
    private static Tracker mTracker;
    /**
     * These limits are public and not final, so a change anywhere alters trimming for every later
     * event.
     */
    public static int FIREBASE_STRING_VALUE_LIMIT = 100;
    public static int FIREBASE_PARAM_NAME_LIMIT = 40;

    /**
     * Analytics helper need context
     *
     * @param context current context
     */
    public static void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mPreferenceManager = MainApplication.getPreferenceManager();
        // Each call to init replaces all three static fields. Every tracking method depends on
        // init having run first.
        mTracker = GoogleAnalytics.getInstance(context).newTracker("UA-000000000-0");

        // enable advertising.
        mTracker.enableAdvertisingIdCollection(true);

        //exception reporting is enabled.
        mTracker.enableExceptionReporting(true);


        // auto activity tracking is enabled.
        mTracker.enableAutoActivityTracking(true);

        //20 minutes as session time interval.
        mTracker.setSessionTimeout(50 * 24);
    }

    public static void trackScreenEvent(String screenName) {
        try {
            mTracker.setScreenName(screenName);
            // The screen name set here stays on the shared tracker, so later hits from this
            // tracker also carry it until it is set again.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks the time spend by user in the given screen
     */
    public static void trackScreenTime(long timespent, String screenName, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("internet_status", internetStatus);
        bundle.putLong("screen_time", timespent);
        bundle.putString("screen_name", screenName);
        // The screen name is used as the event name itself and also as the screen_name parameter.
        // Only the parameter value is trimmed later; the event name is not.
        trackEvent(screenName, bundle);
    }

    /**
     * Tracks the time spend by user in home screen
     */
    public static void trackHomeScreenViewEvent(long timespent) {
        Bundle bundle = new Bundle();
        bundle.putLong("timespent", timespent);
        // The same duration is stored under both "timespent" and "value".
        bundle.putLong("value", timespent);
        trackEvent(EventNames.HOME_VIEW, bundle);
    }

    /**
     * Tracks the time spend by user in play screen
     */
    public static void trackPlayScreenViewEvent(long timespent) {
        Bundle bundle = new Bundle();
        bundle.putLong("timespent", timespent);
        bundle.putLong("value", timespent);
        trackEvent(EventNames.PLAY_VIEW, bundle);
    }

    /**
     * Tracks the time spend by user in pause screen
     */
    public static void trackPauseScreenViewEvent(long timespent) {
        Bundle bundle = new Bundle();
        bundle.putLong("timespent", timespent);
        bundle.putLong("value", timespent);
        trackEvent(EventNames.PAUSE_VIEW, bundle);
    }

    /**
     * Tracks the time spend by user in hint screen
     */
    public static void trackHintScreenViewEvent(long timespent) {
        Bundle bundle = new Bundle();
        bundle.putLong("timespent", timespent);
        bundle.putLong("value", timespent);
        trackEvent(EventNames.HINT_VIEW, bundle);
    }

    /**
     * Tracks the time spend by user in pauseoption screen
     */
    public static void trackPauseOptionScreenViewEvent(long timespent) {
        Bundle bundle = new Bundle();
        bundle.putLong("timespent", timespent);
        bundle.putLong("value", timespent);
        trackEvent(EventNames.PAUSE_OPTION_VIEW, bundle);
    }

    /**
     * Tracks the time spend by user in home-option screen
     */
    public static void trackHomeOptionScreenViewEvent(long timespent) {
        Bundle bundle = new Bundle();
        bundle.putLong("timespent", timespent);
        bundle.putLong("value", timespent);
        trackEvent(EventNames.HOME_OPTION_VIEW, bundle);
    }

    /**
     * Tracks the time spend by user in loader
     */
    public static void trackLoaderScreenViewEvent(long timespent) {
        Bundle bundle = new Bundle();
        bundle.putLong("timespent", timespent);
        bundle.putLong("value", timespent);
        trackEvent(EventNames.LOADER_VIEW, bundle);
    }

    /**
     * Tracks the given event
     *
     * @param eventName event name
     * @param bundle    event params
     */
    public static void trackEvent(String eventName, Bundle bundle) {
        try {
            // These common fields are written after the caller's values, so a caller or extraData
            // key with the same name, such as "timestamp" or "device_id", is overwritten. The
            // caller's bundle is changed in place.
            bundle.putString("device_id", mPreferenceManager.getDeviceId());
            bundle.putLong("timestamp", System.currentTimeMillis());
            bundle.putLong("session_count", mPreferenceManager.getSessionCount());
            bundle.putLong("app_open_count", mPreferenceManager.getAppOpenCount());
            bundle.putLong("first_app_open", mPreferenceManager.getFirstAppOpenTime());
            bundle.putLong("last_app_open", mPreferenceManager.getLastAppOpenTime());
            bundle.putString("codepush_v", mPreferenceManager.getCodepushVersion());
            String playerId = mPreferenceManager.getPlayerId();
            // Player fields are added only when a player id is stored. Events sent before that
            // have no player_id or player_name.
            if (playerId != null) {
                bundle.putString("player_id", playerId);
                bundle.putString("player_name", mPreferenceManager.getPlayerName(""));
            }
            // Trimming runs after the common fields are added, so long values such as codepush_v
            // or player_name are cut too. Only values are trimmed; the event name is passed
            // through unchanged.
            cleanBundle(bundle);
            // Any exception in this method, including a null field when init has not run, is
            // dropped silently. The event is then lost and the caller is not told.
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Tracking notification opened
     *
     * @param keyRef   notification key reference
     * @param appState app state
     */
    public static void trackNotificationOpened(String keyRef, String appState) {
        Bundle bundle = new Bundle();
        bundle.putString("id", keyRef);
        bundle.putString("app_state", appState);
        trackEvent(EventNames.NOTIFICATION_OPEN, bundle);
    }

    /**
     * Tracking events for notification received
     *
     * @param keyRef   notification key reference
     * @param appState notification appstate
     */
    public static void trackNotificationReceived(String keyRef, String appState) {
        Bundle bundle = new Bundle();
        bundle.putString("id", keyRef);
        bundle.putString("app_state", appState);
        trackEvent(EventNames.NOTIFICATION_RECEIVED, bundle);
    }

    /**
     * Toggle notification state
     *
     * @param binary binary
     */
    public static void trackNotificationToggle(String binary) {
        Bundle bundle = new Bundle();
        bundle.putString("FINAL_STATE", binary);
        trackEvent(EventNames.NOTIFICATION_TOGGLED, bundle);
    }

    /**
     * Tracking app resume
     *
     * @param activityTag activity tags
     */
    public static void trackAppResume(String activityTag) {
        Bundle bundle = new Bundle();
        bundle.putString("activity_tag", activityTag);
        trackEvent(EventNames.APP_RESUME, bundle);
    }

    /**
     * tracking app pause event
     *
     * @param activityTag activity tags
     */
    public static void trackAppPause(String activityTag) {
        Bundle bundle = new Bundle();
        bundle.putString("activity_tag", activityTag);
        trackEvent(EventNames.APP_PAUSE, bundle);
    }

    private static void cleanBundle(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        // Only String values are replaced, under their existing keys. Longs, ints, doubles and
        // booleans pass through untouched.
        for (String key : keys) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                bundle.putString(key, trimValue((String) value));
            }
        }
    }

    private static String trimValue(String value) {
        // Keeps at most FIREBASE_STRING_VALUE_LIMIT characters. A 150-character value becomes its
        // first 100 characters, a 40-character value is unchanged, and null is returned as null.
        return value != null ? value.substring(0, Math.min(FIREBASE_STRING_VALUE_LIMIT, value.length())) : value;
    }

    private static String trimParamName(String paramName) {
        return paramName != null ? paramName.substring(0, Math.min(FIREBASE_PARAM_NAME_LIMIT, paramName.length())) : paramName;
    }

    private static void lanvirenSendEvent(String eventName, Bundle bundle) {
        try {
            if (bundle == null) {
                // A null bundle sends a bare event with no data. Otherwise the bundle is converted
                // to JSON for Lanviren.
                Lanviren.event(eventName);
            } else {
                JSONObject data = Utils.getJSONObjectFromBundle(bundle);
                Lanviren.eventJSON(eventName, data);
            }
        } catch (Exception e) {
            // Failures are logged to Crashlytics and never thrown to the caller.
            Crashlytics.logException(e);
        }
    }

    /**
     * Tracks the clicking of buttons
     */
    public static void trackButtonClicked(String buttonLabel, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("label", buttonLabel);
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_CLICKED, bundle);
    }

    public static void trackButtonClickedWithGameId(String gameid, String gameName, String label, String binaryInternet) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameid);
        bundle.putString("game_name", gameName);
        bundle.putString("label", label);
        bundle.putString("internet_status", binaryInternet);
        trackEvent(EventNames.BUTTON_CLICKED_GAME, bundle);
    }

    /**
     * Tracks the clicking of play button
     */
    public static void trackButtonPlay(String gameId, String gameName, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_play");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_PLAY, bundle);
    }

    public static void trackButtonPause(String gameId, String gameName, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_pause");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_PAUSE, bundle);
    }

    public static void trackButtonResume(String gameId, String gameName, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_resume");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_RESUME, bundle);
    }

    public static void trackButtonRestart(String gameId, String gameName, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_restart");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_RESTART, bundle);
    }

    /**
     * Tracks the clicking of hint button
     */
    public static void trackButtonHint(String gameId, String gameName, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_hint");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_HINT, bundle);
    }

    /**
     * Tracks the clicking of share button
     */
    public static void trackButtonShare(String gameId, String gameName, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_share");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_SHARE, bundle);

        // This runs after trackEvent, so Lanviren receives the same bundle already enriched with
        // the common fields and with strings trimmed to 100 characters.
        lanvirenSendEvent(EventNames.BUTTON_SHARE, bundle);
    }

    /**
     * Tracks the highscore
     */
    public static void trackHighscore(String gameId, String gameName, String score, String internetStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "highscore");
        bundle.putString("score", score);
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.HIGHSCORE, bundle);
    }

    /**
     * Tracking custom analytics data from game
     *
     * @param gameId         gameId
     * @param gameName       game name
     * @param jsonStringData json string
     */
    public static void trackCustomGame(String gameId, String gameName, String jsonStringData) {
        // Invalid JSON yields null and falls back to an empty bundle. game_id and game_name are
        // written last, so they override JSON keys of the same name.
        Bundle bundle = jsonStringToBundle(jsonStringData) != null ? jsonStringToBundle(jsonStringData) : new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        trackEvent(EventNames.CUSTOM_GAME_ANALYTICS, bundle);
    }

    /**
     * Tracking online game download
     *
     * @param gameId   gameId
     * @param gameName gameName
     */
    public static void trackOnlineDownload(String gameId, String gameName) {
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        trackEvent(EventNames.ONLINE_DOWNLOAD, bundle);
    }

    /**
     * Tracks the clicking of buttons
     *
     * @param buttonLabel    button's label
     * @param internetStatus internet status of the device
     * @param extraData      extra data in a react native readablemap
     */
    public static void trackButtonClicked(String buttonLabel, String internetStatus, ReadableMap extraData) {
        // extraData is copied first, so the fixed keys below replace any extraData entries with
        // the same name.
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("label", buttonLabel);
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_CLICKED, bundle);
    }

    public static void trackButtonClickedWithGameId(String gameid, String gameName, String label, String binaryInternet, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameid);
        bundle.putString("game_name", gameName);
        bundle.putString("label", label);
        bundle.putString("internet_status", binaryInternet);
        trackEvent(EventNames.BUTTON_CLICKED_GAME, bundle);
    }

    /**
     * Tracks the clicking of play button
     *
     * @param gameId         gameid of the current game
     * @param gameName       game name
     * @param internetStatus internet status
     * @param extraData      extra data in a react native readablemap
     */
    public static void trackButtonPlay(String gameId, String gameName, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_play");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_PLAY, bundle);
    }

    public static void trackButtonPause(String gameId, String gameName, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_pause");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_PAUSE, bundle);
    }

    public static void trackButtonResume(String gameId, String gameName, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_resume");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_RESUME, bundle);
    }

    public static void trackButtonRestart(String gameId, String gameName, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_restart");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_RESTART, bundle);
    }

    /**
     * Tracks the clicking of hint button
     *
     * @param gameId         gameid of the current game
     * @param gameName       game name
     * @param internetStatus internet status
     * @param extraData      extra data in a react native readablemap
     */
    public static void trackButtonHint(String gameId, String gameName, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_hint");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_HINT, bundle);
    }

    /**
     * Tracks the clicking of share button
     *
     * @param gameId         gameid of the current game
     * @param gameName       game name
     * @param internetStatus internet status
     * @param extraData      extra data in a react native readablemap
     */
    public static void trackButtonShare(String gameId, String gameName, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "button_share");
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.BUTTON_SHARE, bundle);

        lanvirenSendEvent(EventNames.BUTTON_SHARE, bundle);
    }

    /**
     * Tracks the highscore
     *
     * @param gameId         gameid of the current game
     * @param gameName       game name
     * @param score          highscore
     * @param internetStatus internet status
     * @param extraData      extra data in a react native readablemap
     */
    public static void trackHighscore(String gameId, String gameName, String score, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        bundle.putString("label", "highscore");
        bundle.putString("score", score);
        bundle.putString("internet_status", internetStatus);
        trackEvent(EventNames.HIGHSCORE, bundle);
    }

    /**
     * Tracking custom analytics data from game
     *
     * @param gameId         gameId
     * @param gameName       game name
     * @param jsonStringData json string
     * @param extraData      extra data in a react native readablemap
     */
    public static void trackCustomGame(String gameId, String gameName, String jsonStringData, ReadableMap extraData) {
        Bundle bundle = jsonStringToBundle(jsonStringData) != null ? jsonStringToBundle(jsonStringData) : new Bundle();
        // Later writes win: extraData overrides keys from the JSON string, and game_id and
        // game_name override both. trackEvent's common fields override all of them.
        bundle.putAll(Utils.convertReadableToBundle(extraData));
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        trackEvent(EventNames.CUSTOM_GAME_ANALYTICS, bundle);
    }

    /**
     * Tracking online game download
     *
     * @param gameId    gameId
     * @param gameName  gameName
     * @param extraData extra data in a react native readablemap
     */
    public static void trackOnlineDownload(String gameId, String gameName, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("game_id", gameId);
        bundle.putString("game_name", gameName);
        trackEvent(EventNames.ONLINE_DOWNLOAD, bundle);
    }

    /**
     * Tracks the time spend by user in the given screen
     *
     * @param timespent      time spent bu user in a particular screen
     * @param screenName     name of the screen
     * @param internetStatus internet status of the device
     * @param extraData      extra data in a react native readablemap
     */
    public static void trackScreenTime(long timespent, String screenName, String internetStatus, ReadableMap extraData) {
        Bundle bundle = Utils.convertReadableToBundle(extraData);
        bundle.putString("internet_status", internetStatus);
        bundle.putLong("screen_time", timespent);
        bundle.putString("screen_name", screenName);
        trackEvent(screenName, bundle);
    }

    /**
     * Tracking purchase event
     *
     * @param label    item name
     * @param purchase purchase object
     * @param price    item price
     */
    public static void trackPurchaseRecord(String label, Purchase purchase, Double price) {
        Bundle bundle = new Bundle();
        bundle.putString("purchase_label", label);
        // purchase is dereferenced and price is unboxed here, outside trackEvent's catch. A null
        // for either throws to the caller instead of being dropped.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, purchase.getOrderId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, purchase.getItemType());
        bundle.putInt(FirebaseAnalytics.Param.CHECKOUT_STEP, purchase.getPurchaseState());
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "SALT");
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        // Brand, currency and quantity are fixed for every purchase; only label, order id, item
        // type, purchase state and price vary.
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        trackEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    public static void trackBeginPurchaseRecord(String label, double price) {
        Bundle bundle = new Bundle();
        bundle.putString("purchase_label", label);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
        trackEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    /**
     * Tracking purchase event
     *
     * @param label     Purchase event label
     * @param productId product id
     */
    public static void trackPurchaseEvent(String label, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putString("product_id", productId);
        // The label serves both as the event name and as the "label" parameter, so it must also be
        // acceptable to Firebase as an event name.
        trackEvent(label, bundle);
    }

    /**
     * Tracking purchase event
     *
     * @param label     purchase event label
     * @param productId product id
     * @param error     error message
     */
    public static void trackPurchaseEvent(String label, String productId, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putString("product_id", productId);
        bundle.putString("event_cause", error);
        trackEvent(label, bundle);
    }

    /**
     * Tracks the result of the storage permission request
     *
     * @param status status of permission request
     */
    public static void trackStoragePermission(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("permission_status", status);
        trackEvent(EventNames.STORAGE_PERMISSION, bundle);
    }


    /**
     * Converting string to json and then to bundle
     *
     * @param jsonString json string
     * @return bundle
     */
    public static Bundle jsonStringToBundle(String jsonString) {
        Bundle bundle = null;
        JSONObject json;
        try {
            json = toJsonObject(jsonString);
            // A JSONException leaves bundle null, and callers must handle that. Other exception
            // types are not caught here.
            bundle = jsonToBundle(json);
        } catch (JSONException e) {
        }
        return bundle;
    }

    /**
     * Converting string to json object
     *
     * @param jsonString json string
     * @return json object
     * @throws JSONException
     */
    public static JSONObject toJsonObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Converting json to bundle
     *
     * @param jsonObject json object
     * @return bundle
     * @throws JSONException
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) throws JSONException {
        Bundle bundle = new Bundle();
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            String key = iter.next();
            // getString turns non-string values into text: a number 5 becomes "5", and a nested
            // object or array becomes its JSON text. Only top-level keys are copied.
            String value = jsonObject.getString(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    /**
     * track app open
     *
     * @param activityName name of the activity
     */
    public static void trackAppOpen(String activityName) {
        PreferenceManager preferenceManager = MainApplication.getPreferenceManager();
        // This is read before setFirstAppOpenTime is called, so the first-open check sees what
        // was stored before this open.
        long firstAppOpenTime = preferenceManager.getFirstAppOpenTime();

        preferenceManager.setFirstAppOpenTime();

        Bundle bundle = new Bundle();
        bundle.putString("activity_name", activityName);
        trackEvent(EventNames.APP_OPEN, bundle);
        lanvirenSendEvent(EventNames.APP_OPEN, null);

        long currentTime = System.currentTimeMillis();
        // Milliseconds since the stored first-open time. For example, a first open at
        // 1,000,000,000 ms and this open at 1,090,000,000 ms gives 90,000,000 ms (25 hours), which
        // falls inside the second-day window.
        long timeSinceFirstAppOpen = currentTime - preferenceManager.getFirstAppOpenTime();

        // First app open
        if (firstAppOpenTime <= 0) {
            lanvirenFirstAppOpenEvent();
        }

        if (!preferenceManager.lanvirenAppOpenedOnSecondDayEventSent()) {
            final long twoDays = 48 * 60 * 60 * 1000;
            // The second-day window is 86,400,000 < t <= 172,800,000 ms, that is, more than 24
            // hours and up to 48 hours after first open. Once t is past 48 hours the flag is set
            // without sending, so this check is skipped on every later open.
            if (timeSinceFirstAppOpen > twoDays - Constants.DAY && timeSinceFirstAppOpen <= twoDays) {
                // opened during the second day since first open, sent only once
                lanvirenAppOpenedOnXDayEvent(EventNames.APP_OPENED_ON_SECOND_DAY);
                // This goes straight to Firebase and skips trackEvent. The bundle is the APP_OPEN
                // one, already filled and trimmed by that call, so it carries activity_name and
                // the same timestamp. It is not re-trimmed, and an exception here is not caught in
                // this method.
                mFirebaseAnalytics.logEvent(EventNames.APP_OPENED_ON_SECOND_DAY, bundle);
                preferenceManager.setLanvirenAppOpenedOnSecondDayEventSent();
            } else if (timeSinceFirstAppOpen > twoDays) {
                // time since first open is more than 2 days
                preferenceManager.setLanvirenAppOpenedOnSecondDayEventSent();
            }

        }

        if (!preferenceManager.lanvirenAppOpenedOnSeventhDayEventSent()) {
            // 7 * 24 * 60 * 60 * 1000 is computed in int before widening to long. 604,800,000 fits
            // below the int maximum of 2,147,483,647. The window is 518,400,000 < t <= 604,800,000
            // ms.
            final long sevenDays = 7 * 24 * 60 * 60 * 1000;
            if (timeSinceFirstAppOpen > sevenDays - Constants.DAY && timeSinceFirstAppOpen <= sevenDays) {
                // opened during the seventh day since first open, sent only once
                lanvirenAppOpenedOnXDayEvent(EventNames.APP_OPENED_ON_SEVENTH_DAY);
                mFirebaseAnalytics.logEvent(EventNames.APP_OPENED_ON_SEVENTH_DAY, bundle);
                preferenceManager.setLanvirenAppOpenedOnSeventhDayEventSent();
            } else if (timeSinceFirstAppOpen > sevenDays) {
                // time since first open is more than 7 days
                preferenceManager.setLanvirenAppOpenedOnSeventhDayEventSent();
            }
        }

        if (!preferenceManager.lanvirenAppOpenedOnFourteenDayEventSent()) {

            // 1,209,600,000 still fits in int. A 28-day span written the same way would be
            // 2,419,200,000, which overflows int unless one factor is a long literal. The window
            // is 1,123,200,000 < t <= 1,209,600,000 ms.
            final long fourteenDays = 14 * 24 * 60 * 60 * 1000;
            if (timeSinceFirstAppOpen > fourteenDays - Constants.DAY && timeSinceFirstAppOpen <= fourteenDays) {
                // opened during the fourteenth day since first open, sent only once
                lanvirenAppOpenedOnXDayEvent(EventNames.APP_OPENED_ON_FOURTEENTH_DAY);
                mFirebaseAnalytics.logEvent(EventNames.APP_OPENED_ON_FOURTEENTH_DAY, bundle);
                preferenceManager.setLanvirenAppOpenedOnFourteenDayEventSent();
            } else if (timeSinceFirstAppOpen > fourteenDays) {
                // time since first open is more than 14 days
                preferenceManager.setLanvirenAppOpenedOnFourteenDayEventSent();
            }
        }
    }

    private static void lanvirenFirstAppOpenEvent() {
        try {
            lanvirenSendEvent(EventNames.FIRST_APP_OPEN, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Failures are caught both here and inside lanvirenSendEvent. In either case they go to
     * Crashlytics and never reach trackAppOpen.
     */
    private static void lanvirenAppOpenedOnXDayEvent(String event) {
        try {
            lanvirenSendEvent(event, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * track device info
     */
    public static void trackDeviceInfo() {
        int deviceYear = SystemInfoUtils.getDevicePhoneYear();
        int coresNumber = SystemInfoUtils.getNumberOfCPUCores();
        long freeRam = SystemInfoUtils.getFreeRamMemorySize();
        long cpuMaxFreq = SystemInfoUtils.getCPUMaxFreqKHz();
        boolean isExternalMemAvailable = SystemInfoUtils.isExternalMemoryAvailable();
        long totalRam = SystemInfoUtils.getTotalMemeory();
        String deviceModel = SystemInfoUtils.getDeviceModel();
        // This is a boxed Boolean that is unboxed when put into the bundle, so a null result
        // throws before trackEvent is reached.
        Boolean isStoragePermissionGranted = SystemInfoUtils.isStoragePermissionGranted();
        long availableInternalMemorySize = SystemInfoUtils.getAvailableInternalMemorySize();

        Bundle bundle = new Bundle();
        bundle.putInt("phone_year", deviceYear);
        bundle.putInt("cpu_cores", coresNumber);
        bundle.putLong("free_ram_size", freeRam);
        bundle.putBoolean("is_external_mem", isExternalMemAvailable);
        bundle.putLong("total_memory", totalRam);
        bundle.putLong("cpu_max_freq", cpuMaxFreq);
        // The key "total_internal_memory" holds the value returned by
        // getAvailableInternalMemorySize.
        bundle.putLong("total_internal_memory", availableInternalMemorySize);


        bundle.putString("device_model", deviceModel);
        bundle.putBoolean("storage_permission", isStoragePermissionGranted);
        trackEvent(EventNames.SYSTEM_DEVICE_INFO, bundle);
    }


    /**
     * achievements trackEvent
     */
    public static void trackAchievementsEvent(String eventName, Boolean isImmediate) {
        Bundle bundle = new Bundle();
        bundle.putString("event_name", eventName);
        bundle.putString("event_type", "unlock_achievement");
        bundle.putBoolean("is_immediate", isImmediate);
        trackEvent(EventNames.ACHIEVEMENT_EVENT, bundle);
    }

    /**
     * achievements increment trackEvent
     */
    public static void trackAchievementsIncrementEvent(String eventName, int incrementStep, Boolean isImmediate) {
        Bundle bundle = new Bundle();
        bundle.putString("event_name", eventName);
        bundle.putString("event_type", "increment_achievement");
        bundle.putInt("increment_step", incrementStep);
        bundle.putBoolean("is_immediate", isImmediate);
        trackEvent(EventNames.ACHIEVEMENT_INCREMENT_EVENT, bundle);
    }

    /**
     * user signin trackEvent
     */
    public static void trackUserSignInMethod(String eventType) {
        Bundle bundle = new Bundle();
        bundle.putString("event_name", "user_signin");
        bundle.putString("event_type", eventType);
        trackEvent(EventNames.USER_SIGNIN, bundle);
    }

    /**
     * login success trackEvent
     */
    public static void trackLoginSuccess(String loginType) {
        Bundle bundle = new Bundle();
        bundle.putString("login_type", loginType);
        trackEvent(EventNames.LOGIN_SUCCESS, bundle);
    }

    /**
     * login failure trackEvent
     */
    public static void trackLoginFail(String failureType) {
        Bundle bundle = new Bundle();
        bundle.putString("failure_type", failureType);
        trackEvent(EventNames.LOGIN_FAIL, bundle);
    }

    /**
     * These values are the exact names sent to the analytics services. Changing a value means
     * later events arrive under a different name from earlier ones.
     */
    private static class EventNames {
        public static String NOTIFICATION_OPEN = "NOTIFICATION_OPEN";
        public static String NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED";
        public static String NOTIFICATION_TOGGLED = "NOTIFICATION_TOGGLED";

        public static String APP_OPEN = "APP_OPEN";
        public static String APP_RESUME = "APP_RESUME";
        public static String APP_PAUSE = "APP_PAUSE";

        public static String CUSTOM_GAME_ANALYTICS = "CUSTOM_GAME_ANALYTICS";
        public static String BUTTON_CLICKED = "BUTTON_CLICKED";
        public static String BUTTON_CLICKED_GAME = "BUTTON_CLICKED_GAME";
        public static String BUTTON_PLAY = "BUTTON_PLAY";
        public static String BUTTON_PAUSE = "BUTTON_PAUSE";
        public static String BUTTON_RESTART = "BUTTON_RESTART";
        public static String BUTTON_HINT = "BUTTON_HINT";
        public static String BUTTON_SHARE = "BUTTON_SHARE";
        public static String BUTTON_RESUME = "BUTTON_RESUME";
        public static String HIGHSCORE = "HIGHSCORE";
        public static String ONLINE_DOWNLOAD = "ONLINE_GAME_DOWNLOAD";

        public static String STORAGE_PERMISSION = "STORAGE_PERMISSION";

        public static String HOME_VIEW = "HOME_VIEW";
        public static String PLAY_VIEW = "PLAY_VIEW";
        public static String PAUSE_VIEW = "PAUSE_VIEW";
        public static String HINT_VIEW = "HINT_VIEW";
        public static String HOME_OPTION_VIEW = "HOME_OPTION_VIEW";
        public static String PAUSE_OPTION_VIEW = "PAUSE_OPTION_VIEW";
        public static String LOADER_VIEW = "LOADER_VIEW";

        public static String FIRST_APP_OPEN = "FIRST_APP_OPEN";
        public static String APP_OPENED_ON_SECOND_DAY = "APP_OPENED_ON_SECOND_DAY";
        public static String APP_OPENED_ON_SEVENTH_DAY = "APP_OPENED_ON_SEVENTH_DAY";
        public static String APP_OPENED_ON_FOURTEENTH_DAY = "APP_OPENED_ON_FOURTEENTH_DAY";

        public static String SYSTEM_DEVICE_INFO = "SYSTEM_DEVICE_INFO";

        public static String ACHIEVEMENT_EVENT = "ACHIEVEMENT_EVENT";
        public static String ACHIEVEMENT_INCREMENT_EVENT = "ACHIEVEMENT_INCREMENT_EVENT";

        public static String USER_SIGNIN = "USER_SIGNIN";
        public static String LOGIN_FAIL = "LOGIN_FAIL";
        public static String LOGIN_SUCCESS = "LOGIN_SUCCESS";
        public static String PURCHASE = "PURCHASE";
    }

    public static class PurchaseEventNames {
        public static String GET_PURCHASE_LIST = "GET_PURCHASE_LIST";
        public static String PURCHASE_SUCCESS = "PURCHASE_SUCCESS";
        public static String PURCHASE_FAILED = "PURCHASE_FAILED";
        public static String PURCHASE_CONSUME = "PURCHASE_CONSUME";
        public static String PURCHASE_QUERY = "PURCHASE_QUERY";
        public static String PURCHASE_QUERY_FAILED = "PURCHASE_QUERY_FAILED";
    }
}
