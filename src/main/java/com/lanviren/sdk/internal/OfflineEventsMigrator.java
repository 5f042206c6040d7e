/*
 * Moves events kept in an older SQLite file into the SDK's API manager queue. The constructor
 * finds and opens that file, and both methods share the resulting database handle and path.
 * migrate first reads device identifiers from the config table. It then turns each events row into
 * a short-key map, wraps it as a BaseApi, enqueues it and deletes the row. Finally it removes the
 * whole file through deleteDatabase.
 */
package com.lanviren.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Helper class to migrate events from the old Sqlite database to the API Manager.
 */
public class OfflineEventsMigrator {

    private static final LanvirenLog logger = LanvirenLog.getLogger("OfflineEventsMigrator");
    private String databaseName = "";
    private SQLiteDatabase database;
    private Context ctx;
    private String apiKey, androidId, advertisingId, imei, appId, canonicalDeviceId, canonicalKeyspace, macAddress, bluetoothMac;

    public OfflineEventsMigrator(Context ctx) {
        this.ctx = ctx;

        SharedPreferences prefs = ctx.getSharedPreferences("LanvirenAppPrefs", Context.MODE_PRIVATE);
        // Retrieve the database.
        try {
            // The file name ends with the HASH value saved in the app's private preferences, so
            // that value must match the one used when the file was created.
            String hash = prefs.getString("HASH", "");
            File db = ctx.getDatabasePath("Lanviren.sqlite_" + hash);
            // The file is opened only if it already exists; otherwise database stays null and
            // migrate returns at once.
            if (db.exists()) {
                databaseName = db.getPath();
                database = SQLiteDatabase.openDatabase(databaseName, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (Exception e) {
            // If opening fails, database is still null, so a later migrate call does nothing.
            logger.error("Error in OfflineEventsMigrator", e);
        }
    }

    public void deleteDatabase() {
        // Closes the handle before removing the file. Does nothing when the constructor opened no
        // database.
        if (database != null) {
            database.close();
            ctx.deleteDatabase(databaseName);
        }
    }

    /**
     * Does the actual migration. Note that this is a synchronous call.
     */
    public void migrate() {
        if (database == null) {
            logger.debug("No database found; skipping.");
            return;
        }

        String selectQuery = "SELECT * FROM config";
        String selectEventsQuery = "SELECT * FROM events";
        Cursor c = database.rawQuery(selectQuery, null);
        // With an empty config table the handle is closed but the file is kept, so the next
        // constructor opens it again.
        if (c == null || c.getCount() == 0) {
            // No config.
            if (c != null) {
                c.close();
            }
            database.close();
            return;
        }

        // If there are several config rows, the values from the last row are the ones used.
        while (c.moveToNext()) {
            apiKey = c.getString(0);
            androidId = c.getString(5);
            advertisingId = c.getString(6);
            imei = c.getString(7);
            appId = c.getString(10);
            canonicalDeviceId = c.getString(12);
            canonicalKeyspace = c.getString(11);
            macAddress = c.getString(8);
            bluetoothMac = c.getString(9);
        }
        c.close();

        c = database.rawQuery(selectEventsQuery, null);
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            database.close();
            return;
        }

        // Counts only rows that were both enqueued and deleted.
        int counter = 0;
        while (c.moveToNext()) {
            // Any failure in one row, such as unparsable JSON or a missing key, is logged and
            // skipped. That row is not deleted, and the loop goes on to the next row.
            try {
                HashMap<String, String> eventModel = new HashMap<String, String>();
                String timestamp = c.getString(1);

                eventModel.put("__TIMESTAMP__", timestamp);
                String name = c.getString(4);
                if (!Utils.isEmptyOrNull(name)) {
                    eventModel.put("n", name);
                }
                String args = c.getString(5);
                if (!Utils.isEmptyOrNull(args)) {
                    eventModel.put("e", args);
                }

                // Column 2 holds a JSON payload; each getString below throws if its key is
                // missing, which drops the row.
                JSONObject json = new JSONObject(c.getString(2));
                // Stored package types: 1 = session start, 3 = event, 5 = resolve.
                int eventType = c.getInt(3);
                // For a session start, "n" is replaced by appName from the payload, overriding any
                // name from column 4. Types other than 1, 3 and 5 get no __TYPE__ entry.
                if (eventType == 1) {
                    eventModel.put("__TYPE__", "SESSION_START");
                    eventModel.put("n", json.getString("appName"));
                } else if (eventType == 3) {
                    eventModel.put("__TYPE__", "EVENT");
                } else if (eventType == 5) {
                    eventModel.put("__TYPE__", "RESOLVE");
                }
                eventModel.put("s", json.getString("sessionId"));
                eventModel.put("a", json.getString("apiKey"));
                eventModel.put("ab", json.getString("abi"));
                eventModel.put("p", json.getString("platform"));
                eventModel.put("i", json.getString("clsPackage"));
                eventModel.put("av", json.getString("appVersion"));
                eventModel.put("sdk", json.getString("sdkVersion"));
                eventModel.put("ma", json.getString("manufacturer"));
                eventModel.put("br", json.getString("brand"));
                eventModel.put("mo", json.getString("model"));
                eventModel.put("v", json.getString("osVersion"));
                eventModel.put("c", json.getString("connType"));
                eventModel.put("pr", json.getString("product"));
                eventModel.put("de", json.getString("device"));

                // Example: a non-empty advertisingId gives k=AIFA with u=canonicalDeviceId. A null
                // or empty one gives k=ANDI with u=androidId.
                if (!Utils.isEmptyOrNull(advertisingId)) {
                    eventModel.put("aifa", advertisingId);
                    eventModel.put("k", "AIFA");
                    eventModel.put("u", canonicalDeviceId);
                } else {
                    eventModel.put("k", "ANDI");
                    eventModel.put("u", androidId);
                }

                try {
                    JSONObject obj = new JSONObject(eventModel);
                    // BaseApi.from can throw IOException, which is caught below and leaves the row
                    // in place.
                    BaseApi api = BaseApi.from(obj.toString());
                    // Enqueue and delete the row on success.
                    LanvirenInstance.getInstance().getApiManager().enqueue(api);

                    // The row is deleted by its id in column 0, and only after enqueue returns.
                    database.delete("events", "id=?", new String[]{c.getString(0)});

                    counter++;
                } catch (IOException e) {
                    logger.error("Error in JSON serialization", e);
                }
            } catch (Exception ex) {
                logger.debug(ex.getMessage());
            }
        }

        // The cursor is closed before deleteDatabase closes the handle and deletes the file.
        c.close();

        // Delete the database.
        deleteDatabase();
        logger.debug("Migrated " + counter + " events!");
    }
}
