package com.raldano.helper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.database.DataSnapshot;
import com.raldano.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by the app: time windows and dates, conversions between React Native,
 * Firebase, Bundle and JSON data, events to JS and toasts.
 */
public class Utils {

    private static final String IST_TIME_ZONE = "Asia/Kolkata";

    /**
     * True when more than window ms have passed since lastTime. A stored 0 means "never", which
     * is always long enough ago.
     */
    public static boolean canExecuteNow(long lastTime, long window) {
        return System.currentTimeMillis() - lastTime > window;
    }

    /**
     * Copies the strings, numbers (as doubles) and booleans of a React Native map into a Bundle.
     * Nulls, maps and arrays are left out. A null map gives an empty Bundle.
     */
    public static Bundle convertReadableToBundle(ReadableMap readableMap) {
        Bundle bundle = new Bundle();
        if (readableMap == null) {
            return bundle;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case String:
                    bundle.putString(key, readableMap.getString(key));
                    break;
                case Number:
                    bundle.putDouble(key, readableMap.getDouble(key));
                    break;
                case Boolean:
                    bundle.putBoolean(key, readableMap.getBoolean(key));
                    break;
                default:
                    break;
            }
        }
        return bundle;
    }

    /**
     * Converts a React Native map, nested maps and arrays included, to a JSONObject. A null map
     * gives an empty object.
     */
    public static JSONObject convertReadableToJson(ReadableMap readableMap) throws JSONException {
        JSONObject json = new JSONObject();
        if (readableMap == null) {
            return json;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    json.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    json.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    json.put(key, readableMap.getString(key));
                    break;
                case Map:
                    json.put(key, convertReadableToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    json.put(key, convertReadableArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return json;
    }

    private static JSONArray convertReadableArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertReadableToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertReadableArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }

    /**
     * Turns a Realtime Database snapshot into JS data: each child under its key, children with
     * children of their own as nested maps, numbers as numbers, strings and booleans as they are.
     */
    public static WritableMap dataSnapshotToMap(DataSnapshot dataSnapshot) {
        WritableMap map = Arguments.createMap();
        if (dataSnapshot == null) {
            return map;
        }
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            String key = child.getKey();
            if (child.hasChildren()) {
                map.putMap(key, dataSnapshotToMap(child));
                continue;
            }
            Object value = child.getValue();
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Sends an event to JS through the device event emitter. Nothing is sent without a context.
     */
    public static void emitEvent(ReactContext reactContext, String eventName, Object data) {
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    public static String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads one value of a JSON object held as text, as a string. Gives "" for a missing or null
     * value and for empty or unparsable text. HashMap.toString() text such as {score=12, gameid=g1},
     * as GameUtils stores it, is read as written (JSON parsing would turn an id 0105 into 69).
     */
    public static String getDataFromJsonString(String key, String jsonString) {
        if (key == null || jsonString == null || jsonString.isEmpty()) {
            return "";
        }
        if (jsonString.startsWith("{") && jsonString.endsWith("}") && jsonString.indexOf('"') < 0) {
            for (String entry : jsonString.substring(1, jsonString.length() - 1).split(", ")) {
                if (entry.startsWith(key + "=")) {
                    return entry.substring(key.length() + 1);
                }
            }
            return "";
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            return json.isNull(key) ? "" : json.optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A value of the stored game data, or deflt when there is no such value.
     */
    public static String getGameDataValueFromKey(String key, String deflt) {
        String gameData = MainApplication.getPreferenceManager().getGameData("");
        String value = getDataFromJsonString(key, gameData);
        return value.isEmpty() ? deflt : value;
    }

    /**
     * Today's midnight in India Standard Time, in ms.
     */
    public static long getISTMidNightTimestamp() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(IST_TIME_ZONE));
        clearTimeOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Converts a Bundle to a JSONObject; nested Bundles become nested objects.
     */
    public static JSONObject getJSONObjectFromBundle(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, getJSONObjectFromBundle((Bundle) value));
            } else {
                json.put(key, JSONObject.wrap(value));
            }
        }
        return json;
    }

    /**
     * Today's date on the device, as yyyy-MM-dd.
     */
    public static String getTodayString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * A Calendar at local midnight of the day that holds timestamp.
     */
    public static Calendar setZeroDayFromTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        clearTimeOfDay(calendar);
        return calendar;
    }

    private static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Shows a short toast on the activity.
     */
    public static void showToast(Activity activity, String message) {
        showToast(activity, message, 2000);
    }

    /**
     * Shows a toast on the activity: long when durationMs is over 2000 ms, short otherwise.
     */
    public static void showToast(final Activity activity, final String message, int durationMs) {
        if (activity == null) {
            return;
        }
        final int length = durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, length).show();
            }
        });
    }
}
