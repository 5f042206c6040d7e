package com.lanviren.sdk;

import android.content.Context;

import com.lanviren.sdk.internal.LanvirenInstance;
import com.lanviren.sdk.internal.LanvirenLog;
import com.lanviren.sdk.internal.OfflineEventsMigrator;

import org.json.JSONObject;

/**
 * Entry point of the Lanviren analytics SDK: set up once per app start, then send events.
 */
public class Lanviren {

    private static final LanvirenLog logger = LanvirenLog.getLogger("Lanviren");

    /**
     * Sets up a fresh SDK instance for the app, then moves any events left in the old offline
     * database into its queue.
     */
    public static void init(Context context, LanvirenConfig config) {
        LanvirenInstance.init(config);
        new OfflineEventsMigrator(context).migrate();
    }

    public static void event(String name) {
        send(name, null);
    }

    public static void eventJSON(String name, JSONObject data) {
        send(name, data);
    }

    private static void send(String name, JSONObject data) {
        LanvirenInstance instance = LanvirenInstance.getInstance();
        if (instance == null) {
            logger.debug("Lanviren.init has not run; event " + name + " dropped.");
            return;
        }
        instance.event(name, data);
    }
}
