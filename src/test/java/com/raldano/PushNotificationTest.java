/*
 * Drives MyFirebaseMessagingService.onMessageReceived with data maps built by deliver, then checks
 * the notification manager's shadow and the NOTIFICATION_RECEIVED analytics events that received
 * collects. setUp stores game data for g1 before each test, and deliver sends g1 by default, so a
 * plain message is accepted unless a test changes gameid, the filter keys or the
 * NOTIFICATIONS_ENABLED preference. A local HTTP server supplies the picture for the image case.
 * Token refresh and main-activity start are checked through the topic set FirebaseMessaging
 * records and the profile that SignInTest.profile reads.
 */
package com.raldano;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.auth.api.signin.GoogleSignInHost;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.raldano.fcm.MyFirebaseInstanceIDService;
import com.raldano.fcm.MyFirebaseMessagingService;
import com.raldano.helper.PreferenceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as Android's messaging service gets them, token refresh, topics. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Application singletons, so preferences written in a test are the ones the service and
     * activities read.
     */
    private final PreferenceManager prefs = MainApplication.getPreferenceManager();
    private final NotificationManager nm = MainApplication.getMainApplication().getSystemService(NotificationManager.class);
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // deliver defaults gameid to g1, so this must name g1 for messages to be shown; the g2
        // test relies on the mismatch.
        prefs.setGameData("{\"gameid\":\"g1\"}");
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void messageShownWithPictureOpensTheGame() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 PNG, so the width of 4 asserted below can only come from this picture.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", ex -> {
            // The declared length equals the bytes written; /missing.png has no context, so the
            // server answers it with 404.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // An unrelated notification under id 99 is posted first; shown() then demands exactly
            // one, so the service is expected to clear earlier notifications before posting its
            // own under id 10.
            nm.notify(99, new Notification());
            deliver("image", site + "/pic.png");
            Notification n = shown();
            assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Play now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(4, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
            assertEquals(R.drawable.salt_circle, n.getSmallIcon().getResId());
            assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
            // The tap intent is replayed into BaseActivity, which must pass the user on to
            // MainActivity.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            BaseActivity base = Robolectric.buildActivity(BaseActivity.class, tap).create().get();
            assertEquals(MainActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
            // One entry on arrival, then NO_OR_FALSE_FILTER_STATE because the message has no
            // filter_state key; ENABLED is the app_state while notifications are on.
            assertEquals(asList("ENABLED RECEIVED", "ENABLED NO_OR_FALSE_FILTER_STATE"), received());

            // With the picture answering 404 the notification still appears, just without
            // EXTRA_PICTURE, and still as the only one.
            deliver("image", site + "/missing.png");
            assertNull(shown().extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void filterStateAndScoreBoundsDecide() {
        // Score 50 for game g1 is the value every score bound below is compared with.
        prefs.setGameScore("{\"gameid\":\"g1\",\"score\":50}");
        String yes = "FILTER_STATE_CONDITION_ACCEPTED", no = "FILTER_STATE_CONDITION_REJECTED";
        // Each row is filter_state, the filter_type entry, the inner score condition (null leaves
        // the key out) and the expected last state. The rows show both bounds inclusive: more_than
        // 50 and less_than 50 accept 50, while 51 and 49 reject; an empty condition, a type other
        // than score or a filter_state other than true or false rejects.
        String[][] cases = {
                {"false", null, null, "NO_OR_FALSE_FILTER_STATE"},
                {"true", "score", "\"more_than\":10,\"less_than\":50", yes},
                {"true", "score", "\"more_than\":51,\"less_than\":90", no},
                {"true", "score", "\"more_than\":50", yes},
                {"true", "score", "\"more_than\":51", no},
                {"true", "score", "\"less_than\":50", yes},
                {"true", "score", "\"less_than\":49", no},
                {"true", "score", "", no},
                {"true", "level", "\"more_than\":10", no},
                {"maybe", "score", "\"more_than\":10", no}};
        for (String[] c : cases) {
            // Cleared per row so the size check and the last event belong to this row alone.
            nm.cancelAll();
            FirebaseAnalytics.reset();
            // Row two, for example, sends filter_type ["score"] and filter_condition
            // {"score":{"more_than":10,"less_than":50}}.
            deliver("filter_state", c[0], "filter_type", c[1] == null ? null : "[\"" + c[1] + "\"]",
                    "filter_condition", c[2] == null ? null : "{\"score\":{" + c[2] + "}}");
            List<String> states = received();
            assertEquals(Arrays.toString(c), "ENABLED " + c[3], states.get(states.size() - 1));
            // != compares references, which works because rejected rows hold the very object in
            // no; every other row must leave exactly one notification.
            assertEquals(Arrays.toString(c), c[3] != no, shadowOf(nm).size() == 1);
        }
    }

    @Test
    public void notShownWhenOffWithoutDataOrForAnotherGame() {
        // The g2 message logs RECEIVED and then NO_OR_FALSE_FILTER_STATE, while the data-less
        // message logs only RECEIVED; the final size check shows neither is displayed.
        deliver("gameid", "g2");
        service.onMessageReceived(new RemoteMessage.Builder("raldano").build());
        assertEquals(asList("ENABLED RECEIVED", "ENABLED NO_OR_FALSE_FILTER_STATE",
                "ENABLED RECEIVED"), received());
        // Turning notifications off changes app_state to DISABLED, seen as the fourth entry.
        prefs.setBoolean("NOTIFICATIONS_ENABLED", false);
        deliver();
        assertEquals("DISABLED RECEIVED", received().get(3));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tokenRefreshResubscribesAndSyncsWhenLoggedIn() {
        prefs.setBoolean("TOPIC_LB_STATUS", true);
        prefs.setBoolean("TOPIC_LB_FILTER_STATUS", true);
        MyFirebaseInstanceIDService ids = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        ids.onTokenRefresh();
        // Runs work the refresh posted to the main thread before the topics are read.
        shadowOf(getMainLooper()).idle();
        // Refresh subscribes both topics even though both status flags already say subscribed.
        assertEquals(new TreeSet<>(asList("raldano_all_v2", "raldano_all_v2_filter")), FirebaseMessaging.getSubscribedTopics());
        // With nobody signed in nothing is written to the database and the sync time stays at 0.
        assertNull(Host.read("app"));
        assertEquals(0, prefs.getLong("LAST_FIREBASE_TOKEN_SYNC", 0));

        // After Firebase sign-in the refresh writes the token to the profile, and the stored sync
        // time equals the profile's token timestamp.
        Host.firebaseSignIn(GoogleSignInHost.newAccount("g-bo", null, "Bo", null, null, null));
        ids.onTokenRefresh();
        shadowOf(getMainLooper()).idle();
        Map<String, Object> p = SignInTest.profile();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), p.get("firebase_token"));
        assertEquals(p.get("firebase_token_timestamp"), prefs.getLong("LAST_FIREBASE_TOKEN_SYNC", 0));
    }

    @Test
    public void startSubscribesOnlyTopicsNotYetSubscribed() {
        prefs.setBoolean("TOPIC_LB_STATUS", true);
        Host.startMainActivity();
        // TOPIC_LB_STATUS set, so start subscribes only the filter topic.
        assertEquals(Collections.singleton("raldano_all_v2_filter"), FirebaseMessaging.getSubscribedTopics());
        // The recorded topics are cleared; the second start subscribes nothing, so the filter
        // topic's subscription must have been remembered.
        FirebaseMessaging.reset();
        Host.startMainActivity();
        assertTrue(FirebaseMessaging.getSubscribedTopics().isEmpty());
    }

    /** Firebase delivers a message for game g1, with these keys changed (null: left out). */
    private void deliver(String... changes) {
        Map<String, String> data = new HashMap<>();
        data.put("gameid", "g1");
        data.put("message_title", "Hi");
        data.put("message_body", "Play now");
        // changes is read as key/value pairs; a null value leaves the key at its default, or
        // absent if it has none.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] != null) data.put(changes[i], changes[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("raldano").setData(data).build());
    }

    /** The one notification showing. */
    private Notification shown() {
        // Exactly one notification must be showing, and the service posts it under id 10.
        assertEquals(1, shadowOf(nm).size());
        return shadowOf(nm).getNotification(10);
    }

    /** id (less NOTIFICATION_OPEN_) and app_state of each NOTIFICATION_RECEIVED tracked. */
    private static List<String> received() {
        List<String> out = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) {
            if (e.getName().equals("NOTIFICATION_RECEIVED")) {
                // Each entry is the id without its prefix, then the app_state, joined by a space.
                out.add(e.getParams().getString("id").replace("NOTIFICATION_OPEN_", "") + " "
                        + e.getParams().getString("app_state"));
            }
        }
        return out;
    }
}
