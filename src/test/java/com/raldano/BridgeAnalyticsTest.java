/*
 * Drives the BridgeAnalytics module held by the started React context and checks what each
 * tracking call logs to Firebase Analytics, the one screen hit sent to Google Analytics, and the
 * call queued in the SDK's API manager. Before each test a game with id g1 and a 150-character
 * name is stored through GameInfoBridge, and the log cursor is moved past everything logged so
 * far. events() returns only what was logged since its previous call by keeping a count in seen,
 * so each test sees just the events its own calls produced; only() also asserts that exactly one
 * event of the given name was logged.
 */
package com.raldano;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.LoggedEvent;
import com.lanviren.sdk.internal.BaseApi;
import com.lanviren.sdk.internal.LanvirenInstance;
import com.raldano.reactviews.BridgeAnalytics;
import com.raldano.reactviews.GameInfoBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** JS calls BridgeAnalytics on the module the RN instance created. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAnalyticsTest {

    /**
     * "Word Hunt " is ten characters, so 15 repeats make 150 and NAME100 is the first 100, the
     * length game_name is expected to be cut to.
     */
    private static final String NAME = "Word Hunt ".repeat(15), NAME100 = NAME.substring(0, 100);
    private MainActivity activity;
    private BridgeAnalytics m;
    /**
     * Index into the logged-event list where the next events() call starts reading.
     */
    private int seen;

    @Before
    public void storeGame() {
        activity = Host.startMainActivity();
        m = Host.module(activity, BridgeAnalytics.class);
        Host.module(activity, GameInfoBridge.class).saveGamePref(JavaOnlyMap.of("gameid", "g1", "game_name", NAME), a -> { });
        // Called only to move seen past the startup events and the storing call, so each test's
        // counts start from zero.
        events();
    }

    /** The Firebase events logged since the last call. */
    private List<LoggedEvent> events() {
        List<LoggedEvent> all = FirebaseAnalytics.getLoggedEvents();
        // subList is the range from seen to the current end; when nothing new was logged, seen
        // equals the size and the range is empty.
        List<LoggedEvent> fresh = all.subList(seen, all.size());
        seen = all.size();
        return fresh;
    }

    private Bundle only(String name) {
        List<LoggedEvent> e = events();
        assertEquals(1, e.size());
        assertEquals(name, e.get(0).getName());
        return e.get(0).getParams();
    }

    @Test
    public void gameButtonsLogTheStoredGameNameCutTo100AndTheNetworkState() throws Exception {
        m.trackButtonPlayEvent("g1");
        m.trackButtonPauseEvent("g1");
        m.trackButtonRestartEvent("g1");
        m.trackButtonHintEvent("g1");
        m.trackButtonResumeEvent("g1");
        m.trackButtonShareEvent("g1");
        String[] buttons = {"play", "pause", "restart", "hint", "resume", "share"};
        List<LoggedEvent> e = events();
        assertEquals(6, e.size());
        Bundle p = null;
        for (int i = 0; i < 6; i++) {
            p = e.get(i).getParams();
            assertEquals("BUTTON_" + buttons[i].toUpperCase(), e.get(i).getName());
            assertEquals("button_" + buttons[i], p.getString("label"));
            assertEquals("g1", p.getString("game_id"));
            assertEquals(NAME100, p.getString("game_name"));
            assertEquals("online", p.getString("internet_status"));
            assertEquals(MainApplication.getPreferenceManager().getDeviceId(), p.getString("device_id"));
        }
        // The share button was the last of the six calls, so its call is expected last in the
        // queue, with the event name under "n" and the parameters as JSON under "e".
        List<BaseApi> queue = LanvirenInstance.getInstance().getApiManager().getQueue();
        BaseApi share = queue.get(queue.size() - 1);
        assertEquals("BUTTON_SHARE", share.getString("n"));
        JSONObject data = new JSONObject(share.getString("e"));
        // Equal sizes plus every Bundle value matching its JSON string form mean the queued JSON
        // carries exactly the Firebase parameters.
        assertEquals(p.size(), data.length());
        for (String key : p.keySet()) {
            assertEquals(key, String.valueOf(p.get(key)), data.optString(key));
        }

        // A disconnected active network makes the next event log "offline"; g2 was never stored,
        // so its game_name comes out as "{}".
        shadowOf(activity.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED));
        m.trackButtonPlayEvent("g2");
        p = only("BUTTON_PLAY");
        assertEquals("offline", p.getString("internet_status"));
        assertEquals("{}", p.getString("game_name"));
    }

    @Test
    public void highscoreIsLoggedOnlyForTheStoredGameId() {
        m.trackHighscoreEvent("g1", "42");
        Bundle p = only("HIGHSCORE");
        assertEquals("42", p.getString("score"));
        // g2 differs from the stored id g1, so neither the plain nor the extras call may log
        // anything.
        m.trackHighscoreEvent("g2", "42");
        m.trackHighscoreEventWithExtras("g2", "42", JavaOnlyMap.of());
        assertTrue(events().isEmpty());
    }

    @Test
    public void customGameEventCarriesTheJsonTopLevelKeysAsStrings() {
        // Top-level values are logged as strings, the nested object keeps its JSON text, and the
        // game_id inside the JSON is replaced by the argument g1.
        m.trackCustomGameEvent("g1", "{\"level\":3,\"mode\":\"hard\",\"game_id\":\"x\",\"opts\":{\"a\":1}}");
        Bundle p = only("CUSTOM_GAME_ANALYTICS");
        assertEquals("3", p.get("level"));
        assertEquals("hard", p.get("mode"));
        assertEquals("{\"a\":1}", p.get("opts"));
        assertEquals("g1", p.get("game_id"));
        // Text that is not JSON still logs an event, carrying exactly the same keys as a plain
        // online-download event, so only the common fields remain.
        m.trackCustomGameEvent("g1", "not json");
        m.trackOnlineDownloadEvent("g1");
        List<LoggedEvent> e = events();
        assertEquals(e.get(1).getParams().keySet(), e.get(0).getParams().keySet());
    }

    @Test
    public void onlineDownloadIsLogged() {
        m.trackOnlineDownloadEvent("g2");
        Bundle p = only("ONLINE_GAME_DOWNLOAD");
        assertEquals("g2", p.getString("game_id"));
        assertEquals("{}", p.getString("game_name"));
    }

    @Test
    public void buttonClicksAreLoggedWithAndWithoutGame() {
        m.trackButtonClicked("settings");
        m.trackButtonClickedWithGameId("g1", "retry");
        List<LoggedEvent> e = events();
        assertEquals("BUTTON_CLICKED", e.get(0).getName());
        assertEquals("settings", e.get(0).getParams().getString("label"));
        assertEquals("online", e.get(0).getParams().getString("internet_status"));
        Bundle p = e.get(1).getParams();
        assertEquals("BUTTON_CLICKED_GAME", e.get(1).getName());
        assertEquals("retry", p.getString("label"));
        assertEquals(NAME100, p.getString("game_name"));
    }

    @Test
    public void screenEventIsAScreenViewHitOnTheAppTracker() {
        m.trackScreenEvent("Home");
        List<Map<String, String>> hits = GoogleAnalytics.getSentHits();
        assertEquals(1, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("Home", hits.get(0).get("&cd"));
        // The hit's tracking id must equal that of the first tracker created, tying the hit to the
        // app's tracker.
        assertEquals(GoogleAnalytics.getTrackers().get(0).get("&tid"), hits.get(0).get("&tid"));
    }

    @Test
    public void screenTimeIsAnEventNamedAfterTheScreen() {
        m.trackScreenTime("Home", 1500);
        Bundle p = only("Home");
        // screen_time is stored as a long, so the int 1500 reads back as 1500L.
        assertEquals(1500L, p.get("screen_time"));
        assertEquals("Home", p.get("screen_name"));
        assertEquals("online", p.get("internet_status"));
    }

    /** Each ...WithExtras method against its plain twin, every string argument "g1", ints 5. */
    @Test
    public void withExtrasVariantsAddTheExtrasByTypeUnderTheFixedKeys() throws Exception {
        // The extras mix a string, a number, a boolean and a nested map, and also repeat keys the
        // plain event already sets; the loop checks that those fixed keys keep their plain values.
        ReadableMap x = JavaOnlyMap.of("level", "easy", "moves", 12, "won", true, "skip", JavaOnlyMap.of(),
                "game_id", "x", "label", "x", "internet_status", "x", "screen_name", "x", "score", "x");
        int variants = 0;
        for (Method with : BridgeAnalytics.class.getMethods()) {
            if (!with.getName().endsWith("WithExtras")) continue;
            Class<?>[] types = with.getParameterTypes();
            Object[] args = new Object[types.length];
            // Every argument but the trailing extras map gets 5 when it is an int and "g1"
            // otherwise, so a game id always matches the stored game.
            for (int i = 0; i < args.length - 1; i++) args[i] = types[i] == int.class ? (Object) 5 : "g1";
            // The plain twin has the same name without "WithExtras" and the same parameters minus
            // the trailing map; getMethod throws when no such twin exists, which fails the test.
            BridgeAnalytics.class.getMethod(with.getName().replace("WithExtras", ""),
                    Arrays.copyOf(types, args.length - 1)).invoke(m, Arrays.copyOf(args, args.length - 1));
            LoggedEvent plain = events().get(0);
            args[args.length - 1] = x;
            with.invoke(m, args);
            LoggedEvent extra = events().get(0);
            assertEquals(plain.getName(), extra.getName());
            Bundle p = plain.getParams(), e = extra.getParams();
            for (String key : p.keySet()) {
                // timestamp is left out because it can differ between two calls made at different
                // moments.
                if (!key.equals("timestamp")) assertEquals(key, p.get(key), e.get(key));
            }
            assertEquals("easy", e.get("level"));
            // The number 12 comes back as the double 12.0, and the nested map under skip is
            // dropped rather than logged.
            assertEquals(12.0, e.get("moves"));
            assertEquals(true, e.get("won"));
            assertFalse(e.containsKey("skip"));
            variants++;
        }
        // Exactly 12 public WithExtras methods must be found, so adding or removing one without
        // updating this count fails.
        assertEquals(12, variants);
    }
}
