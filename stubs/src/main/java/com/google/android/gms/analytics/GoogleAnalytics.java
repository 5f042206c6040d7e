// Stand-in for Google Analytics (play-services-analytics can't be had here): records hits sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Makes trackers and records every hit they send, for the host to read. */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    private static final List<Map<String, String>> HITS = new ArrayList<>();
    private static final List<Tracker> TRACKERS = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        synchronized (HITS) {
            TRACKERS.add(tracker);
        }
        return tracker;
    }

    static void record(Map<String, String> hit) {
        synchronized (HITS) {
            HITS.add(hit);
        }
    }

    /** Host's part: copies of the hits sent so far, oldest first ("&tid" names the tracker). */
    public static List<Map<String, String>> getSentHits() {
        synchronized (HITS) {
            List<Map<String, String>> hits = new ArrayList<>();
            for (Map<String, String> hit : HITS) {
                hits.add(new HashMap<>(hit));
            }
            return hits;
        }
    }

    /** Host's part: the trackers made so far, oldest first. */
    public static List<Tracker> getTrackers() {
        synchronized (HITS) {
            return new ArrayList<>(TRACKERS);
        }
    }

    /** Host's part: forget the hits and trackers. */
    public static void reset() {
        synchronized (HITS) {
            HITS.clear();
            TRACKERS.clear();
        }
    }
}
