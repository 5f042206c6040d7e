// Stand-in for Google Analytics (play-services-analytics can't be had here): a tracker.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracker for one tracking id. Its fields ("&tid" tracking id, "&cd" screen name) are merged
 * into every hit it sends; the hit is recorded by {@link GoogleAnalytics}.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private boolean advertisingIdCollection;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private long sessionTimeout;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /** Seconds of inactivity that end a session. */
    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /** Sets the screen name ("&cd") carried by this tracker's later hits. */
    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /** Sends a hit: the tracker's fields with the hit's own parameters over them. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        GoogleAnalytics.record(hit);
    }

    /** A field of the tracker, e.g. "&tid" or "&cd" (the real getter). */
    public String get(String key) {
        return fields.get(key);
    }

    /** Host's part: the settings made on the tracker. */
    public boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }

    /** Host's part. */
    public boolean isExceptionReportingEnabled() {
        return exceptionReporting;
    }

    /** Host's part. */
    public boolean isAutoActivityTrackingEnabled() {
        return autoActivityTracking;
    }

    /** Host's part. */
    public long getSessionTimeout() {
        return sessionTimeout;
    }
}
