/*
 * Robolectric tests that drive MainActivity through an ActivityController and check what the
 * lifecycle jobs write: PreferenceManager counters and timestamps, Firebase logged events, and the
 * Lanviren SDK's API queue. foreground() puts the activity in the background, rewrites one stored
 * timestamp and resumes it, so time-window checks can be placed just before or after their limits
 * without waiting. The last tests build the older SDK's SQLite database by hand and check that
 * Lanviren.init moves its stored events into the queue and deletes the file.
 */
package com.raldano;

import android.app.ActivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.*;

import com.facebook.device.yearclass.*;
import com.facebook.react.ReactRootView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanviren.sdk.*;
import com.lanviren.sdk.internal.*;
import com.raldano.helper.PreferenceManager;
import com.raldano.react.MyReactActivity;
import com.raldano.reactviews.BridgeAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs the app's lifecycle runs as Android drives MainApplication and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    /**
     * DAY is 1440 minutes, 86,400,000 ms.
     */
    static final long MIN = 60_000, DAY = 1440 * MIN;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh controller that it must
     * set up itself.
     */
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    PreferenceManager prefs = MainApplication.getPreferenceManager();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);

    static long ago(long ms) {
        return System.currentTimeMillis() - ms;
    }

    static List<BaseApi> queue() {
        return LanvirenInstance.getInstance().getApiManager().getQueue();
    }

    static List<String> lanviren() {
        List<String> names = new ArrayList<>();
        for (BaseApi api : queue()) names.add(api.getString("n"));
        return names;
    }

    /**
     * Joins the values of the space-separated keys with single spaces; a null value shows as
     * "null", so event E1 with no params gives "E1 null" for "n e".
     */
    static String of(BaseApi api, String keys) {
        String s = "";
        for (String k : keys.split(" ")) s += " " + api.getString(k);
        return s.trim();
    }

    static List<Bundle> firebase(String name) {
        List<Bundle> found = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents())
            if (e.getName().equals(name)) found.add(e.getParams());
        return found;
    }

    /** Background, set a stored time, foreground. */
    void foreground(String key, long time) {
        // Stopping and restarting reruns the start and resume work, which then reads the rewritten
        // value.
        c.pause().stop();
        prefs.setLong(key, time);
        c.restart().resume();
    }

    @Test
    public void foregroundCountsOpensAndSessionsAndTracksAppOpen() {
        c.setup();
        // The first foreground tracks APP_OPEN with these keys and no player_id, because no player
        // has been stored yet. Lanviren gets APP_OPEN and then FIRST_APP_OPEN.
        Bundle open = Host.tracked("APP_OPEN");
        assertEquals("com.raldano.MainActivity", open.getString("activity_name"));
        for (String k : "timestamp session_count app_open_count first_app_open last_app_open codepush_v".split(" "))
            assertTrue(k, open.containsKey(k));
        assertFalse(open.containsKey("player_id"));
        assertEquals(Arrays.asList("APP_OPEN", "FIRST_APP_OPEN"), lanviren());
        long first = prefs.getFirstAppOpenTime();
        assertEquals(1, prefs.getSessionCount());
        // A second activity starting while MainActivity is resumed leaves app_open_count at 1.
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).create().start();
        assertEquals(1, prefs.getAppOpenCount());
        second.stop();

        prefs.setPlayerId("p1");
        prefs.setPlayerName("Ann");
        // One second short of 30 minutes since the session start: this counts a new app open (2)
        // but not a new session (1).
        foreground("LAST_SESSION_START_TIME", ago(30 * MIN - 1000));
        assertEquals(open.getString("device_id"), Host.tracked("APP_OPEN").getString("device_id"));
        assertEquals("Ann", Host.tracked("APP_OPEN").getString("player_name"));
        assertEquals(Arrays.asList("APP_OPEN", "FIRST_APP_OPEN", "APP_OPEN"), lanviren());
        assertEquals(2, prefs.getAppOpenCount());
        assertEquals(1, prefs.getSessionCount());

        // Just past 30 minutes: the session count becomes 2 and the start time is reset to now,
        // while the first-open time stays the same.
        foreground("LAST_SESSION_START_TIME", ago(30 * MIN + 1));
        assertEquals(2, prefs.getSessionCount());
        assertTrue(prefs.getLong("LAST_SESSION_START_TIME", 0) > ago(1000));
        assertEquals(first, prefs.getFirstAppOpenTime());
    }

    @Test
    public void dayWindowOpensAreSentOnceInsideTheirWindow() {
        c.setup();
        // Each offset sits one second on either side of a day edge. The expected result is one
        // SECOND_DAY and then one SEVENTH_DAY, in both Firebase and Lanviren, so repeats in a
        // window and the 14-day offsets send nothing.
        for (long t : new long[]{DAY - 1000, DAY + 1000, 2 * DAY - 1000, 6 * DAY - 1000, 7 * DAY - 1000,
                14 * DAY + 1000, 14 * DAY - 1000})
            foreground(PreferenceManager.APP_FIRST_OPEN_TIME, ago(t));
        List<String> fb = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) fb.add(e.getName());
        for (List<String> sent : Arrays.asList(fb, lanviren())) {
            // lanviren() returns a new list, so filtering it leaves the queue untouched.
            sent.removeIf(n -> !n.startsWith("APP_OPENED_ON"));
            assertEquals(Arrays.asList("APP_OPENED_ON_SECOND_DAY", "APP_OPENED_ON_SEVENTH_DAY"), sent);
        }
    }

    @Test
    public void weeklyDeviceInfoCarriesTheDevicesValues() {
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.availMem = 7000;
        mem.totalMem = 9000;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        // Block count 1000, free 300 and available 250; the expected internal size is available
        // blocks times 4096 bytes, 1,024,000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        ShadowBuild.setModel("Phone X");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        c.setup();
        Bundle info = Host.tracked("SYSTEM_DEVICE_INFO");
        assertEquals(YearClass.get(app), info.getInt("phone_year"));
        assertEquals(DeviceInfo.getNumberOfCPUCores(), info.getInt("cpu_cores"));
        assertEquals(DeviceInfo.getCPUMaxFreqKHz(), info.getLong("cpu_max_freq"));
        assertEquals("7000 9000 " + 250 * 4096, info.getLong("free_ram_size") + " " + info.getLong("total_memory")
                + " " + info.getLong("total_internal_memory"));
        assertTrue(info.getBoolean("is_external_mem") && info.getBoolean("storage_permission"));
        assertEquals("Phone X", info.getString("device_model"));

        // Just under seven days since the last sync sends nothing new; just over sends a second
        // report.
        foreground("LAST_DEVICE_INFO_SYNC", ago(7 * DAY - 1000));
        assertEquals(1, firebase("SYSTEM_DEVICE_INFO").size());
        foreground("LAST_DEVICE_INFO_SYNC", ago(7 * DAY + 1));
        assertEquals(2, firebase("SYSTEM_DEVICE_INFO").size());
    }

    @Test
    public void leavingTearsDownReactAndDestroyDisposesBilling() throws Exception {
        MainActivity a = c.setup().get();
        ReactRootView root = a.findViewById(R.id.my_reactview);
        // A save right after pause leaves React running.
        c.pause().saveInstanceState(new Bundle());
        assertNotNull(root.getReactInstanceManager());
        assertFalse(a.isFinishing());
        Field paused = MyReactActivity.class.getDeclaredField("lastPauseTime");
        paused.setAccessible(true);
        // Moving lastPauseTime back by 5001 ms makes the next save tear down the React instance
        // and context and finish the activity. Reflection is needed because the field is protected
        // in another package.
        paused.setLong(a, paused.getLong(a) - 5001);
        c.saveInstanceState(new Bundle());
        assertNull(root.getReactInstanceManager());
        assertNull(Host.reactContext(a));
        assertTrue(a.isFinishing());
        long before = System.currentTimeMillis();
        // Destroy stores the last app open time, clears the billing helper and unbinds one service
        // connection.
        c.stop().destroy();
        assertTrue(prefs.getLastAppOpenTime() >= before);
        assertNull(MainApplication.getmHelper());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void lanvirenEventsGoToTheQueue() throws Exception {
        c.setup();
        // Counting first skips the events queued during setup.
        int before = queue().size();
        Lanviren.event("E1");
        Lanviren.eventJSON("E2", new JSONObject().put("k", 5));
        Host.module(c.get(), BridgeAnalytics.class).trackButtonShareEvent("g1");
        List<BaseApi> q = queue().subList(before, queue().size());
        assertEquals("E1 null E2 {\"k\":5}", of(q.get(0), "n e") + " " + of(q.get(1), "n e"));
        assertEquals(3, q.size());
        JSONObject share = new JSONObject(q.get(2).getString("e"));
        Bundle tracked = Host.tracked("BUTTON_SHARE");
        assertEquals("g1", share.get("game_id"));
        // Every Firebase param of BUTTON_SHARE must equal the same key in the JSON sent to
        // Lanviren, compared as strings.
        for (String k : tracked.keySet()) assertEquals(k, String.valueOf(tracked.get(k)), String.valueOf(share.get(k)));
    }

    /** The old SDK's database as the migrator reads it, with a config row. */
    SQLiteDatabase oldDatabase(String advertisingId) {
        // The migrator finds the database by the stored HASH, as "Lanviren.sqlite_" plus the hash.
        app.getSharedPreferences("LanvirenAppPrefs", 0).edit().putString("HASH", "h7").commit();
        // Creates the databases directory so that openOrCreateDatabase has a folder to write in.
        app.getDatabasePath("x").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Lanviren.sqlite_h7"), null);
        db.execSQL("CREATE TABLE config(c0,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,c11,c12)");
        // The advertising id goes in column c6, c5 holds "andi" and c12 holds "cdid".
        db.execSQL("INSERT INTO config VALUES('k',1,2,3,4,'andi',?,'imei','mac','bt','app','ks','cdid')", new Object[]{advertisingId});
        db.execSQL("CREATE TABLE events(id INTEGER PRIMARY KEY, ts, json, type INTEGER, name, args)");
        return db;
    }

    static void row(SQLiteDatabase db, int type, Object json) {
        db.execSQL("INSERT INTO events(ts, json, type, name, args) VALUES(99, ?, ?, 'click', 'x')", new Object[]{json, type});
    }

    @Test
    public void offlineEventsMoveFromTheOldDatabaseToTheQueue() throws Exception {
        JSONObject stored = new JSONObject().put("appName", "RaldaNo");
        String[] keys = ("s sessionId a apiKey ab abi p platform i clsPackage av appVersion sdk sdkVersion "
                + "ma manufacturer br brand mo model v osVersion c connType pr product de device").split(" ");
        // The array alternates short and long names; the stored JSON maps each long name to its
        // short one, for example "sessionId" to "s".
        for (int i = 0; i < keys.length; i += 2) stored.put(keys[i + 1], keys[i]);
        SQLiteDatabase db = oldDatabase("ad1");
        for (int type : new int[]{1, 3, 5}) row(db, type, stored);
        // Four rows: types 1, 3 and 5, plus a type-3 row whose "device" key is renamed to
        // "devices".
        row(db, 3, stored.toString().replace("device", "devices"));
        LanvirenConfig config = new LanvirenConfig("key", "secret");
        Lanviren.init(app, config);

        List<BaseApi> q = queue();
        // Three entries are queued (SESSION_START named from appName, then a click EVENT and a
        // click RESOLVE), and one of the four rows stays in the table.
        assertEquals(Arrays.asList("RaldaNo", "click", "click"), lanviren());
        for (int i = 0; i < 3; i++) assertEquals("SESSION_START EVENT RESOLVE".split(" ")[i], q.get(i).getString("__TYPE__"));
        for (int i = 0; i < keys.length; i += 2) assertEquals(keys[i], q.get(1).getString(keys[i]));
        // Trace: e comes from args "x" and the timestamp from ts 99. With an advertising id, k is
        // "AIFA" and aifa is "ad1", and u comes from c12.
        assertEquals("x 99 AIFA ad1 cdid", of(q.get(1), "e __TIMESTAMP__ k aifa u"));
        assertEquals(1, db.rawQuery("SELECT id FROM events", null).getCount());
        assertFalse(app.getDatabasePath("Lanviren.sqlite_h7").exists());

        // With an empty advertising id, k becomes "ANDI", u comes from c5 and aifa is absent.
        row(oldDatabase(""), 3, stored);
        Lanviren.init(app, config);
        assertEquals("ANDI andi null", of(queue().get(0), "k u aifa"));
        // A further init, after the old database is gone, leaves the queue empty.
        Lanviren.init(app, config);
        assertTrue(queue().isEmpty());
        // BaseApi.from throws IOException for a JSON array, truncated text and null.
        for (String bad : new String[]{"[1]", "{", null}) assertThrows(IOException.class, () -> BaseApi.from(bad));
    }
}
