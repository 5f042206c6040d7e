package com.lanviren.sdk.internal;

import android.util.Log;

/**
 * The SDK's logger: one tag per class, written to the Android log.
 */
public class LanvirenLog {

    private final String tag;

    private LanvirenLog(String tag) {
        this.tag = tag;
    }

    public static LanvirenLog getLogger(String tag) {
        return new LanvirenLog(tag);
    }

    public void debug(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
