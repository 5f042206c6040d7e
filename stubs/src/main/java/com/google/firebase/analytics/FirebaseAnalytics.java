// Stand-in for Firebase Analytics (a host service that can't be had here): records each event logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Records every logged event (its name and a copy of its parameters) for the host to read. */
public final class FirebaseAnalytics {

    /** Parameter names the app uses (the real values). */
    public static class Param {
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CHECKOUT_STEP = "checkout_step";
        public static final String ITEM_BRAND = "item_brand";
        public static final String QUANTITY = "quantity";
    }

    /** Event names the app uses (the real values). */
    public static class Event {
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    /** Host's part: one logged event. */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        /** A copy of the parameters as logged (empty when none were given). */
        public Bundle getParams() {
            return new Bundle(params);
        }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<LoggedEvent> EVENTS = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (EVENTS) {
            EVENTS.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** Host's part: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Host's part: forget the logged events. */
    public static void reset() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
